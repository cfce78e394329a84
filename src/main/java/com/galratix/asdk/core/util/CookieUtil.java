/*
 * Clears or writes WebView cookies through CookieManager, and syncs each change with
 * CookieSyncManager so it is flushed to storage. The setters write the same name=value pair once
 * for each domain in CoreSetting.COOKIE_DOMAINS, over http or https.
 */
package com.galratix.asdk.core.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.galratix.asdk.core.CoreSetting;

/**
 * WebViewのCookieを操作するユーティリティです。
 * 対象のドメインはCoreSetting.COOKIE_DOMAINSです。
 */
public final class CookieUtil {

    private CookieUtil() {
    }

    /**
     * Cookieをすべて削除します。
     *
     * @param context コンテキスト
     */
    public static void resetCookie(Context context) {
        // createInstance must run before CookieSyncManager.getInstance, which otherwise throws.
        // Every method repeats it, so any of them can be called first.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Cookieを設定します。
     *
     * @param context コンテキスト
     * @param name    Cookie名
     * @param value   値
     */
    public static void setCookie(Context context, String name, String value) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        for (CharSequence domain : CoreSetting.COOKIE_DOMAINS) {
            cookieManager.setCookie("http://" + domain, name + "=" + value + "; domain=" + domain);
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * secure属性付きのCookieを設定します。
     *
     * @param context コンテキスト
     * @param name    Cookie名
     * @param value   値
     */
    public static void setCookieSecure(Context context, String name, String value) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        for (CharSequence domain : CoreSetting.COOKIE_DOMAINS) {
            // The https URL plus the secure attribute mean WebView sends this cookie only over
            // HTTPS.
            cookieManager.setCookie("https://" + domain, name + "=" + value + "; domain=" + domain + "; secure");
        }
        CookieSyncManager.getInstance().sync();
    }
}
