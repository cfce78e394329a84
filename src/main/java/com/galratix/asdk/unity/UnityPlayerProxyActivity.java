/*
 * Hosts the UnityPlayer view inside one of two layouts, chosen from the DmmSdk settings. With the
 * UI widget on, it records the widget's on-screen bounds after each layout and pushes them to
 * registered listeners. Without the widget, it uses the plain player layout. widgetRect is written
 * on the UI thread and read when a listener is added from another thread, so a listener added late
 * still gets the current bounds. The player's resume, pause and quit calls follow the matching
 * activity callbacks. The network error alert is built through the managed-dialog callbacks, with
 * title and message taken from the arguments passed when it is shown.
 */
package com.galratix.asdk.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.ui.DmmUIWidget;
import com.galratix.games.ovegene.resources.R;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * com/galratix/asdk/unity/UnityPlayerProxyActivity.java
 *
 * ゲーム本体(UnityPlayer)を表示するアクティビティ.
 * <p>設定に応じてUIウィジェットまたはドロワーメニューと共に表示します</p>
 */
public class UnityPlayerProxyActivity extends Activity implements IUnityPlayerActivity {

    // ネットワークエラーダイアログ (DmmSdkPlugin#showNetworkErrorDialog)
    private static final int TYPE_NETWORK_ERROR = 0x4201;

    // DmmSdkPluginはUnityのスレッドから登録する
    private final List<OnLayoutEventListener> widgetLayoutListeners = new CopyOnWriteArrayList<OnLayoutEventListener>();
    /**
     * volatile so a listener added from another thread sees the rect last written on the UI
     * thread; it stays null until the first layout pass.
     */
    private volatile Rect widgetRect;
    private UnityPlayer unityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DmmSdk.getSettings().isUIWidget()) {
            // UIウィジェット
            setContentView(R.layout.unity_player_widget);
            DmmUIWidget widget = (DmmUIWidget) findViewById(R.id.widget);
            widget.setThemeColor(DmmSdk.getSettings().getThemeColor());
            widget.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // ウィジェットの画面上の矩形を通知する
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // Uses screen coordinates: a 200x80 widget at (0, 1000) gives Rect(0, 1000,
                    // 200, 1080).
                    widgetRect = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
                    // Each listener gets its own event. The copy-on-write list lets this loop run
                    // while another thread adds listeners, without a
                    // ConcurrentModificationException.
                    for (OnLayoutEventListener listener : widgetLayoutListeners) {
                        listener.onLayout(new OnLayoutEvent(widgetRect));
                    }
                }
            });
        } else {
            // ドロワーメニュー
            setContentView(R.layout.unity_player);
        }

        // Created after setContentView so the R.id.player container already exists to receive it.
        unityPlayer = new UnityPlayer(this);
        ((ViewGroup) findViewById(R.id.player)).addView(unityPlayer);

        DmmSdk.initializeDmmMenu(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        unityPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unityPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        unityPlayer.quit();
        super.onDestroy();
    }

    @Override
    public void addOnWidgetLayoutListener(OnLayoutEventListener listener) {
        widgetLayoutListeners.add(listener);
        // 配置済みであれば現在の矩形を通知する
        Rect rect = widgetRect;
        // Reading the field once into a local means the null check and the event use the same
        // rect, even if a layout replaces it meanwhile.
        if (rect != null) {
            listener.onLayout(new OnLayoutEvent(rect));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Only runs the first time this id is shown; args must carry "title" and "message".
        if (id == TYPE_NETWORK_ERROR) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(args.getString("title"));
            builder.setMessage(args.getString("message"));
            // A null click listener means OK only dismisses the dialog.
            builder.setPositiveButton("OK", null);
            return builder.create();
        }
        return super.onCreateDialog(id, args);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        if (id == TYPE_NETWORK_ERROR) {
            // 2回目以降は作成済みのダイアログが使われるため、文言を差し替える
            AlertDialog alertDialog = (AlertDialog) dialog;
            alertDialog.setTitle(args.getString("title"));
            alertDialog.setMessage(args.getString("message"));
        }
    }
}
