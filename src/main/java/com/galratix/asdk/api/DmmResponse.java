/*
 * Parses one HTTP reply into a typed result. The constructor reads the status and the full body,
 * keeps the body as the error message when the status is not 2xx, and passes it to the subclass's
 * loadJson. isSuccess treats any 2xx status as success; for example, 204 / 100 = 2.
 */
package com.galratix.asdk.api;

import android.app.Activity;
import android.content.Context;

import com.galratix.asdk.core.Log;
import com.galratix.asdk.core.util.AppStoreUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public abstract class DmmResponse<T extends DmmRequest<?>> {

	private int responseCode;
	private DmmApi api;
	private Context mContext;
	private T sourceRequest;
	private String errorMessage;

	@SuppressWarnings("unchecked")
	public DmmResponse(T sourceRequest, HttpResponse response,
			Context context) throws IOException {
		this.api = sourceRequest.getApi();
		this.sourceRequest = sourceRequest;
		responseCode = response.getStatusLine().getStatusCode();
		this.mContext = context;

		Log.d("com.galratix.asdk.api", "Response Code: " + responseCode);

		// The entity is consumed here, so subclasses get the text only through loadJson and cannot
		// read the response again.
		String body = EntityUtils.toString(response.getEntity());

		Log.d("com.galratix.asdk.api", body);

		if (!isSuccess()){
			errorMessage = body;
		}
		
		// 405: guest users have to upgrade before using this API
		if (this.mContext != null && responseCode == DmmGuest.ErrorCode.OSAPI_GUEST_UPGRADE) {
			// The context must be an Activity here or the cast fails. In this branch loadJson is
			// not called, so the subclass's parsed fields stay unset.
			AppStoreUtil.callGuestUpGrade((Activity) context);
		} else {
			loadJson(body);
		}

	}

	protected abstract void loadJson(String body);

	public boolean isSuccess() {
		return responseCode / 100 == 2;
	}

	public T getSourceRequest() {
		return sourceRequest;
	}

	DmmApi getApi() {
		return api;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	protected void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
