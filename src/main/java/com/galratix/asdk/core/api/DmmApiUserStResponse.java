/*
 * Reads the "st" string from the result map of a successful User.St reply; on failure st stays
 * null.
 */
package com.galratix.asdk.core.api;

import java.io.IOException;

import org.apache.http.HttpResponse;

public class DmmApiUserStResponse extends DmmApiResponse<DmmApiUserStRequest> {
	private String st;

	public DmmApiUserStResponse(DmmApiUserStRequest request, HttpResponse response) throws IOException {
		super(request, response);
	}

	@Override
	protected void loadJson(String json) {
		super.loadJson(json);

		// Checked after super.loadJson, because getResult is only filled in by the parent.
		if (isSuccess()) {
			this.st = (String) this.getResult().get("st");
		}
	}

	/**
	 * このAPI(User.St)へのレスポンス中にあった st の値を返します。
	 *
	 * @return stの値
	 */
	public String getSt() {
		return this.st;
	}
}
