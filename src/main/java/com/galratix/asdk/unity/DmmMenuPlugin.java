/*
 * Bridge called from Unity that toggles the SDK's on-screen widget in the current Unity activity.
 * Both methods look the view up by the resource name "widget" and, if it is found, post the
 * visibility change to the UI thread; if no such view exists they do nothing.
 */
package com.galratix.asdk.unity;

import android.app.Activity;
import android.view.View;

import com.unity3d.player.UnityPlayer;

/**
 * com/galratix/asdk/unity/DmmMenuPlugin.java
 *
 * メニュー用 SDKプラグイン
 *
 */
public class DmmMenuPlugin {

    private String objectName;

    public DmmMenuPlugin(String objectName) {
        this.objectName = objectName;
    }

    // ウィジェット表示・非表示設定
    public void hideDmmUIWidget(boolean isHidden) {
        final Activity activity = UnityPlayer.currentActivity;
        final int widgetId = UnityUtil.getIdentifier(activity, "id", "widget");
        final View widget = activity.findViewById(widgetId);
        if (widget != null) {
            // isHidden true gives GONE, which also frees its layout space; false gives INVISIBLE,
            // which keeps the space but draws nothing; only showDmmUIWidget sets VISIBLE.
            final int visibility = isHidden ? View.GONE : View.INVISIBLE;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    widget.setVisibility(visibility);
                }
            });
        }
    }

    // ウィジェット表示設定
    // hideDmmUIWidgetで非表示の場合に、表示に戻す
    public void showDmmUIWidget() {
        final Activity activity = UnityPlayer.currentActivity;
        final int widgetId = UnityUtil.getIdentifier(activity, "id", "widget");
        final View widget = activity.findViewById(widgetId);
        if (widget != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    widget.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
