/*
 * Sends a Volley POST to one fixed sandbox API URL, with a form body made of a message name, an
 * app id and a parameter map encoded as one JSON string. parseNetworkResponse decodes the reply
 * first as ApiResult and then, except for failed replies to other messages, a second time as the
 * caller's class. deliverResponse routes on the event flag to the DmmListener's success or error
 * callback. The message name also serves as the cache key and picks out the smartphone login call,
 * whose failures carry a URL. Cache entries get a client-side expiry that defaults to one hour.
 */
package com.galratix.asdk.core.sandbox.login;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galratix.asdk.core.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class DmmApiRequest<T> extends Request<T> {

  private static final String TAG = "com.galratix.asdk.core.sandbox.login";
  /**
   * The class Gson fills on the second decode; deliverResponse casts every T to ApiResult, so it
   * must be ApiResult or a subclass of it.
   */
  private final Class<T> responseObjectClass;
  private final DmmListener<T> listener;
  private static final String DMM_API_URL = "https://sandbox-api.example/sp/api/android/";
  private final Gson gson = new Gson();
  /**
   * Default timeout for process a API request
   */
  private static final int DEFAULT_TIMEOUT_MS = 20000;
  private Map<String, String> mParams;
  /**
   * 3600000 ms is one hour, used whenever mCacheExpiry is still zero.
   */
  protected static final int DEFAULT_CACHE_EXPIRY = 3600000;
  private String mCacheKey;
  private int mCacheExpiry;
  private Map<String, String> headers;

  public DmmApiRequest(final String message, final Map<String, String> params,
                       Class<T> responseObjectClass,
                       final DmmListener<T> listener, Response.ErrorListener errorListener) {
    super(Method.POST, DMM_API_URL, errorListener);

    this.responseObjectClass = responseObjectClass;
    // This constructor sends an empty app id; setPostParams also sets the cache key as a side
    // effect.
    this.mParams = setPostParams(message, params, "", "");

    this.listener = listener;
    // Each attempt gets a 20-second timeout, with Volley's default retry count and backoff
    // multiplier.
    setRetryPolicy(
            new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    // Volley does not write these responses to its cache unless a caller turns caching back on
    // after construction.
    setShouldCache(false);
  }

  public DmmApiRequest(final String message, final Map<String, String> params,
                       final String appId,
                       final String key,
                       Class<T> responseObjectClass,
                       final DmmListener<T> listener, Response.ErrorListener errorListener) {
    super(Method.POST, DMM_API_URL, errorListener);

    this.responseObjectClass = responseObjectClass;
    this.mParams = setPostParams(message, params, appId, key);

    this.listener = listener;
    setRetryPolicy(
            new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    setShouldCache(false);
  }

  public void setCacheKey(String cacheKey) {
    this.mCacheKey = cacheKey;
  }

  @Override
  public String getCacheKey() {
    // setPostParams always stores the message here, so Volley's own key is used only when the
    // message was null.
    return mCacheKey != null ? mCacheKey : super.getCacheKey();
  }

  public void setHeaders(Map<String, String> headers) {
    this.headers = headers;
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    // A non-null map from setHeaders replaces Volley's default headers entirely; the two are not
    // merged.
    if (headers != null)
      return headers;
    else
      return super.getHeaders();
  }

  @Override
  protected Map<String, String> getParams() {
    return this.mParams;
  }

  @Override
  @SuppressWarnings("unchecked")
  protected void deliverResponse(T response) {
    ApiResult apiResult = (ApiResult) response;
    if (apiResult.getEvent())
      listener.onResponse(response);
    else {
      DmmApiError dmmApiError;
      // This branch needs responseObjectClass to be LoginResult for that message;
      // parseNetworkResponse decoded login replies into it even when they failed, which is why the
      // URL is available here.
      if (isLoginSmartPhone()) {
        dmmApiError = new DmmApiError(apiResult.getError(),
                ((LoginResult) response).getData().getUrl());
      } else {
        dmmApiError = new DmmApiError(apiResult.getError());
      }
      listener.onErrorResponse(dmmApiError);
    }
  }

  /* (non-Javadoc)
   * @see com.android.volley.Request#parseNetworkResponse(com.android.volley.NetworkResponse)
   */
  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
    try {
      String json = new String(response.data,
              HttpHeaderParser.parseCharset(response.headers));
      Log.d(TAG, "json : " + json);
      //transform json string to get passing response.
      //If response is parsing error or json syntax error. will be turn onErrorResponse again.
      ApiResult apiResult = gson.fromJson(json, ApiResult.class);
      // Example: a reply with event false to any message other than Auth.LoginSmartPhone is
      // delivered as a bare ApiResult, while a successful reply, or any login reply, is decoded
      // again into responseObjectClass.
      if (!apiResult.getEvent() && !isLoginSmartPhone()) {
        return Response.success((T) apiResult,
                enforceClientCaching(HttpHeaderParser.parseCacheHeaders(response), response));
      } else {
        return Response.success(gson.fromJson(json, responseObjectClass),
                enforceClientCaching(HttpHeaderParser.parseCacheHeaders(response), response));
      }
    } catch (UnsupportedEncodingException e) {
      // Charset and JSON errors both become a ParseError, which goes to the Volley error listener
      // rather than to DmmListener.
      return Response.error(new ParseError(e));
    } catch (JsonSyntaxException e) {
      return Response.error(new ParseError(e));
    }
  }


  protected Cache.Entry enforceClientCaching(Cache.Entry entry, NetworkResponse response) {
    // ENSURE CACHE EXPIRY IS SET
    final Integer expires = getClientCacheExpiry();

    if (expires == null) {
      return entry;
    }

    final long now = System.currentTimeMillis();

    // Example: with the default expiry and now = 1000, softTtl and ttl both become 3601000, so the
    // entry counts as fresh for one hour.
    if (entry == null) {
      entry = new Cache.Entry();
      entry.data = response.data;
      entry.etag = response.headers.get("ETag");
      entry.softTtl = now + expires;
      entry.ttl = entry.softTtl;
      entry.serverDate = now;
      entry.responseHeaders = response.headers;
    } else {
      // An entry built from the response headers is kept as it is unless it has already expired;
      // only then is its expiry pushed forward by the client expiry.
      if (entry.isExpired()) {
        // UPDATE EXPIRY IF REQUIRED
        entry.softTtl = now + getClientCacheExpiry();
        entry.ttl = entry.softTtl;
      }
    }

    return entry;
  }

  /**
   * @param cacheExpiry Expiry time in milliseconds.
   */
  public void setCacheExpiry(int cacheExpiry) {
    mCacheExpiry = cacheExpiry;
  }

  /**
   * Returns the client defined cache expiry or Default if not set.
   */
  protected Integer getClientCacheExpiry() {
    if (mCacheExpiry == 0) {
      return DEFAULT_CACHE_EXPIRY;
    } else {
      return mCacheExpiry;
    }
  }

  public Map<String, String> setPostParams(final String message, final Map<String, String> params,
                                           String appId, String key) {
    Map<String, String> requestParams = new HashMap<String, String>();
    setCacheKey(message);
    requestParams.put("message", message);
    requestParams.put("appid", appId);
    // The whole parameter map travels as one JSON string in a single form field.
    requestParams.put("params", DmmApiParams.getJson(params));
    return requestParams;
  }

  private Boolean isLoginSmartPhone() {
    // A null message makes this comparison throw a NullPointerException.
    return mParams.get("message").equals("Auth.LoginSmartPhone");
  }


}
