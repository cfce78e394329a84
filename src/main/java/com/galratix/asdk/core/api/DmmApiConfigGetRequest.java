/*
 * Sends the "Config.Get" command through the JSON-body path of DmmApiRequest and wraps the reply
 * in DmmApiConfigGetResponse. Only the base URI differs from the parent: in the "sandbox" and
 * "guest_sandbox" modes it uses END_POINT_SANDBOX_CORE rather than the parent's END_POINT_SANDBOX.
 * In every other mode it uses END_POINT.
 */
package com.galratix.asdk.core.api;

import android.content.Context;
import android.net.Uri;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmSdk;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * 利用時の設定をサーバーから取得するAPIのリクエストを実装しています。
 * <p>
 * また、本ライブラリに含まれるものであり、アプリケーションの開発者は利用できません。
 * </p>
 */
public final class DmmApiConfigGetRequest extends
		DmmApiRequest<DmmApiConfigGetResponse> {
	/**
	 * インスタンスを初期化します。
	 *
	 * @param api {@link DmmApi}
	 */
	public DmmApiConfigGetRequest(DmmApi api) {
		super(api);
		setCommand("Config.Get");
	}

	@Override
	protected DmmApiConfigGetResponse getDmmResponse(HttpResponse response, Context context)
			throws IOException {
		return new DmmApiConfigGetResponse(this, response);
	}

	/**
	 * リクエストのベースとなるURIを構築して返します。
	 * <p>
	 * 開発モードがサンドボックスの場合は {@link Constants#END_POINT_SANDBOX_CORE}、
	 * それ以外は {@link Constants#END_POINT} を利用します。
	 * </p>
	 */
	@Override
	protected Uri.Builder getBaseUri() {
		Uri.Builder urlBuilder;

		// Any other mode, including null, takes the else branch, because "sandbox".equals(null) is
		// false.
		if ("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode()) || "guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
			// サンドボックス時のエンドポイントは別ですよ。
			urlBuilder = Uri.parse(Constants.END_POINT_SANDBOX_CORE).buildUpon();
		} else {
			urlBuilder = Uri.parse(Constants.END_POINT).buildUpon();
		}

		return urlBuilder;
	}
}
