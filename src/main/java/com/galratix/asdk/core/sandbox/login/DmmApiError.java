/*
 * Error code with an optional URL. getErrorMessage maps the three known codes to fixed messages
 * and any other code to a generic message that includes the code; for example, 999 gives the
 * generic message ending in 999. The URL is never null.
 */
package com.galratix.asdk.core.sandbox.login;

/**
 * APIエラー情報.
 */
public class DmmApiError {

    /** 必須パラメータ不足エラー */
    public static final int ERROR_REQUIRED_PARAMS = 101;

    /** ログインID・パスワード不一致エラー */
    public static final int ERROR_LOGIN_FAILED = 201;

    /** 限定年齢エラー */
    public static final int ERROR_AGE_LIMIT = 510;

    /** エラーコード */
    private final int errorCode;

    /** エラー時に開くURL */
    private final String errorUrl;

    /**
     * @param errorCode
     *            エラーコード
     */
    public DmmApiError(int errorCode) {
        this(errorCode, "");
    }

    /**
     * @param errorCode
     *            エラーコード
     * @param errorUrl
     *            エラー時に開くURL
     */
    public DmmApiError(int errorCode, String errorUrl) {
        this.errorCode = errorCode;
        // Null becomes an empty string, so callers can test emptiness without a null check.
        this.errorUrl = errorUrl != null ? errorUrl : "";
    }

    /**
     * @return エラーコード
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return エラーコードに応じたメッセージ
     */
    public String getErrorMessage() {
        switch (errorCode) {
            case ERROR_REQUIRED_PARAMS:
                return "必須パラメータが不足しています。";
            case ERROR_LOGIN_FAILED:
                return "ログインIDまたはパスワードが正しくありません。";
            case ERROR_AGE_LIMIT:
                return "年齢制限のため、ご利用いただけません。";
            default:
                // Covers every code other than 101, 201 and 510.
                return "エラーが発生しました。(エラーコード: " + errorCode + ")";
        }
    }

    /**
     * @return エラー時に開くURL(無い場合は空文字)
     */
    public String getErrorUrl() {
        return errorUrl;
    }
}
