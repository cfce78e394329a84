package com.galratix.asdk.core.store;

/**
 * APIエラー情報.
 */
public class DmmApiError extends com.galratix.asdk.core.sandbox.login.DmmApiError {

    /**
     * @param errorCode
     *            エラーコード.
     */
    public DmmApiError(int errorCode) {
        super(errorCode);
    }

    /**
     * @param errorCode
     *            エラーコード.
     * @param errorUrl
     *            エラー時に開くURL.
     */
    public DmmApiError(int errorCode, String errorUrl) {
        super(errorCode, errorUrl);
    }
}
