package com.galratix.asdk.core.api;

import com.galratix.asdk.core.DmmSdkCore;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpResponse;

/**
 * {@link DmmApiUserCheckRequest} が受け入れるレスポンスを実装しています。
 * <p>
 * エクスプロイトIDを用いて、アクセストークンを含むユーザー情報を取得するため API です。
 * また、本ライブラリに含まれるものであり、アプリケーションの開発者は利用できません。
 * </p>
 */
public final class DmmApiUserCheckResponse extends
		DmmApiResponse<DmmApiUserCheckRequest> {

	/** エクスプロイトIDが不正 */
	public static final int ERROR_EXPLOIT_ID = 300;
	/** ユーザー未登録 */
	public static final int ERROR_NO_USER_UNREGISTERED = 2000;
	/** ユーザーがブラックリストに登録されている */
	public static final int ERROR_NO_USER_BLACK = 2001;
	/** ユーザー退会済み */
	public static final int ERROR_NO_USER_WITHDRAWED = 2002;

	private String userId;
	private String token;
	private String tokenSecret;
	private String st;

	/**
	 * インスタンスの初期化を行います。
	 *
	 * @param request
	 *            HTTPリクエスト
	 * @param response
	 *            HTTPレスポンス
	 * @throws IOException
	 *             何らかのIOに関わる例外
	 */
	public DmmApiUserCheckResponse(DmmApiUserCheckRequest request,
			HttpResponse response) throws IOException {
		super(request, response);
	}

	@Override
	protected void loadJson(String json) {
		super.loadJson(json);

		// These fields are filled only on success, and on failure they stay null.
		if (isSuccess()) {
			// Each value is cast to String, so a non-string JSON value here throws
			// ClassCastException.
			this.userId = (String) this.getResult().get("user_id");
			this.token = (String) this.getResult().get("oauth_token");
			this.tokenSecret = (String) this.getResult()
					.get("oauth_token_secret");

			// "st" はオプショナル・パラメータ
			this.st = (String) this.getResult().get("st");
			// The update time in global settings is recorded only for a non-empty st. A null or ""
			// value leaves the previous time in place.
			if (this.st != null && !this.st.isEmpty()) {
				// "st" が存在する場合にのみ設定が更新されます。
				DmmSdkCore.getSettings().setStUpdateTime(new Date());
			}
		}
	}

	/**
	 * このAPI(User.Check)へのレスポンス中にあった oauth_token_secret の値を返します。
	 *
	 * @return oauth_token_secretの値
	 */
	public String getTokenSecret() {
		return tokenSecret;
	}

	/**
	 * このAPI(User.Check)へのレスポンス中にあった oauth_token の値を返します。
	 *
	 * @return oauth_tokenの値
	 */
	public String getToken() {
		return token;
	}

	/**
	 * このAPI(User.Check)へのレスポンス中にあった user_id の値を返します。
	 *
	 * @return user_idの値
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * このAPI(User.Check)へのレスポンス中にあった st の値を返します。
	 *
	 * @return st の値
	 */
	public String getSt() {
		return st;
	}
}
