/*
 * DMM ゲーム認証ライブラリ (jp.co.dmm.lib.game.auth.DmmActivity) のスタンドイン。
 * システムプロパティ dmm.auth.account ("id:secret") がサインイン中のアカウントを表し、
 * 無ければサインアウト状態として認証失敗を返す。
 */
package jp.co.dmm.lib.game.auth;

import android.app.Activity;

public abstract class DmmActivity extends Activity {

    /** 認証ステータス: サインアウト */
    public static final int AUTH_STATUS_SIGNED_OUT = 0;
    /** 認証ステータス: サインイン中 */
    public static final int AUTH_STATUS_SIGNED_IN = 1;

    /** エラー: サインインしているアカウントが無い */
    public static final String ERROR_NOT_SIGNED_IN = "NOT_SIGNED_IN";

    private static final String ACCOUNT_PROPERTY = "dmm.auth.account";

    /**
     * DMM 認証を行い、onDmmAuthSuccess / onDmmAuthFailed で結果を返す。
     */
    public void authToDmm() {
        String[] account = getAccount();
        if (account != null) {
            onDmmAuthSuccess(account[0], account[1]);
        } else {
            onDmmAuthFailed(ERROR_NOT_SIGNED_IN);
        }
    }

    /**
     * 自動ログインを行い、onDmmAutoAuthSuccess / onDmmAutoAuthFailed で結果を返す。
     *
     * @param cookie 認証 Cookie (スタンドインでは使わない)
     */
    public void isAutoLogin(String cookie) {
        String[] account = getAccount();
        if (account != null) {
            onDmmAutoAuthSuccess(account[0], account[1]);
        } else {
            onDmmAutoAuthFailed(ERROR_NOT_SIGNED_IN);
        }
    }

    /**
     * @return AUTH_STATUS_SIGNED_IN または AUTH_STATUS_SIGNED_OUT
     */
    public int getAuthStatus() {
        return getAccount() != null ? AUTH_STATUS_SIGNED_IN : AUTH_STATUS_SIGNED_OUT;
    }

    public abstract void onDmmAuthSuccess(String id, String secret);

    public abstract void onDmmAuthFailed(String errcode);

    public abstract void onDmmAutoAuthSuccess(String id, String secret);

    public abstract void onDmmAutoAuthFailed(String errcode);

    /**
     * @return サインイン中のアカウントの {id, secret}、サインアウトなら null
     */
    private static String[] getAccount() {
        String account = System.getProperty(ACCOUNT_PROPERTY);
        if (account == null) {
            return null;
        }
        return account.split(":", 2);
    }
}
