/*
 * Base for store API calls. It holds the message name, parameters, response class and listeners,
 * and subclasses may list required parameter names. connection() first checks that each required
 * parameter is non-empty; if one is missing it reports code 101 to listener and sends nothing.
 * Otherwise it reads the application ID and hash key from the raw resource application_key and
 * queues a DmmApiRequest to the fixed URL. The key file is read again on every call.
 */
package com.galratix.asdk.core.store;

import android.content.Context;
import android.content.res.Resources;

import com.android.volley.Response;
import com.galratix.asdk.core.sandbox.util.DmmCommonUtil;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

/**
 * API通信用の基底クラス.
 *
 * @param <T>
 *            レスポンスクラス.
 */
public class ApiConnection<T> {

    /** APIのURL. */
    private static final String API_URL =
                "https://www.app-portal.example/service/-/json/=/method=AndroidApp";

    /** アプリケーションID+ハッシュキーのrawリソース名. */
    private static final String APPLICATION_KEY_RESOURCE = "application_key";

    private final Context context;

    private final String message;

    private final Map<String, String> params;

    private final Class<T> responseClass;

    private final DmmListener<T> listener;

    private final Response.ErrorListener errorListener;

    /** 必須パラメータ名リスト. */
    private String[] requiredParamNames = {};

    /**
     * このクラスの為のインスタンスを構築.
     * 
     * @param context
     *            の指定.
     * @param message
     *            APIメッセージ.
     * @param params
     *            のApi限定パラメータ
     * @param responseClass
     *            のクラスの指定.
     * @param listener
     *            の指定.
     */
    public ApiConnection(Context context, String message, Map<String, String> params,
            Class<T> responseClass, DmmListener<T> listener) {
        // Builds the connection without a transport error listener.
        this(context, message, params, responseClass, listener, null);
    }

    /**
     * このクラスの為のインスタンスを構築.
     * 
     * @param context
     *            の指定.
     * @param message
     *            APIメッセージ.
     * @param params
     *            のApi限定パラメータ
     * @param responseClass
     *            のクラスの指定.
     * @param listener
     *            の指定.
     * @param errorListener
     *            の指定.
     */
    public ApiConnection(Context context, String message, Map<String, String> params,
            Class<T> responseClass, DmmListener<T> listener,
            Response.ErrorListener errorListener) {
        this.context = context;
        this.message = message;
        this.params = params;
        this.responseClass = responseClass;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /**
     * 必須パラメータ名リストを設定.
     * 
     * @param requiredParamNames
     *            必須パラメータ名リスト.
     */
    protected void setRequiredParamNames(String[] requiredParamNames) {
        // The array is stored as given. It must be set before connection(), and the default empty
        // array means no check is made.
        this.requiredParamNames = requiredParamNames;
    }

    /**
     * APIリクエストをキューに追加する.
     * 必須パラメータが不足している場合はリクエストせずエラーを返す.
     */
    public void connection() {
        // The check stops at the first missing name. A null value counts as missing, since isEmpty
        // treats null as empty. For example, with required names id and token and id set to "",
        // the listener gets one error with code 101 and no request is queued.
        for (String name : requiredParamNames) {
            if (DmmCommonUtil.isEmpty(params.get(name))) {
                // Reported through listener rather than errorListener, so a missing parameter
                // arrives the same way as an API error.
                listener.onErrorResponse(new DmmApiError(DmmApiError.ERROR_REQUIRED_PARAMS));
                return;
            }
        }

        // Read only after the parameter check has passed, so an incomplete call never touches the
        // resource.
        ApplicationKey applicationKey = getApplicationKey();
        DmmRequestHolder.newRequestQueue(context).add(new DmmApiRequest<T>(API_URL, message, params,
                applicationKey.getApplicationId(), applicationKey.getHashKey(),
                responseClass, listener, errorListener));
    }

    /**
     * rawリソースからアプリケーションID+ハッシュキーを読み込む.
     * 
     * @return アプリケーションID+ハッシュキー.
     */
    private ApplicationKey getApplicationKey() {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the resource does not exist, and openRawResource(0) then
        // throws, which ends up in the catch below.
        int resId = res.getIdentifier(APPLICATION_KEY_RESOURCE, "raw", context.getPackageName());
        try (Reader reader = new InputStreamReader(res.openRawResource(resId), "UTF-8")) {
            return new Gson().fromJson(reader, ApplicationKey.class);
        } catch (Exception e) {
            // Any failure, such as a missing resource or unreadable JSON, is rethrown unchecked.
            // In that case connection() throws instead of calling a listener.
            throw new RuntimeException(e);
        }
    }
}
