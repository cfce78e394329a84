/*
 * Holds the parameters and listeners for one login call. connection() wraps them in a
 * DmmApiRequest named Auth.LoginSmartPhone and adds it to the queue from DmmRequestHolder. Results
 * go to listener and transport errors go to errorListener. Unlike ApiConnection, it checks no
 * required parameters before sending.
 */
package com.galratix.asdk.core.sandbox.login;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

/**
 * ログインAPI(Auth.LoginSmartPhone)用クラス.
 *
 * @param <T>
 *            レスポンスクラス.
 */
public class LoginConnection<T> {

    /** API通信のメッセージ */
    public static final String API_VAL_MESSAGE = "Auth.LoginSmartPhone";

    private final Context context;
    private final Map<String, String> params;
    private final Class<T> responseClass;
    private final DmmListener<T> listener;
    private final Response.ErrorListener errorListener;

    /**
     * @param context
     *            Context
     * @param params
     *            ログイン用パラメータ
     * @param responseClass
     *            レスポンスクラス
     * @param listener
     *            結果のリスナー
     * @param errorListener
     *            通信エラーのリスナー
     */
    public LoginConnection(Context context, Map<String, String> params, Class<T> responseClass,
                           DmmListener<T> listener, Response.ErrorListener errorListener) {
        this.context = context;
        this.params = params;
        this.responseClass = responseClass;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /**
     * ログインAPIのリクエストをキューに追加する.
     */
    public void connection() {
        // Each call queues a new request, so calling it twice sends the login twice.
        DmmRequestHolder.newRequestQueue(context).add(
                new DmmApiRequest<T>(API_VAL_MESSAGE, params, responseClass, listener, errorListener));
    }
}
