/*
 * Keeps one lazily created Volley RequestQueue in a static field, so after the first call every
 * caller of newRequestQueue shares that same queue.
 */
package com.galratix.asdk.core.sandbox.login;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Volleyリクエストキュー
 */
public final class DmmRequestHolder {

    /** RequestQueueインスタンス */
    private static RequestQueue S_REQUEST_QUEUE;

    /**
     * private constructor.
     */
    private DmmRequestHolder() {
        // インスタンス化させない.
    }

    /**
     * RequestQueue取得.
     *
     * @param context
     *            Context
     * @return RequestQueue
     */
    public static RequestQueue newRequestQueue(final Context context) {
        // Only the first call's context builds the queue; later calls return the stored queue and
        // leave their context unused.
        if (S_REQUEST_QUEUE == null) {
            S_REQUEST_QUEUE = Volley.newRequestQueue(context);
        }
        return S_REQUEST_QUEUE;
    }
}
