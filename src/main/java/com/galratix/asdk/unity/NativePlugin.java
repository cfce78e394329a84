/*
 * Unity-facing bridge that answers synchronous queries with Gson JSON strings and reports
 * asynchronous results by UnitySendMessage to the game object named at construction. The ...AsJson
 * getters read settings and OAuth consumer state from DmmSdk and DmmSdkCore. The open methods
 * build intents that go to the store app, the web or DmmWebViewActivity. openWebView,
 * getRecommendedGames and showToast take a subjectId that comes back in their result message, so
 * replies can be matched to requests. Web-view listeners stay in a map keyed by subjectId until a
 * result, a destroy event or tearDown removes them, and reboot ends the process and relaunches the
 * app.
 */
package com.galratix.asdk.unity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.api.TaskEventListener;
import com.galratix.asdk.api.ui.DmmWebViewActivity;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.SocialApiEndpointConfig;
import com.galratix.asdk.core.sandbox.util.DmmCommonUtil;
import com.galratix.asdk.core.store.DmmApiError;
import com.galratix.asdk.core.store.DmmListener;
import com.galratix.asdk.core.store.GetHomeInfoConnection;
import com.galratix.asdk.core.store.GetHomeInfoEntity;
import com.galratix.asdk.core.util.AppStoreUtil;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import oauth.signpost.OAuthConsumer;

public class NativePlugin {
    private static boolean staticInitialized;

    private String mUnityGameObjectName;
    /**
     * Holds the listeners created by openWebView, keyed by subjectId; each entry is also
     * registered with DmmSdk, and removeWebViewEventListener and tearDown remove from both
     * together. put replaces any entry already stored under the same subjectId.
     */
    private HashMap<String, TaskEventListener> mWebViewEventListeners = new HashMap<>();

    public NativePlugin(String gameObjectName) {
        mUnityGameObjectName = gameObjectName;
    }

    public void setUp() {
    }

    /**
     * Unregisters every pending web-view listener from DmmSdk and empties the map, so no
     * OnWebViewResult is sent after this call.
     */
    public void tearDown() {
        for (TaskEventListener listener : mWebViewEventListeners.values()) {
            DmmSdk.unregisterTaskEventListener(listener);
        }
        mWebViewEventListeners.clear();
    }

    public String getLoginInfoAsJson() {
        Gson gson = new Gson();

        LoginInfo loginInfo = new LoginInfo();
        // Combines the user id, exploitId, the consumer's token pair and the security token from
        // getSt into one object; dateTime is the moment of this call, not of token issue.
        loginInfo.userId = DmmSdkCore.getSettings().getUserId();
        loginInfo.exploitId = DmmSdkCore.getSettings().getUniqueId();

        AccessToken accessToken = new AccessToken();
        // The same consumer object supplies the token and token secret here and the consumer key
        // and secret in getSdkSettingsAsJson.
        OAuthConsumer consumer = DmmSdkCore.getConsumer();
        accessToken.token = consumer.getToken();
        accessToken.tokenSecret = consumer.getTokenSecret();
        loginInfo.accessToken = accessToken;

        SecurityToken securityToken = new SecurityToken();
        securityToken.token = DmmSdkCore.getSettings().getSt();
        securityToken.dateTime = new Date();
        loginInfo.securityToken = securityToken;

        return gson.toJson(loginInfo);
    }

    /**
     * Mixes values from DmmSdk.getSettings with the DmmSdkCore consumer; Gson leaves out any field
     * whose value is null.
     */
    public String getSdkSettingsAsJson() {
        Gson gson = new Gson();

        SdkSettings sdkSettings = new SdkSettings();
        sdkSettings.appId = DmmSdk.getSettings().getAppId();
        sdkSettings.gameName = DmmSdk.getSettings().getGameName();
        sdkSettings.developmentMode = DmmSdk.getSettings().getDevelopmentMode();

        OAuthConsumer consumer = DmmSdkCore.getConsumer();
        sdkSettings.consumerKey = consumer.getConsumerKey();
        sdkSettings.consumerSecret = consumer.getConsumerSecret();
        sdkSettings.environment = DmmSdk.getSettings().getEnvironment();
        sdkSettings.oauthSignaturePublicKey = DmmSdk.getSettings().getOauthSignaturePublicKey();

        return gson.toJson(sdkSettings);
    }

    public String getSocialApiInfoAsJson() {
        Gson gson = new Gson();

        SocialApiInfo socialApiInfo = new SocialApiInfo();
        socialApiInfo.adult = DmmSdkCore.getSettings().isAdult();
        SocialApiEndpointConfig endpoint = DmmSdkCore.getSocialApiEndpoints();
        // The scheme, host and endpoint are copied as separate strings from the social API
        // endpoint config.
        socialApiInfo.scheme = endpoint.getScheme();
        socialApiInfo.host = endpoint.getHost();
        socialApiInfo.endpoint = endpoint.getEndpoint();

        return gson.toJson(socialApiInfo);
    }

    public String getCommunityInfoAsJson() {
        Gson gson = new Gson();
        CommunityInfo communityInfo = new CommunityInfo();
        // Available means the community endpoint string is non-empty according to
        // DmmCommonUtil.isEmpty; the title is filled in only then, so an empty endpoint yields
        // {"available":false} because Gson drops the null title.
        communityInfo.available = !DmmCommonUtil.isEmpty(DmmSdkCore.getPortalAppEndpoints().getCommunity());

        if (communityInfo.available) {
            communityInfo.title = DmmSdkCore.getWebViewTitleConfig().getCommunity();
        }

        return gson.toJson(communityInfo);
    }

    public void openGameStore() {
        // The three public openers differ only in the store activity class they pass to
        // launchGameStore.
        launchGameStore("com.galratix.app.store.activity.MainActivity");
    }

    public void openMyGames() {
        launchGameStore("com.galratix.app.store.activity.MyAppActivity");
    }

    public void openInformation() {
        launchGameStore("com.galratix.app.store.activity.AnnouncementListActivity");
    }

    // ストアアプリがインストール済みならストアアプリ、未インストールならダウンロードページを開く
    // 18禁かどうかのパラメータを持って、ランディングする
    private void launchGameStore(String activityName) {
        Activity topActivity = UnityPlayer.currentActivity;
        Intent intent = new Intent();

        // getStoreAppPackageInfo serves only as a presence check: its return value is ignored, and
        // a NameNotFoundException sends control to the web fallback in the catch block.
        try {
            // ストアアプリがあるか
            AppStoreUtil.getStoreAppPackageInfo(topActivity);

            // ストアアプリをインストールしている場合はComponentNameを直接指定
            intent.setComponent(new ComponentName("com.galratix.app.store", activityName));
            // The explicit component is launched with the adult setting under the extra key
            // "extrakeyIsAdult".
            intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());
        } catch (PackageManager.NameNotFoundException e) {
            // ストアアプリをインストールしていない場合はWebへ遷移
            intent.setAction(Intent.ACTION_VIEW);
            // The adult setting chooses which download page the browser opens.
            if (DmmSdkCore.getSettings().isAdult()) {
                intent.setData(Uri.parse("https://www.store-adult.example/app/-/appstore/download/"));
            } else {
                intent.setData(Uri.parse("https://www.store.example/app/-/appstore/download/"));
            }
        }

        // Started on the calling thread, without runOnUiThread.
        topActivity.startActivity(intent);
    }

    /**
     * Makes the same installed-or-web choice as launchGameStore, but when the store app is
     * installed it sends an implicit ACTION_VIEW on a custom-scheme URI carrying the app id and
     * adult flag, instead of naming a component.
     */
    public void openRecommendedGame(String appId) {
        Activity topActivity = UnityPlayer.currentActivity;
        Intent intent = new Intent();

        try {
            // ストアアプリがあるか
            AppStoreUtil.getStoreAppPackageInfo(topActivity);

            // ストアアプリをインストールしている場合はIntentで起動
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("dmmgamestore://netgame"));
            intent.putExtra("extrakeyAppId", appId);
            intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());
        } catch (PackageManager.NameNotFoundException e) {
            // ストアアプリをインストールしていない場合はWebへ遷移
            intent.setAction(Intent.ACTION_VIEW);
            if (DmmSdkCore.getSettings().isAdult()) {
                intent.setData(Uri.parse("https://www.store-adult.example/app/-/appstore/download/"));
            } else {
                intent.setData(Uri.parse("https://www.store.example/app/-/appstore/download/"));
            }
        }

        topActivity.startActivity(intent);
    }

    public void openCommunity() {
        // empty だったらアプリ起動しない
        if (DmmCommonUtil.isEmpty(DmmSdkCore.getPortalAppEndpoints().getCommunity())) {
            // Returns silently, so Unity gets no signal when the community is unavailable;
            // getCommunityInfoAsJson reports the same condition in advance.
            return;
        }

        // コミュニティのURLを直接開く
        Activity topActivity = UnityPlayer.currentActivity;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The endpoint string itself is parsed as the URI, so it has to be a full URL that some
        // installed app can view.
        intent.setData(Uri.parse(DmmSdkCore.getPortalAppEndpoints().getCommunity()));

        topActivity.startActivity(intent);
    }

    /**
     * These numbers become WebViewEvent.kind in the JSON sent as "OnWebViewResult".
     */
    private static class WebViewEventKind {
        public static final int SUCCEEDED = 1;
        public static final int FAILED = 2;
        public static final int CANCELLED = 3;
    }

    public void openWebView(final int page, final String url, final String subjectId) {
        // The listener receives every task event DmmSdk dispatches, so it filters first by event
        // type and then by the page that the event's class maps to.
        TaskEventListener taskEventListener = new TaskEventListener() {
            @Override
            public void onEvent(TaskEvent taskEvent) {
                int pageCode;
                int eventType = taskEvent.getEventType();
                final int eventKind;
                // イベント種別をWebViewEventKindに変換
                switch (eventType) {
                    // Close counts as success, error as failure and cancel as cancelled; destroy
                    // only drops the listener without telling Unity, and any other type is ignored
                    // while the listener stays registered.
                    case TaskEvent.EVENT_CLOSE:
                        eventKind = WebViewEventKind.SUCCEEDED;
                        break;
                    case TaskEvent.EVENT_ERROR:
                        eventKind = WebViewEventKind.FAILED;
                        break;
                    case TaskEvent.EVENT_CANCEL:
                        eventKind = WebViewEventKind.CANCELLED;
                        break;
                    case TaskEvent.EVENT_DESTROY:
                        removeWebViewEventListener(subjectId);
                        return;
                    default:
                        return;
                }

                // クラス種別をページ番号に変換
                switch (taskEvent.getClassType()) {
                    case TaskEvent.CLASS_PROFILE_DIALOG:
                        pageCode = DmmWebViewActivity.PAGE_PROFILE;
                        break;
                    case TaskEvent.CLASS_INVITE_DIALOG:
                        pageCode = DmmWebViewActivity.PAGE_INVITE;
                        break;
                    case TaskEvent.CLASS_PAYMENT_DIALOG:
                        pageCode = DmmWebViewActivity.PAGE_PAYMENT;
                        break;
                    case TaskEvent.CLASS_SETTING_DIALOG:
                        pageCode = DmmWebViewActivity.PAGE_SETTING;
                        break;
                    case TaskEvent.CLASS_INQUIRY_DIALOG:
                        pageCode = DmmWebViewActivity.PAGE_INQUIRY;
                        break;
                    case TaskEvent.CLASS_POINT_DIALOG:
                        pageCode = DmmWebViewActivity.PAGE_POINT;
                        break;
                    case TaskEvent.CLASS_SUPPORT_DIALOG:
                        pageCode = DmmWebViewActivity.PAGE_SUPPORT;
                        break;
                    default:
                        return;
                }
                // Only events for the page that was opened are reported: with page PAGE_PAYMENT, a
                // close from CLASS_PAYMENT_DIALOG is sent with kind 1, while any
                // CLASS_PROFILE_DIALOG event returns here and is ignored.
                if (page != pageCode) {
                    return;
                }

                // レスポンスのパース
                WebViewEvent webViewEvent = new WebViewEvent();
                webViewEvent.kind = eventKind;

                // A String result goes to value; a collection is copied item by item through
                // toString into values, so the integers 3 and 7 become "3" and "7"; any other
                // result type leaves both fields null.
                Object resultObj = taskEvent.getParameters().get("__RESULT");
                if (resultObj instanceof String) {
                    webViewEvent.value = (String) resultObj;
                } else if (resultObj instanceof Collection) {
                    List<?> from = (List<?>) resultObj;
                    List<String> to = new ArrayList<>();
                    for (Object fromObj : from) {
                        to.add(fromObj.toString());
                    }
                    webViewEvent.values = to;
                }

                Exception exception = (Exception) taskEvent.getParameters().get("__EXCEPTION");
                webViewEvent.message = exception != null ? exception.getMessage() : null;

                // callback の実行
                WebViewResult webViewResult = new WebViewResult();
                webViewResult.subjectId = subjectId;
                webViewResult.webViewEvent = webViewEvent;
                // Gson also writes the package-private WebViewEvent fields and leaves out those
                // that are null.
                String webViewResultJson = new Gson().toJson(webViewResult);
                // The listener is removed right after this send, so each openWebView call produces
                // at most one OnWebViewResult.
                UnityPlayer.UnitySendMessage(mUnityGameObjectName, "OnWebViewResult", webViewResultJson);

                // listener の削除
                removeWebViewEventListener(subjectId);
            }
        };
        // The listener is registered before the activity starts, so no event from the new web view
        // can arrive before it is in place.
        mWebViewEventListeners.put(subjectId, taskEventListener);
        DmmSdk.registerTaskEventListener(taskEventListener);

        // WebViewActivity の起動
        Context context = UnityPlayer.currentActivity;
        Intent intent = new Intent(context, DmmWebViewActivity.class);
        intent.putExtra("PAGE", page);
        // A null url leaves the "URL" extra unset.
        if (url != null) {
            intent.putExtra("URL", url);
        }
        context.startActivity(intent);
    }

    /**
     * Looks the listener up by subjectId, so the object that was registered is the one
     * unregistered; an unknown or already removed id does nothing, which makes a later call after
     * a result or destroy harmless.
     */
    private void removeWebViewEventListener(String subjectId) {
        if (!mWebViewEventListeners.containsKey(subjectId)) {
            return;
        }
        DmmSdk.unregisterTaskEventListener(mWebViewEventListeners.get(subjectId));
        mWebViewEventListeners.remove(subjectId);
    }

    public void openUpgradeDialogForGuest() {
        // ゲストユーザーに対してアップグレード推奨を行う
        AppStoreUtil.callGuestUpGrade(UnityPlayer.currentActivity);
    }

    /** おすすめゲームの一覧を取得する */
    public void getRecommendedGames(final String subjectId) {
        Activity topActivity = UnityPlayer.currentActivity;
        HashMap<String, String> params = new HashMap<>();
        // The adult setting is sent as the string "1" or "0" in the is_adult parameter.
        params.put("is_adult", DmmSdkCore.getSettings().isAdult() ? "1" : "0");
        // The request is built with one success listener and two error paths,
        // DmmListener.onErrorResponse for API errors and the Volley ErrorListener for transport
        // errors; nothing is sent until connection() is called below.
        GetHomeInfoConnection<?> getHomeInfo = new GetHomeInfoConnection<>(topActivity, params, GetHomeInfoEntity.class,
                new DmmListener<GetHomeInfoEntity>() {
                    @Override
                    public void onResponse(GetHomeInfoEntity response) {
                        GetHomeInfoEntity.Data data = response.getData();
                        // When data is null, no message is sent for this subjectId.
                        if (data != null) {
                            GetRecommendedGamesResult getRecommendedGamesResult = new GetRecommendedGamesResult();
                            getRecommendedGamesResult.subjectId = subjectId;
                            getRecommendedGamesResult.isError = false;
                            getRecommendedGamesResult.games = new ArrayList<>();
                            for (GetHomeInfoEntity.FreeApplication application: data.getFreeRecommended().getList()) {
                                // Skips entries that are not Android apps, as well as the running
                                // app itself: a list holding this app, one browser-only title and
                                // two Android titles yields two games, so every kept game has
                                // isAndroidApp true.
                                if (!application.isAndroidApp() ||
                                        DmmSdk.getSettings().getAppId().equals(application.getAppId())) {
                                    continue;
                                }
                                RecommendedGame game = new RecommendedGame();
                                game.appId = application.getAppId();
                                game.title = application.getTitle();
                                game.imageUrl = application.getImageUrl();
                                game.isNew = application.isNew();
                                game.isAndroidApp = application.isAndroidApp();
                                game.isBrowserGame = application.isBrowserGame();
                                getRecommendedGamesResult.games.add(game);
                            }

                            String getRecommendedGamesResultJson = new Gson().toJson(getRecommendedGamesResult);
                            UnityPlayer.UnitySendMessage(mUnityGameObjectName, "OnGetRecommendedGamesResult", getRecommendedGamesResultJson);
                        }
                    }

                    @Override
                    public void onErrorResponse(DmmApiError error) {
                        // Both error paths send the same payload, the subjectId with isError true
                        // and no games field, since Gson drops the null list.
                        GetRecommendedGamesResult getRecommendedGamesResult = new GetRecommendedGamesResult();
                        getRecommendedGamesResult.subjectId = subjectId;
                        getRecommendedGamesResult.isError = true;
                        String getRecommendedGamesResultJson = new Gson().toJson(getRecommendedGamesResult);
                        UnityPlayer.UnitySendMessage(mUnityGameObjectName, "OnGetRecommendedGamesResult", getRecommendedGamesResultJson);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                GetRecommendedGamesResult getRecommendedGamesResult = new GetRecommendedGamesResult();
                getRecommendedGamesResult.subjectId = subjectId;
                getRecommendedGamesResult.isError = true;
                String getRecommendedGamesResultJson = new Gson().toJson(getRecommendedGamesResult);
                UnityPlayer.UnitySendMessage(mUnityGameObjectName, "OnGetRecommendedGamesResult", getRecommendedGamesResultJson);
            }
        });
        // Starts the request; the result arrives later through the listeners above.
        getHomeInfo.connection();
    }

    public void showToast(final String message, final String subjectId) {
        final Activity topActivity = UnityPlayer.currentActivity;
        topActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast's own view is wrapped in an anonymous FrameLayout whose initializer
                // adds that view and installs itself as the toast's view. When the toast leaves
                // the window, onDetachedFromWindow fires and Unity receives OnShowToastResult with
                // the subjectId; the wrapping has to happen before show.
                final Toast toast = Toast.makeText(topActivity, message, Toast.LENGTH_LONG);
                // トーストが消えたことを検知するため、表示ビューをラップする
                new FrameLayout(topActivity) {
                    {
                        addView(toast.getView());
                        toast.setView(this);
                    }

                    @Override
                    public void onDetachedFromWindow() {
                        super.onDetachedFromWindow();

                        ShowToastResult showToastResult = new ShowToastResult();
                        showToastResult.subjectId = subjectId;
                        String showToastResultJson = new Gson().toJson(showToastResult);
                        UnityPlayer.UnitySendMessage(mUnityGameObjectName, "OnShowToastResult", showToastResultJson);
                    }
                };
                toast.show();
            }
        });
    }

    public void reboot() {
        Activity topActivity = UnityPlayer.currentActivity;
        Intent intent = topActivity.getPackageManager().getLaunchIntentForPackage(topActivity.getPackageName());
        // The launch intent is wrapped with request code 0, and FLAG_CANCEL_CURRENT cancels an
        // existing matching PendingIntent before a new one is created.
        PendingIntent pendingIntent = PendingIntent.getActivity(topActivity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)topActivity.getSystemService(Context.ALARM_SERVICE);
        // The RTC alarm fires 100 ms after the current wall-clock time, after System.exit(0) has
        // ended this process, so the app relaunches in a new process and nothing after reboot
        // runs.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        System.exit(0);
    }

    /**
     * These holder classes are serialized by Gson, so their field names are the JSON keys Unity
     * receives.
     */
    private static class CommunityInfo {
        public boolean available;
        public String title;
    }

    private static class ShowToastResult {
        public String subjectId;
    }

    private static class GetRecommendedGamesResult {
        public String subjectId;
        public boolean isError;
        /**
         * Stays null on both error paths and is left out of the JSON; on success it is a list,
         * which may be empty.
         */
        public ArrayList<RecommendedGame> games;
    }

    private static class RecommendedGame {
        public String appId;
        public String title;
        public String imageUrl;
        public boolean isNew;
        public boolean isAndroidApp;
        public boolean isBrowserGame;
    }

    private static class WebViewResult {
        public String subjectId;
        public WebViewEvent webViewEvent;
    }

    /**
     * openWebView fills at most one of value and values, depending on the result type.
     */
    private static class WebViewEvent {
        int kind;
        String message;
        String value;
        List<String> values;
    }

    private static class SocialApiInfo {
        public boolean adult;
        public String scheme;
        public String host;
        public String endpoint;
    }

    private static class LoginInfo {
        public AccessToken accessToken;
        public SecurityToken securityToken;
        public String userId;
        public String exploitId;
    }

    private static class SecurityToken {
        public String token;
        public Date dateTime;
    }

    private static class AccessToken {
        public String token;
        public String tokenSecret;
    }

    private static class SdkSettings {
        public String appId;
        public String gameName;
        public String developmentMode;
        public String consumerKey;
        public String consumerSecret;
        public String environment;
        public String oauthSignaturePublicKey;
    }
}
