/*
 * Static entry point that loads the SDK configuration and holds process-wide shared state: the
 * parsed settings, one task-event dispatcher and a lazily built HTTP client. initialize must run
 * before getSettings, which throws until a settings object has been stored. initialize parses the
 * XML resource into a DmmSdkSetting, then hands the consumer key and secret to DmmSdkCore and
 * initializes AiadSdkWrapper. Task events go from dispatchTaskEvent through the shared dispatcher
 * to the listeners registered here. The remaining methods open the invite web page, send a
 * page-view log, and show a help balloon toast the first time the menu is initialized.
 */
package com.galratix.asdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galratix.asdk.api.dmp.AiadSdkWrapper;
import com.galratix.asdk.api.ui.DmmNavigationView;
import com.galratix.asdk.api.ui.DmmWebViewActivity;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.TaskEventDispatcher;
import com.galratix.asdk.core.util.Util;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParserException;

public final class DmmSdk {

    /**
     * Null until initialize succeeds; each later initialize call replaces it with a freshly parsed
     * object.
     */
    private static DmmSdkSetting SETTINGS;

    /**
     * Shared by every register, unregister and dispatch call below; created once when the class
     * loads.
     */
    private static TaskEventDispatcher TASK_EVENT = new TaskEventDispatcher();

    /**
     * Built lazily by getDefaultHttpClient or set directly by setDefaultHttpClient.
     */
    private static HttpClient DEFAULT_HTTP_CLIENT;

    private DmmSdk() {
    }

    /**
     * SDKを初期化します。
     * DMM API、課金などを利用する前に一度だけ実行してください。
     *
     * @param context          実行するアクティビティの Context
     * @param dmmSettingsResId dmm_asdk_configuration.xmlのリソースID
     * @throws DmmSdkInitializationException dmm_asdk_configuration.xmlの設定値に不備があった場合にこの例外がthrowされます
     */
    public static void initialize(Context context, int dmmSettingsResId) {
        XmlResourceParser in = context.getResources().getXml(dmmSettingsResId);
        // If the DmmSdkSetting constructor throws, this assignment never happens: SETTINGS keeps
        // its previous value and the two initialization calls below are skipped.
        SETTINGS = new DmmSdkSetting(in); // ここでDmmSdkSetting再作成
        // Must follow the assignment above, because the key and secret come from the newly parsed
        // settings, as either the release pair or the sandbox pair chosen by developmentMode.
        DmmSdkCore.initializeConsumer(SETTINGS.getConsumerKey(),
                SETTINGS.getConsumerSecret());
        AiadSdkWrapper.init(context);
    }


    private static Map<String, String> parseXml(XmlResourceParser in)
            throws XmlPullParserException, IOException {
        final int DEPTH_VALUE_NAME = 2;
        Map<String, String> result = new HashMap<String, String>();

        String key = "";
        int depth = -1;
        int type = in.getEventType();

        while (type != XmlResourceParser.END_DOCUMENT) {
            switch (type) {
                case XmlResourceParser.START_DOCUMENT:
                    depth = 0;
                    break;
                case XmlResourceParser.END_DOCUMENT:
                    depth = -1;
                    break;
                case XmlResourceParser.START_TAG:
                    depth++;
                    if (depth == DEPTH_VALUE_NAME) {
                        key = in.getName();
                    }
                    break;
                case XmlResourceParser.TEXT:
                    result.put(key, in.getText());
                    break;
                case XmlResourceParser.END_TAG:
                    depth--;
                    break;
            }
            type = in.next();
        }
        return result;
    }

    /**
     * SDK設定のシングルトンインスタンスを取得します。
     *
     * @return SDK設定のDmmSdkSetting
     * @throws DmmSdkNotInitializedException initializeを呼び出す前にこのメソッドを実行した場合にthrowされます
     */
    public static DmmSdkSetting getSettings() {
        if (SETTINGS == null) {
            throw new DmmSdkNotInitializedException();
        }
        return SETTINGS;
    }

    /**
     * DMM SDK 初期化済みかを判定します。
     *
     * @return true:初期化済み false:未初期化
     * @deprecated 代わりにDmmSdkCore#isInitialized()を使用してください。
     */
    @Deprecated
    public static Boolean isInitialized() {
        // Reports DmmSdkCore's flag rather than whether SETTINGS is set here, so the two can
        // disagree, for example after clearInitialized.
        return DmmSdkCore.isInitialized();
    }

    /**
     * DMM SDKの初期化済みフラグをクリアします。
     */
    public static void clearInitialized() {
        // Only DmmSdkCore's state is cleared; SETTINGS is left as is, so getSettings keeps
        // returning the last loaded settings.
        DmmSdkCore.clearInitialized();
    }

    /**
     * タスクイベントリスナーを登録します。
     *
     * @param listener TaskEventListener
     */
    public static void registerTaskEventListener(TaskEventListener listener) {
        // Null is rejected here, before it can reach the shared dispatcher; unregister and
        // dispatch apply the same check.
        if (listener == null) {
            throw new InvalidParameterException();
        }
        TASK_EVENT.registerEventListener(listener);
    }

    /**
     * タスクイベントリスナーを解除します。
     *
     * @param listener TaskEventListener
     */
    public static void unregisterTaskEventListener(TaskEventListener listener) {
        if (listener == null) {
            throw new InvalidParameterException();
        }
        TASK_EVENT.unregisterEventListener(listener);
    }

    /**
     * タスクイベントを発行します。
     *
     * @param event タスクイベントのTaskEvent
     * @throws InvalidParameterException eventがnullだった場合にthrowされます
     */
    public static void dispatchTaskEvent(TaskEvent event) {
        if (event == null) {
            throw new InvalidParameterException();
        }
        TASK_EVENT.dispatch(event);
    }

    /**
     * デフォルトのHttpClientを取得します。<br/>
     * 本クラスで用意したメソッドで通信を行う場合は、本メソッドによって取得したHttpClientを使用します。<br/>
     * Webブラウザ等を表示するために通信ライブラリを使用する場合も、本メソッドによって取得したHttpClientを使用することを推奨します。
     *
     * @return デフォルトのHttpClient
     */
    public static synchronized HttpClient getDefaultHttpClient() {
        // Synchronized so that concurrent first calls build a single client; later calls return
        // that same instance.
        if (DEFAULT_HTTP_CLIENT == null) {

            DEFAULT_HTTP_CLIENT = new DefaultHttpClient();

            // HttpConnectionParams takes milliseconds, so connecting times out after 30 seconds.
            // This is applied only to the client built here, not to one passed to
            // setDefaultHttpClient.
            HttpConnectionParams.setConnectionTimeout(DEFAULT_HTTP_CLIENT.getParams(),
                    30000);

        }
        return DEFAULT_HTTP_CLIENT;
    }

    /**
     * デフォルトのHttpClientを差し替えます。
     *
     * @param client 差し替えるHttpClient
     */
    public static void setDefaultHttpClient(HttpClient client) {
        if (client == null) {
            throw new InvalidParameterException();
        }
        // A replacement is returned as is by getDefaultHttpClient, which skips its own setup
        // because the field is no longer null.
        DEFAULT_HTTP_CLIENT = client;
    }

    /**
     * DMM SDKサービス内の友達招待ダイアログを表示します。<br/>
     * 詳しくは、DMMモバイルゲームのサイトを確認してください。
     *
     * @param context アクティビティのContext
     */
    public static void openInviteDialog(Context context) {
        Intent intent = new Intent(context, DmmWebViewActivity.class);
        intent.putExtra("PAGE", DmmWebViewActivity.PAGE_INVITE); // 友達招待UI
        context.startActivity(intent);
    }


    /**
     * PV送信
     *
     * @param isGuestPlay
     *            true:ゲストプレイ，false:会員プレイ
     */
    public static void sendPv(boolean isGuestPlay) {
        DmmPvLogger.getInstance().sendLog(isGuestPlay);
    }

    /**
     * DmmMenuの初期化
     * ヘルプバルーンを表示します
     *
     * @param context
     *          表示するアクティビティ
     */
    public static void initializeDmmMenu(final Context context) {

        // The same string names both the preferences file and the boolean key inside it. A missing
        // key reads as true, so a fresh install counts as a first start.
        String prefStr = "IsFirstStartKey";
        SharedPreferences prefs = context.getSharedPreferences(prefStr,
                Context.MODE_PRIVATE);
        Boolean isFirstStart = prefs.getBoolean(prefStr, true);

        // ヘルプバルーン
        if (isFirstStart) {
            final Toast ballonToast = new Toast(context);
            // On a first start the context must be an Activity, because it is cast here and its
            // content view and inflater are used; any other Context throws ClassCastException.
            final Activity activity = (Activity) context;
            ViewGroup contentView = (ViewGroup) activity
                    .findViewById(android.R.id.content);
            int gravity = Gravity.LEFT;

            // DMMランチャーの左右寄せがXMLで設定されているか判断する
            DmmNavigationView drawer = Util.getNavigationView(contentView);
            // When a navigation view is found under the content view, its layout gravity decides
            // the side; when none is found, the balloon stays on the left.
            if (drawer != null) {
                gravity = drawer.getLayoutGravity();
            } else {
                // ドロワーが無いので左へ
                gravity = Gravity.LEFT;
            }

            // Both layouts are looked up by name in the app's own package at run time, so the host
            // app must ship toast_first_ballon_right and toast_first_ballon_left.
            View ballon = null;
            // Only an exact Gravity.RIGHT picks the right-hand layout. Any other gravity the
            // drawer reports, such as Gravity.END, whose value differs from RIGHT, falls through
            // to the left one.
            if (gravity == Gravity.RIGHT) {
                // 右
                ballon = activity.getLayoutInflater().inflate(
                        context.getResources().getIdentifier(
                                "toast_first_ballon_right", "layout",
                                context.getPackageName()), null);
                // Toast offsets are in pixels, so the balloon sits 16 pixels in from the chosen
                // edge.
                ballonToast.setGravity(Gravity.RIGHT, 16, 0);
            } else {
                // 左
                ballon = activity.getLayoutInflater().inflate(
                        context.getResources().getIdentifier(
                                "toast_first_ballon_left", "layout",
                                context.getPackageName()), null);
                ballonToast.setGravity(Gravity.LEFT, 16, 0);
            }
            ballonToast.setView(ballon);
            ballonToast.setDuration(Toast.LENGTH_LONG);
            ballonToast.show();

            // Written after the toast is shown, so the balloon appears once until the preferences
            // are cleared. commit writes synchronously.
            prefs.edit().putBoolean(prefStr, false).commit();
        }

    }

}
