package com.galratix.asdk.core.api;

import android.content.Context;
import android.net.Uri;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmSdk;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * エクスプロイトIDを用いて、アクセストークンを含むユーザー情報を取得するため API のリクエストを実装しています。
 * <p>
 * また、本ライブラリに含まれるものであり、アプリケーションの開発者は利用できません。
 * </p>
 */
public final class DmmApiUserCheckRequest extends DmmApiRequest<DmmApiUserCheckResponse> {
	/**
	 * Sent as "exploit_id". It is null when the one-argument constructor is used and setExploitId
	 * is never called.
	 */
	private String exploitId;

	/**
	 * インスタンスを初期化します。
	 *
	 * @param api
	 *            {@link DmmApi}
	 */
	public DmmApiUserCheckRequest(DmmApi api) {
		super(api);
		setCommand("User.Check");
	}

	/**
	 * インスタンスを初期化します。
	 *
	 * @param api
	 *            {@link DmmApi}
	 * @param exploitId
	 *            エクスプロイトID
	 */
	public DmmApiUserCheckRequest(DmmApi api, String exploitId) {
		super(api);
		setCommand("User.Check");

		this.exploitId = exploitId;
	}

	@Override
	protected DmmApiUserCheckResponse getDmmResponse(HttpResponse response,
			Context context) throws IOException {

		return new DmmApiUserCheckResponse(this, response);
	}

	/**
	 * エクスプロイトIDを返します
	 *
	 * @return エクスプロイトID
	 */
	public String getExploitId() {
		return exploitId;
	}

	/**
	 * エクスプロイトIDを設定します
	 *
	 * @param exploitId
	 *            エクスプロイトID
	 */
	public void setExploitId(String exploitId) {
		this.exploitId = exploitId;
	}

	@Override
	protected String getJson() {
		// パラメータ `exploit_id` を追加する
		getApiParameters().put("exploit_id", exploitId);

		return super.getJson();
	}

	/**
	 * リクエストのベースとなるURIを構築して返します。
	 * <p>
	 * この実装では、 {@code DmmSdk.getSettings().getDevelopmentMode()} の戻り値に応じて
	 * {@link Constants#END_POINT_SANDBOX_CORE} あるいは {@link Constants#END_POINT} を利用します。
	 * </p>
	 */
	@Override
	protected Uri.Builder getBaseUri() {
		Uri.Builder urlBuilder;

		// Sandbox modes go to the core sandbox host, as in DmmApiConfigGetRequest. All other
		// modes, including null, use END_POINT.
		if ("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode()) || "guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
			// サンドボックス時のエンドポイントは別ですよ。
			urlBuilder = Uri.parse(Constants.END_POINT_SANDBOX_CORE).buildUpon();
		} else {
			urlBuilder = Uri.parse(Constants.END_POINT).buildUpon();
		}

		return urlBuilder;
	}
}
