package com.galratix.asdk.core.store;

import com.android.volley.Response;

/**
 * サーバーへのリクエスト結果監視用インターフェース.
 * 
 * @param <T>
 *            サーバーレスポンス.
 */
public interface DmmListener<T> extends Response.Listener<T> {

    /**
     * Called when a error occurs.
     * 
     * @param error
     *            APIエラー.
     */
    void onErrorResponse(DmmApiError error);
}
