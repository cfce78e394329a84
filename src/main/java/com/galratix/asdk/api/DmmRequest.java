/*
 * Base for one signed call to the social API. A subclass supplies the endpoint path and turns the
 * HTTP reply into a typed DmmResponse. execute builds the URL from the configured scheme, host and
 * path, then adds the subclass path from buildEndpoint. It places parameters in the query string
 * for GET and DELETE, or in a JSON body when the request carries an entity, and lets
 * prepareRequest adjust the request. The DmmApi then signs it and sends it with its client, and
 * getDmmResponse parses the reply. executeAsync runs the same path on a background task and
 * reports to a DmmRequestEventListener.
 */
package com.galratix.asdk.api;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.Log;
import com.galratix.asdk.core.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

public abstract class DmmRequest<T extends DmmResponse<?>> {

	private String method = "GET";
	/**
	 * Shared map of request arguments; it becomes either the query string or the JSON body,
	 * depending on the method.
	 */
	private Map<String, Object> parameters = new HashMap<String, Object>();
	private JSON jsonEncoder;
	private DmmApi api;

	public DmmRequest(DmmApi api) {
		jsonEncoder = new JSON();
		// Null-valued parameters are left out of the JSON body, in the same way that execute skips
		// them in the query string.
		jsonEncoder.setSuppressNull(true);
		this.api = api;
	}

	protected abstract void buildEndpoint(Uri.Builder builder);

	protected Uri.Builder getBaseUri() {
		Uri.Builder builder = new Uri.Builder();

		builder.scheme(DmmSdkCore.getSocialApiEndpoints().getScheme());
		builder.authority(DmmSdkCore.getSocialApiEndpoints().getHost());
		builder.path(DmmSdkCore.getSocialApiEndpoints().getEndpoint());

		return builder;
	}

	protected String getJson() {
		return getJsonEncoder().format(parameters);
	}

	protected abstract T getDmmResponse(HttpResponse httpResponse,
			Context context) throws IOException;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		if (method == null)
			throw new InvalidParameterException();

		this.method = method;
	}

	DmmApi getApi() {
		return api;
	}

	protected Map<String, Object> getParameters() {
		return parameters;
	}

	protected JSON getJsonEncoder() {
		return jsonEncoder;
	}

	protected void prepareRequest(HttpRequest request) {

	}

	public T execute() throws IOException {
		return execute(null);
	}
	

    public T execute(Context context) throws IOException {
		Uri.Builder builder = getBaseUri();
		buildEndpoint(builder);
		
		// The check ignores case, so "get" or "Delete" also use the query string; any other method
		// takes no query parameters from the map.
		boolean requiresQuerystring = method.equalsIgnoreCase("get")
				|| method.equalsIgnoreCase("delete");

		if (requiresQuerystring) {
			// Add params onto querystring
			for (Map.Entry<String, Object> item : parameters.entrySet()) {
				if (item.getValue() == null)
					continue;

				// An empty list adds nothing, while any other Iterable is joined with commas even
				// when it is empty. For example, a list [1, 2] under the key "pid" becomes pid
				// with the value "1,2".
				if (item.getValue() instanceof List<?>) {
					if (((List<?>) item.getValue()).size() > 0) {
						builder.appendQueryParameter(item.getKey(),
								Util.join((Iterable<?>) item.getValue(), ","));
					}
				} else if (item.getValue() instanceof Iterable<?>) {
					builder.appendQueryParameter(item.getKey(),
							Util.join((Iterable<?>) item.getValue(), ","));
				} else {
					builder.appendQueryParameter(item.getKey(), item.getValue()
							.toString());
				}
			}
		}

		String url = builder.build().toString();

		Log.d("com.galratix.asdk.api", method + ":" + url);

		HttpRequestBase httpRequest = api.newHttpRequest(method, url);

		this.prepareRequest(httpRequest);

		// The JSON body is attached only when the api returns an entity-enclosing request, and
		// only after prepareRequest has run.
		if (httpRequest instanceof HttpEntityEnclosingRequestBase) {
			preparePostOrPutRequest((HttpEntityEnclosingRequestBase) httpRequest);
		}

		// Signing comes after the hook and the body so that it sees the request in its final form.
		signRequest(httpRequest);

		for (Header header : httpRequest.getAllHeaders()) {
			Log.d("com.galratix.asdk.api", " " + header.getName() + " -> " + header.getValue());
		}

		HttpResponse httpResponse = api.getHttpClient().execute(httpRequest);

		return getDmmResponse(httpResponse, context);
	}

	protected void preparePostOrPutRequest(
			HttpEntityEnclosingRequestBase httpRequest)
			throws UnsupportedEncodingException {
		String json = getJson();

		Log.d("com.galratix.asdk.api", json);

		// UTF8 is the Java charset alias for UTF-8.
		StringEntity entity = new StringEntity(json, "UTF8");
		entity.setContentType("application/json");

		httpRequest.setEntity(entity);
	}

	protected void signRequest(HttpRequestBase request) {
		api.signRequest(request);
	}

	public void executeAsync(DmmRequestEventListener<T> listener,
			final Context context) {

		final DmmRequestEventListener<T> callback = listener;

		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {

			public void run() {
				new AsyncTask<Void, Void, T>() {

					protected void onCancelled() {
						super.onCancelled();
					};
					
					protected void onPostExecute(T result) {
						callback.onComplete(result);
					};

					protected void onPreExecute() {
						super.onPreExecute();
					};

					protected void onProgressUpdate(Void... values) {
						super.onProgressUpdate(values);
					};

					// Runs on the background thread, so onSuccess, onError and onException are
					// called there; onPostExecute then calls onComplete on the main thread. If
					// onException returns true, the task yields null and onComplete receives null.
					// If it returns false, the exception is rethrown wrapped in a
					// RuntimeException.
					@Override
					protected T doInBackground(Void... params) {
						try {
							T result = DmmRequest.this.execute(context);
							if (result.isSuccess()) {
								callback.onSuccess(result);
							} else {
								callback.onError(result);
							}
							return result;
						} catch (Exception e) {
							if (!callback.onException(e))
								throw new RuntimeException(e);
						}
						return null;
					}
				}.execute();
			}
		});
	}
}
