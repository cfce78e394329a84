/*
 * Sends the "User.St" command through the JSON-body path of DmmApiRequest. The caller sets the
 * exploit ID and the application ID with the setters before sending. getJson then copies them into
 * the shared parameter map as exploit_id and app_id and delegates the encoding to the parent. The
 * base URI follows the same sandbox switch as Config.Get, and getDmmResponse wraps the reply in
 * DmmApiUserStResponse.
 */
package com.galratix.asdk.core.api;

import android.content.Context;
import android.net.Uri;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmSdk;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * API コマンド名: <code>User.St</code>
 */
public class DmmApiUserStRequest extends DmmApiRequest<DmmApiUserStResponse> {
	private String exploitId;
	private String appId;

	public DmmApiUserStRequest(DmmApi api) {
		super(api);
		setCommand("User.St");
	}

	@Override
	protected String getJson() {
		// パラメータ `exploit_id`, `app_id` を追加する
		getApiParameters().put("exploit_id", this.exploitId);
		// put replaces any earlier entry, so calling getJson again does not duplicate keys; a null
		// ID is stored as a null value.
		getApiParameters().put("app_id", this.appId);

		return super.getJson();
	}

	@Override
	protected Uri.Builder getBaseUri() {
		Uri.Builder urlBuilder;

		// Only "sandbox" and "guest_sandbox" select END_POINT_SANDBOX_CORE; every other mode,
		// including null, uses END_POINT.
		if ("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode()) || "guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
			urlBuilder = Uri.parse(Constants.END_POINT_SANDBOX_CORE).buildUpon();
		} else {
			urlBuilder = Uri.parse(Constants.END_POINT).buildUpon();
		}

		return urlBuilder;
	}

	@Override
	protected DmmApiUserStResponse getDmmResponse(HttpResponse response, Context context) throws IOException {
		return new DmmApiUserStResponse(this, response);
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
	 * @param appId アプリケーションID
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * エクスプロイトIDを取得します。
	 *
	 * @return エクスプロイトID
	 */
	public String getExploitId() {
		return exploitId;
	}

	/**
	 * エクスプロイトIDを設定します。
	 *
	 * @param exploitId エクスプロイトID
	 */
	public void setExploitId(String exploitId) {
		this.exploitId = exploitId;
	}

}
