package com.galratix.asdk.core.store;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

/**
 * GetHomeInfo API用クラス.
 * 
 * @param <T>
 *            レスポンスクラス.
 */
public class GetHomeInfoConnection<T> extends ApiConnection<T> {
    /** API通信のメッセージ.(特定のAPIのみ固有) **/
    public static final String API_VAL_MESSAGE = 
                "Smartphone_Api_AppStore.GetHomeInfo";
    /**
     * hashにセットされるメッセージのキー
     * アプリID、メッセージのセットに必須。(共通).
     */
    public static final String API_KEY_MESSAGE = "message";

    /**
     * 起動元がアダルトか否か.
     */
    public static final String API_KEY_IS_ADULT = "is_adult";

    /**
     * アダルトでTRUEを指す値.
     */
    public static final String ISADULT_TRUE = "1";

    /**
     * アダルトでFalseを指す値.
     */
    public static final String ISADULT_FALSE = "0";

    /**
     * 必須パラメータ名リスト.
     */
    private static final String[] REQUERYED_PARAM_NAMES = { API_KEY_IS_ADULT };

    /**
     * このクラスの為のインスタンスを構築.
     * 
     * @param context
     *            の指定.
     * @param params
     *            のApi限定パラメータ
     * @param responseClass
     *            のクラスの指定.
     * @param listener
     *            の指定.
     */
    public GetHomeInfoConnection(Context context, Map<String, String> params,
            final Class<T> responseClass, final DmmListener<T> listener) {
        // The API message is fixed here. Callers pass only the API-specific params, such as
        // is_adult.
        super(context, API_VAL_MESSAGE, params, responseClass, listener);
        // Both constructors register the same list, so is_adult is required whichever constructor
        // is used.
        setRequiredParamNames(REQUERYED_PARAM_NAMES);
    }

    /**
     * このクラスの為のインスタンスを構築.
     * 
     * @param context
     *            の指定.
     * @param params
     *            のApi限定パラメータ
     * @param responseClass
     *            のクラスの指定.
     * @param listener
     *            の指定.
     * @param errorListener
     *            の指定.
     */
    public GetHomeInfoConnection(Context context, Map<String, String> params,
            final Class<T> responseClass, final DmmListener<T> listener,
            final Response.ErrorListener errorListener) {
        // Same message and required names as the other constructor, with an added errorListener.
        super(context, API_VAL_MESSAGE, params, responseClass, listener,
                errorListener);
        setRequiredParamNames(REQUERYED_PARAM_NAMES);
    }

}
