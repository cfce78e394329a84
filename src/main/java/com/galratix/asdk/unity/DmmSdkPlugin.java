/*
 * Plugin object that Unity constructs with the name of a game object; it then pushes SDK state to
 * that object through UnitySendMessage as JSON strings. Construction registers a task-event
 * listener with DmmSdk and a connectivity broadcast receiver on the application context. If the
 * activity implements IUnityPlayerActivity, it also adds a widget layout listener, and then it
 * sends "InitCallback". Each callback copies data into a small public-field holder class and
 * formats it with JSONIC before sending. destroy undoes the first two registrations; the remaining
 * methods open SDK screens or write to the log.
 */
package com.galratix.asdk.unity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.api.TaskEventListener;
import com.galratix.asdk.api.ui.DmmMenuActivity;
import com.galratix.asdk.api.ui.DmmWebViewActivity;
import com.galratix.asdk.core.Log;
import com.galratix.asdk.core.store.GetHomeInfoEntity;
import com.galratix.asdk.core.util.AppStoreUtil;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import net.arnx.jsonic.JSON;

/**
 * com/galratix/asdk/unity/DmmSdkPlugin.java
 *
 * UnityからAndroid用SDKアクセスするクラス.
 */
public class DmmSdkPlugin {

    private static final String TAG = "com.galratix.asdk.unity";

    private String objectName;
    private NetworkBroadcastReceiver networkReceiver;

    // TaskEventを通知する
    private TaskEventListener listener = new TaskEventListener() {

        @Override
        public void onEvent(TaskEvent taskEvent) {
            // The error field is the exception's message, or null when the event carries no
            // "__EXCEPTION" parameter; result is passed through as whatever object "__RESULT"
            // holds.
            TaskEventJsonObject taskEventObject = new TaskEventJsonObject();
            taskEventObject.classType = taskEvent.getClassType();
            taskEventObject.eventType = taskEvent.getEventType();
            taskEventObject.result = taskEvent.getParameters().get("__RESULT");
            Exception exception = (Exception) taskEvent.getParameters().get("__EXCEPTION");
            taskEventObject.error = exception != null ? exception.getMessage() : null;

            JSON json = new JSON();
            // "ReceiveTaskEvent" is the method invoked on the Unity object named by objectName;
            // the third argument is the JSON text.
            UnityPlayer.UnitySendMessage(objectName, "ReceiveTaskEvent", json.format(taskEventObject));
        }
    };

    public DmmSdkPlugin(String objectName) {
        Log.d(TAG, "DMM SDK Plugin Initialize:" + objectName);

        this.objectName = objectName;

        // イベント通知を受け取る
        DmmSdk.registerTaskEventListener(listener);

        // ネットワーク開閉通知を受け取る
        networkReceiver = new NetworkBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        Activity activity = UnityPlayer.currentActivity;
        // Registered on the application context rather than on the activity, so it has to be
        // unregistered on the application context too, as destroy does.
        activity.getApplicationContext().registerReceiver(networkReceiver, filter);

        // ウィジェットの配置変更を受け取る
        if (activity instanceof IUnityPlayerActivity) {
            ((IUnityPlayerActivity)activity).addOnWidgetLayoutListener(new IUnityPlayerActivity.OnLayoutEventListener() {
                @Override
                public void onLayout(IUnityPlayerActivity.OnLayoutEvent event) {
                    // The Rect edges are copied one by one, so a widget at left 0, top 1800, right
                    // 1080, bottom 1920 is sent with exactly those four numbers.
                    RectJsonObject rectJsonObject = new RectJsonObject();
                    Rect rect = event.getRect();
                    rectJsonObject.left = rect.left;
                    rectJsonObject.top = rect.top;
                    rectJsonObject.right = rect.right;
                    rectJsonObject.bottom = rect.bottom;

                    JSON json = new JSON();
                    UnityPlayer.UnitySendMessage(objectName, "ReceiveWidgetLayout", json.format(rectJsonObject));
                }
            });
        }

        Log.d(TAG, "DMM SDK Plugin Initialized");
        //プラグインの初期化終了が終わった通知
        UnityPlayer.UnitySendMessage(objectName, "InitCallback", "");
    }

    /**
     * Call at most once per instance, because unregisterReceiver throws IllegalArgumentException
     * for a receiver that is no longer registered; the layout listener added in the constructor is
     * not removed here.
     */
    public void destroy() {
        DmmSdk.unregisterTaskEventListener(listener);
        UnityPlayer.currentActivity.getApplicationContext().unregisterReceiver(networkReceiver);
    }

    // メインメニュー表示
    public static void openMenu() {
        // Static, so it needs no plugin instance; the activity is started from the UI thread of
        // the current Unity activity.
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, DmmMenuActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    // ログ出力
    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logException(String message) {
        // Writes at warning level under the fixed tag "Unity Exception", unlike log, which goes
        // through the SDK Log class with TAG.
        android.util.Log.w("Unity Exception", message);
    }

    // ネットワークエラー表示
    public void showNetworkErrorDialog(final String title, final String message) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The id and the Bundle go to Activity.showDialog, so the current activity must
                // build the dialog for this id in its onCreateDialog(int, Bundle) and read the
                // "title" and "message" keys there.
                final int TYPE_NETWORK_ERROR = 0x4201;

                Bundle args = new Bundle();
                args.putString("title", title);
                args.putString("message", message);
                activity.showDialog(TYPE_NETWORK_ERROR, args);
            }
        });
    }

    // WebView表示
    public void openWebView(int page, String url) {
        // Starts DmmWebViewActivity directly on the calling thread with "URL" and "PAGE" extras;
        // unlike NativePlugin.openWebView, it registers no listener for the result.
        Context context = UnityPlayer.currentActivity;
        Intent intent = new Intent(context, DmmWebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("PAGE", page);
        context.startActivity(intent);
    }

    /**
     * 招待ダイアログを開きます。
     */
    void openInviteDialog() {
        DmmSdk.openInviteDialog(UnityPlayer.currentActivity);
    }

    /**
     * ゲストユーザーへアップグレードのお知らせを行う.
     */
    void openUpgradeDialogForGuest() {
        AppStoreUtil.callGuestUpGrade(UnityPlayer.currentActivity);
    }

    /**
     * JSONIC writes these public fields, so their names become the keys of the JSON sent as
     * "ReceiveTaskEvent".
     */
    private static class TaskEventJsonObject {
        public int classType;
        public int eventType;
        public Object result;
        public String error;
    }

    private static class RectJsonObject {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    // ネットワーク状態が変更された際にJSONに変換
    private static class NetworkJsonObject {
        public boolean connected;
    }

    private static class HomeGetInfoObject {
        public GetHomeInfoEntity.FreeApplication keyApplication;
        public String keyVisualUrl;
        public List<GetHomeInfoEntity.FreeApplication> list;
    }

    /**
     * An inner, non-static class, so onReceive can read the enclosing plugin's objectName.
     */
    public class NetworkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // A null active network counts as disconnected, so with no network at all Unity
            // receives connected false.
            boolean connected = info != null && info.isConnected();

            // Unityに通知
            NetworkJsonObject networkJsonObject = new NetworkJsonObject();
            networkJsonObject.connected = connected;
            JSON json = new JSON();
            UnityPlayer.UnitySendMessage(objectName, "ReceiveNetwork", json.format(networkJsonObject));
        }
    }
}
