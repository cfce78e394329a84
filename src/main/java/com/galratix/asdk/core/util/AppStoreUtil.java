/*
 * Opens screens of a separate store app for guest authentication, guest play and guest upgrade,
 * and builds a request for that app's latest version. Each public launcher builds an explicit
 * Intent naming the store package and one of its activities, adding the app ID and adult flag from
 * the SDK settings. The Intent then goes to a UI-thread runnable that starts it for a result under
 * a DmmGuest request code. If the store app is not installed, the adult or general game store web
 * page opens instead and no result arrives.
 */
package com.galratix.asdk.core.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galratix.asdk.api.DmmBatchApi;
import com.galratix.asdk.api.DmmGuest;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.ui.Constants;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.api.DmmAndroidApiGetVersionRequest;

/**
 * ストアアプリとの連携を行うユーティリティです。
 */
public final class AppStoreUtil {

    /** ストアアプリのパッケージ名 */
    private static final String STORE_APP_PACKAGE_NAME = "com.galratix.app.store";

    /** ゲスト認証確認画面 */
    private static final String ACTIVITY_GUEST_AUTH_CHECK = "com.galratix.app.store.activity.GuestAuthCheckActivity";
    /** ゲストプレイ画面 */
    private static final String ACTIVITY_GUEST_PLAY = "com.galratix.app.store.activity.GuestPlayActivity";
    /** ゲストアップグレード画面 */
    private static final String ACTIVITY_GUEST_UPGRADE = "com.galratix.app.store.activity.GuestUpgradeActivity";

    private AppStoreUtil() {
    }

    /**
     * ストアアプリのパッケージ情報を取得します。
     *
     * @param context コンテキスト
     * @return ストアアプリのPackageInfo
     * @throws PackageManager.NameNotFoundException ストアアプリがインストールされていない場合
     */
    public static PackageInfo getStoreAppPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        // Flags 0 asks for no extra package data. The launch path only uses this call as an
        // install check, through the exception.
        return context.getPackageManager().getPackageInfo(STORE_APP_PACKAGE_NAME, 0);
    }

    /**
     * ストアアプリの最新バージョンを取得するリクエストを生成します。
     *
     * @param api DmmBatchApi
     * @return バージョン取得リクエスト
     */
    public static DmmAndroidApiGetVersionRequest requestStoreAppVersion(DmmBatchApi api) {
        DmmAndroidApiGetVersionRequest request = new DmmAndroidApiGetVersionRequest(api);
        // The app ID sent is the store package name, so the version returned is the store app's
        // and not the host app's.
        request.setAppId(STORE_APP_PACKAGE_NAME);
        return request;
    }

    /**
     * ストアアプリのゲスト認証確認画面を呼び出します。
     * 結果はDmmGuest.RequestCode.GUEST_INITIALIZEで返ります。
     *
     * @param activity 呼び出し元のアクティビティ
     */
    public static void callCheckGuestAuth(Activity activity) {
        startGuestActivity(activity, createGuestIntent(ACTIVITY_GUEST_AUTH_CHECK),
                DmmGuest.RequestCode.GUEST_INITIALIZE);
    }

    /**
     * ストアアプリのゲストプレイ画面を呼び出します。
     * 結果はDmmGuest.RequestCode.GUEST_IDで返ります。
     *
     * @param activity       呼び出し元のアクティビティ
     * @param fromGuestLogin true：ゲストログイン画面でゲストプレイが選ばれた、false：前回のゲストで続ける
     */
    public static void callGuestPlay(Activity activity, boolean fromGuestLogin) {
        Intent intent = createGuestIntent(ACTIVITY_GUEST_PLAY);
        // Only the guest play screen gets this extra, on top of the app ID and adult extras that
        // createGuestIntent sets.
        intent.putExtra("extrakeyFromGuestLogin", fromGuestLogin);
        startGuestActivity(activity, intent, DmmGuest.RequestCode.GUEST_ID);
    }

    /**
     * ストアアプリのゲストアップグレード画面を呼び出します。
     * 結果はDmmGuest.RequestCode.GUEST_UPGRADEで返ります。
     *
     * @param activity 呼び出し元のアクティビティ
     */
    public static void callGuestUpGrade(Activity activity) {
        startGuestActivity(activity, createGuestIntent(ACTIVITY_GUEST_UPGRADE),
                DmmGuest.RequestCode.GUEST_UPGRADE);
    }

    /**
     * The explicit component targets exactly the named store activity. The app ID is read from
     * DmmSdk settings, while the adult flag comes from DmmSdkCore settings.
     */
    private static Intent createGuestIntent(String activityName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(STORE_APP_PACKAGE_NAME, activityName));
        intent.putExtra("extrakeyAppId", DmmSdk.getSettings().getAppId());
        intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());
        return intent;
    }

    // ストアアプリがインストール済みなら画面を結果付きで起動、未インストールならダウンロードページを開く
    // 通信スレッドからも呼ばれるため、UIスレッドで起動する
    private static void startGuestActivity(final Activity activity, final Intent intent, final int requestCode) {
        // The install check runs inside the runnable, so it reflects the state when the UI thread
        // runs it, not when this method was called.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The returned PackageInfo is discarded. If the app is missing, the exception
                    // is thrown before startActivityForResult, so that call is never reached.
                    getStoreAppPackageInfo(activity);
                    activity.startActivityForResult(intent, requestCode);
                } catch (PackageManager.NameNotFoundException e) {
                    // The page is chosen by the same adult flag sent in the guest extras. Because
                    // it starts with startActivity, the caller's onActivityResult gets nothing for
                    // the request code.
                    Intent download = new Intent(Intent.ACTION_VIEW);
                    if (DmmSdkCore.getSettings().isAdult()) {
                        download.setData(Uri.parse(Constants.URL_GAME_STORE_ADULT));
                    } else {
                        download.setData(Uri.parse(Constants.URL_GAME_STORE_GENERAL));
                    }
                    activity.startActivity(download);
                }
            }
        });
    }
}
