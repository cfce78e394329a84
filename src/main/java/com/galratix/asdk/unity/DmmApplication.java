/*
 * Android Application subclass that prepares the SDK once per process, before any activity starts.
 * onCreate stores itself in a static field for getContext and hands DmmSdk an HTTP client with a
 * connect timeout. It then initializes DmmSdk from an XML resource found by name, registers a
 * task-event listener and finally starts AiadSdkWrapper. The listener reacts only to error events
 * of the splash class, turning each one into a blocking dialog that closes the activity that
 * reported it.
 */
package com.galratix.asdk.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.api.TaskEventListener;
import com.galratix.asdk.api.dmp.AiadSdkWrapper;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * com/galratix/asdk/unity/DmmApplication.java
 *
 * SDK初期化クラス
 */
public class DmmApplication extends Application {
    private TaskEventListener taskEventListener = new TaskEventListener() {

        @Override
        public void onEvent(TaskEvent taskEvent) {
            // The activity and exception travel in the event's parameter map under the keys
            // "__ACTIVITY" and "__EXCEPTION"; the dialog is built inside runOnUiThread so it is
            // created on that activity's UI thread, whatever thread delivers the event.
            final Activity activity = (Activity) taskEvent.getParameters().get("__ACTIVITY");
            final Exception exception = (Exception) taskEvent.getParameters().get("__EXCEPTION");

            // ゲーム起動に失敗した場合はエラーダイアログを出して終了する
            if (taskEvent.getClassType() == TaskEvent.CLASS_SPLASH) {
                if (taskEvent.getEventType() == TaskEvent.EVENT_ERROR) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("エラー");
                            builder.setMessage("ゲームの起動に失敗しました。\n" + exception.getMessage());
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    activity.finish();
                                }
                            });
                            // Not cancelable, so OK is the only way out; it dismisses the dialog
                            // and finishes the activity.
                            builder.setCancelable(false);
                            builder.show();
                        }
                    });
                }
            }
        }
    };

    /**
     * Null until onCreate runs; after that it holds this Application instance for the life of the
     * process.
     */
    private static Context sContext;
    public static Context getContext(){
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;

        HttpClient client = new DefaultHttpClient();
        // 30 * 1000 = 30000 ms bounds only connection setup; no socket read timeout is set here.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 30 * 1000); // 30 sec
        // The client is handed over before initialize runs, so it is already in place when
        // initialization starts; getIdentifier below yields 0 if no resource with that name
        // exists.
        DmmSdk.setDefaultHttpClient(client);

        // initialize のパラメータ（第二引数）には設定ファイルのリソースIDを渡す
        DmmSdk.initialize(this, getResources().getIdentifier("dmm_asdk_configuration", "xml", getPackageName()));
        DmmSdk.registerTaskEventListener(taskEventListener);

        // AIADの初期化
        AiadSdkWrapper.init(this);
    }
}
