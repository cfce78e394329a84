/*
 * Keeps one Volley RequestQueue for the process, created lazily from the first Context passed in
 * and then returned to every later caller.
 */
package com.galratix.asdk.core.store;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Volleyリクエストキュー保持用クラス.
 */
public final class DmmRequestHolder {

    private static RequestQueue S_REQUEST_QUEUE = null;

    /**
     * Empty constructor.
     */
    private DmmRequestHolder() {
    }

    /**
     * リクエストキューを生成.
     * 
     * @param context コンテキスト.
     * @return 共通のリクエストキュー.
     */
    public static RequestQueue newRequestQueue(Context context) {
        // オーバーヘッドを考慮しAPI通信を共通化。
        if (S_REQUEST_QUEUE == null) {
            // Later calls ignore their context and reuse this queue.
            S_REQUEST_QUEUE = Volley.newRequestQueue(context);
        }
        return S_REQUEST_QUEUE;
    }
}
