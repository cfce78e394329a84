/*
 * Reads the payload of a version-check reply. The common envelope is first decoded by
 * DmmAndroidApiResponse.loadJson, which calls loadResponseData with the raw "data" text only when
 * "event" is true. On failure none of the four fields is set, so version stays 0 and message,
 * redirect URL and current version stay null. version is an int, while current_version is kept as
 * a string.
 */
package com.galratix.asdk.core.api;

import java.io.IOException;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONHint;

import org.apache.http.HttpResponse;

public class DmmAndroidApiGetVersionResponse extends DmmAndroidApiResponse<DmmAndroidApiGetVersionRequest> {
	/**
	 * Error-code values, in the same int form that getErrorCode() reports from the envelope's
	 * "error" field.
	 */
	public static final int ERROR_EXCEPTION = 101;
	public static final int ERROR_UNDER_MAINTENANCE = 210;

	private int version;
	private String message;
	private String redirect_url;
	private String current_version;

	/**
	 * インスタンスを生成します。
	 *
	 * @param request
	 *            {@link DmmAndroidApiGetVersionRequest}
	 * @param response
	 *            {@link HttpResponse}
	 * @throws IOException
	 */
	public DmmAndroidApiGetVersionResponse(DmmAndroidApiGetVersionRequest request, HttpResponse response)
			throws IOException {
		super(request, response);
	}

	@Override
	protected void loadResponseData(String result) {
		JsonObject json;

		// result is the JSON text of the envelope's "data" member, not the whole body. A key that
		// is missing there leaves its property at the default: 0 for version, null for the
		// strings.
		json = JSON.decode(result, JsonObject.class);

		this.setVersion(json.getVersion());
		this.setMessage(json.getMessage());
		this.setRedirectUrl(json.getRedirectUrl());
		this.setCurrentVersion(json.getCurrentVersion());
	}

	/**
	 * 提供されているバージョンを取得します。
	 *
	 * @return アプリ本体のバージョン
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * 提供されているバージョンを設定します。
	 *
	 * @param version
	 *            アプリ本体のバージョン
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * メッセージを取得します。
	 *
	 * @return メッセージ
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * メッセージを設定します。
	 *
	 * @param message
	 *            メッセージ
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 遷移先のURLを取得します。
	 *
	 * @return 遷移先のURL
	 */
	public String getRedirectUrl() {
		return redirect_url;
	}

	/**
	 * 遷移先のURLを設定します。
	 *
	 * @param redirect_url
	 *            遷移先のURL
	 */
	public void setRedirectUrl(String redirect_url) {
		this.redirect_url = redirect_url;
	}

	/**
	 * 現在のバージョンを取得します。
	 *
	 * @return 現在のバージョン
	 */
	public String getCurrentVersion() {
		return current_version;
	}

	/**
	 * 現在のバージョンを設定します。
	 *
	 * @param current_version
	 *            現在のバージョン
	 */
	public void setCurrentVersion(String current_version) {
		this.current_version = current_version;
	}

	/**
	 * Holds the decoded payload. Its JSONHint names tie the snake_case JSON keys to the getter and
	 * setter pairs, which are then copied into the outer fields.
	 */
	private class JsonObject {
		private int version;
		private String message;
		private String redirect_url;
		private String current_version;

		@JSONHint(name = "version")
		public int getVersion() {
			return version;
		}

		@JSONHint(name = "version")
		public void setVersion(int version) {
			this.version = version;
		}

		@JSONHint(name = "message")
		public String getMessage() {
			return message;
		}

		@JSONHint(name = "message")
		public void setMessage(String message) {
			this.message = message;
		}

		@JSONHint(name = "redirect_url")
		public String getRedirectUrl() {
			return redirect_url;
		}

		@JSONHint(name = "redirect_url")
		public void setRedirectUrl(String redirect_url) {
			this.redirect_url = redirect_url;
		}

		@JSONHint(name = "current_version")
		public String getCurrentVersion() {
			return current_version;
		}

		@JSONHint(name = "current_version")
		public void setCurrentVersion(String current_version) {
			this.current_version = current_version;
		}
	}
}
