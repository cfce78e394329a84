/*
 * Builds the version-check call that goes through the form-post path of DmmAndroidApiRequest. The
 * constructor sets the message name. getParams turns the application ID into a JSON text with the
 * single key app_id, and the base class both sends and signs that text. getDmmResponse wraps the
 * HTTP reply in a DmmAndroidApiGetVersionResponse. setAppId must be called before the request is
 * sent, because getParams reads the field only at that point.
 */
package com.galratix.asdk.core.api;

import android.content.Context;

import com.galratix.asdk.api.DmmApi;

import java.io.IOException;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONHint;

import org.apache.http.HttpResponse;

public class DmmAndroidApiGetVersionRequest extends DmmAndroidApiRequest<DmmAndroidApiGetVersionResponse> {
	/** メッセージ名。 */
	private static final String MESSAGE_NAME = "Smartphone_Api_Version.GetVersion";

	/** アプリケーションID。 */
	private String appId;

	/**
	 * インスタンスを生成します。
	 *
	 * @param api
	 *            {@link DmmApi}
	 */
	public DmmAndroidApiGetVersionRequest(DmmApi api) {
		super(api);
		setMessage("Smartphone_Api_Version.GetVersion");
	}

	@Override
	protected DmmAndroidApiGetVersionResponse getDmmResponse(HttpResponse response, Context context) throws IOException {
		return new DmmAndroidApiGetVersionResponse(this, response);
	}

	/**
	 * アプリケーションIDを取得します。
	 *
	 * @return アプリケーションID
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * アプリケーションIDを設定します。
	 *
	 * @param appId
	 *            アプリケーションID
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	@Override
	protected String getParams() {
		// The JSONHint annotations on the inner class make JSONIC emit the key app_id rather than
		// appId.
		JsonObject request = new JsonObject();
		request.setAppId(getAppId());
		return JSON.encode(request);
	}

	/**
	 * Json情報を生成/読み込みするためのクラスです。
	 *
	 */
	private class JsonObject {
		private String appId;

		@JSONHint(name = "app_id")
		public String getAppId() {
			return appId;
		}
		@JSONHint(name = "app_id")
		public void setAppId(String appId) {
			this.appId = appId;
		}
	}
}
