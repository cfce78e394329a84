/*
 * Sends one POST call to the API through Volley and turns its JSON reply into a typed result. The
 * constructor builds the form fields with setPostParams and keys the cache by the API message.
 * Volley then calls parseNetworkResponse and hands its result to deliverResponse. Parsing reads
 * the event flag first, so a failed call reaches deliverResponse as a bare ApiResult, which is
 * mapped to a DmmApiError for the listener. Calls whose message is Auth.LoginSmartPhone are always
 * parsed into the full response class, so the error path can read their URL.
 */
package com.galratix.asdk.core.store;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galratix.asdk.core.sandbox.login.DmmApiParams;
import com.galratix.asdk.core.sandbox.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;

/**
 * APIを発行するためのVolley Request拡張クラス.
 * 
 * @param <T>
 *            APIのレスポンス.
 */
public class DmmApiRequest<T> extends Request<T> {

    /**
     * クライアントキャッシュ有効時間の既定値(ms).
     */
    protected static final int DEFAULT_CACHE_EXPIRY = 1000 * 60 * 60;

    /** リクエストタイムアウト{mSec]. **/
    private static final int DEFAULT_TIMEOUT_MS = 20000;

    /**
     * One instance serves both JSON passes in parseNetworkResponse.
     */
    private final Gson gson = new Gson();

    /**
     * Must be ApiResult or a subtype: deliverResponse casts every result to ApiResult, and for
     * Auth.LoginSmartPhone also to LoginResult.
     */
    private final Class<T> responseObjectClass;

    /**
     * Receives both successful results and API-level errors (event flag off). Transport and parse
     * failures go instead to the errorListener given to the constructor.
     */
    private final DmmListener<T> listener;

    /**
     * Null until setHeaders is called; while it is null, getHeaders falls back to Volley's
     * default.
     */
    private Map<String, String> headers;

    /**
     * Built once in the constructor; its message entry also decides isLoginSmartPhone.
     */
    private Map<String, String> mParams;

    /**
     * Set to the API message by setPostParams, so calls with the same message share one cache key
     * whatever their params.
     */
    private String mCacheKey;

    /**
     * 0 means unset, which getClientCacheExpiry turns into the one-hour default.
     */
    private int mCacheExpiry;

    /**
     * APIを発行するためのHttpRequestの拡張クラス.
     * 
     * @param url
     *            URL.
     * @param message
     *            API message.
     * @param params
     *            params.
     * @param appId
     *            ApplicationId.
     * @param hashKey
     *            ハッシュキー.
     * @param responseObjectClass
     *            APIのレスポンス.
     * @param listener
     *            Listener.
     * @param errorListener
     *            error Listener.
     */
    public DmmApiRequest(String url, String message, Map<String, String> params,
            String appId, String hashKey, Class<T> responseObjectClass,
            DmmListener<T> listener, Response.ErrorListener errorListener) {

        // Always POST. The lines below give a 20 s timeout with one retry and turn caching off, so
        // the caching branch of parseNetworkResponse runs only if a caller later calls
        // setShouldCache(true).
        super(Method.POST, url, errorListener);
        this.responseObjectClass = responseObjectClass;
        // mParams has to be assigned here because isLoginSmartPhone reads it; setPostParams also
        // sets mCacheKey as a side effect.
        this.mParams = this.setPostParams(message, params, appId, hashKey);
        this.listener = listener;
        // 接続タイムアウト
        this.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                1,
                1.0f));
        // クライアントではキャッシュを保持しない
        setShouldCache(false);
    }

    /**
     * キャッシュキー(所謂URL)をセットする.
     * 
     * @param key
     *            キャッシュキー.
     */
    public void setCacheKey(String key) {
        this.mCacheKey = key;
    }

    /**
     * キャッシュキーを取得する.
     * 
     * @return キャッシュキー.
     */
    @Override
    public String getCacheKey() {
        // Falls back to Volley's default key, the URL, only when no key was set.
        return mCacheKey != null ? mCacheKey : super.getCacheKey();
    }

    /**
     * HTTPヘッダを送る場合は、セット.
     * 
     * @param headers
     *            ヘッダ情報(ヘッダ名、値)の組み合わせ.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * ヘッダを取得する.
     * 
     * @return ヘッダ.
     * @throws AuthFailureError
     *             HTTPAuth失敗例外.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    /**
     * APIにPOST送信するリクエストパラメータを取得する.
     * 
     * @return リクエストパラメータ.
     */
    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map into the POST body.
        return mParams;
    }

    /**
     * APIレスポンスの配信(Eventに応じてinterface Listenerをコール).
     * 
     * @param response
     *            APIレスポンス.
     */
    @Override
    protected void deliverResponse(T response) {
        // Works because parseNetworkResponse yields either an instance of responseObjectClass or a
        // bare ApiResult; a response class that is not an ApiResult would throw here.
        ApiResult apiResult = (ApiResult) response;

        if (apiResult.getEvent()) {
            // Eventパラメータが1の場合、呼び出し元に返して終了.
            listener.onResponse(response);
        } else {
            // Eventパラメータが0の場合、エラーコードを判定.
            int apiErrorCode = 0;
            // Numeric codes pass through unchanged, so "205" gives 205; only non-numeric or null
            // codes reach the catch.
            try {
                // エラーコードを数値に変換.
                apiErrorCode = Integer.parseInt(apiResult.getError());
            } catch (NumberFormatException e) {

                // 一部エラーコードが独自文字列のため、正しい値に変換.
                if ("E210009".equals(apiResult.getError())) {
                    apiErrorCode = DmmApiError.ERROR_AGE_LIMIT; // 限定年齢エラー.
                } else {
                    // Any other non-numeric code, including a null one, becomes 100; for example
                    // "ABC" gives 100.
                    apiErrorCode = 100; // その他の不明エラー.
                }
            }

            DmmApiError dmmApiError;
            // For this call parseNetworkResponse parsed the full response class even with the
            // event flag off, so the cast to LoginResult below holds.
            if (this.isLoginSmartPhone()) {
                // LoginSmartPhoneの場合、メインに戻す用urlを含んだエラーを作成する
                dmmApiError = new DmmApiError(apiErrorCode,
                        ((LoginResult) response).getData().getUrl());
            } else {
                // ApplicationException
                dmmApiError = new DmmApiError(apiErrorCode);
            }
            // Failed calls never reach onResponse; they arrive through this extra DmmListener
            // callback.
            listener.onErrorResponse(dmmApiError);
        }
    }

    /**
     * HTTPリクエスト成功時のネットワークレスポンスをパースする.
     * 
     * @param response
     *            HTTPレスポンス.
     * @return レスポンスパース結果.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        try {
            // Decodes with the charset from the Content-Type header, which Volley defaults to
            // ISO-8859-1 when it is absent.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Eventパラメータが確認用のオブジェクトを生成
            ApiResult apiResult = gson.fromJson(json, ApiResult.class);

            Cache.Entry cacheEntry = null;
            // The first pass only reads the event flag. For Auth.LoginSmartPhone the full parse
            // runs even when the flag is off, so deliverResponse can pull the return URL.
            if (apiResult.getEvent() || this.isLoginSmartPhone()) {
                // Event値が1の時、もしくはLogin
                // SmartphoneのAPI通信結果の場合に正常処理を行う
                // キャッシュの設定
                if (shouldCache()) {
                    // Reached only after setShouldCache(true), since the constructor turns caching
                    // off.
                    cacheEntry = enforceClientCaching(
                            HttpHeaderParser.parseCacheHeaders(response),
                            response);
                }

                // A second pass over the same string builds the caller's type. In the else branch
                // the already parsed ApiResult is handed on as T with a null cache entry, so
                // failed calls are never cached.
                return Response.<T> success(gson.fromJson(json,
                        this.responseObjectClass), cacheEntry);
            } else {
                // Event値が0の時の処理
                return Response.<T> success((T) apiResult, cacheEntry);
            }

        } catch (UnsupportedEncodingException e) {
            // Both parse failures go to Volley's error listener, not to DmmListener.
            return Response.<T> error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.<T> error(new ParseError(e));
        }
    }

    protected Cache.Entry enforceClientCaching(Cache.Entry entry,
            NetworkResponse response) {
        // Leaves the server's entry as it is when it is still fresh or the client expiry is not
        // positive. getClientCacheExpiry never returns null and maps 0 to the default, so only
        // negative values skip the rewrite this way.
        if (entry.isExpired() == false
                || getClientCacheExpiry() == null
                || getClientCacheExpiry() <= 0) {
            return entry;
        }
        long now = System.currentTimeMillis();
        // With the default of 3,600,000 ms, a reply at time t gets Expires t plus one hour.
        final long expireTime = now + getClientCacheExpiry();
        // Volley prefers Cache-Control max-age over Expires, so the header is removed to let the
        // new Expires take effect.
        response.headers.remove("Cache-Control");
        response.headers.put("Date", DateUtils.formatDate(new Date(now)));
        response.headers.put("Expires",
                DateUtils.formatDate(new Date(expireTime)));
        // Reparsing the edited headers gives an entry whose expiry comes from the client clock
        // above.
        return HttpHeaderParser.parseCacheHeaders(response);
    }

    /**
     * Passing 0 restores the one-hour default.
     */
    public void setCacheExpiry(int cacheExpiry) {
        this.mCacheExpiry = cacheExpiry;
    }

    /**
     * クライアントキャッシュ有効期限設定を返す.
     * 
     * @return 有効期限.
     */
    protected Integer getClientCacheExpiry() {
        // 1000 * 60 * 60 = 3,600,000 ms, one hour.
        if (mCacheExpiry == 0) {
            return DEFAULT_CACHE_EXPIRY;
        }
        return mCacheExpiry;
    }

    /**
     * POSTのパラメータを設定.
     * 
     * @param message
     *            APIメッセージ.
     * @param params
     *            送信パラメータマップ.
     * @param appId
     *            アプリケーションID.
     * @param hashKey
     *            ハッシュキー.
     * @return 送信パラメータセット済みマップ.
     */
    public Map<String, String> setPostParams(String message,
            Map<String, String> params, String appId, String hashKey) {
        Map<String, String> postParams = new HashMap<String, String>();

        // The message, not the URL, becomes the cache key.
        this.setCacheKey(message);

        // メッセージとアプリIDを追加
        postParams.put("message", message);
        postParams.put("appid", appId);

        // パラメータ文字列を生成
        String paramsJsonStr = DmmApiParams.getJson(params);
        // The params map is sent as a single JSON string under "params".
        postParams.put("params", paramsJsonStr);

        // ハッシュ文字列を生成
        String identityStr = DmmApiParams.getHash(paramsJsonStr, hashKey);
        // The authkey is derived from the exact params string sent above and from hashKey; hashKey
        // itself is not put into the POST fields.
        postParams.put("authkey", identityStr);

        return postParams;
    }

    /**
     * 対象のAPI通信がLoginSmartPhoneのものか検査する.
     * 
     * @return True:対象 False: それ以外.
     */
    private Boolean isLoginSmartPhone() {
        // Reads the message stored in mParams, so it gives the same answer at parse time and at
        // delivery time.
        return this.mParams.get("message")
                .equals("Auth.LoginSmartPhone");
    }
}
