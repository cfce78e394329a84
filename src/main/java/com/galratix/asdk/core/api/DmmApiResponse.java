package com.galratix.asdk.core.api;

import com.galratix.asdk.api.DmmResponse;

import java.io.IOException;
import java.util.Map;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONHint;

import org.apache.http.HttpResponse;

/**
 * {@link DmmApiRequest}が受け入れる通常のレスポンスをモデリングした抽象クラスです。
 * <p>
 * レスポンスの実装は、形式がフィックスしているため、抽象クラスでカバーされています。
 * APIのレスポンスはJSON形式で、以下のような形で受け入れられることを想定しています。
 * </p>
 *
 * <pre class="prettyprint">
 * {
 *   &quot;code&quot;: &quot;(ok/err)&quot;
 *   &quot;result&quot;: {
 *     &quot;パラメータ名&quot;: &quot;パラメータの値&quot;
 *   }
 *   &quot;error_no&quot;: &quot;&quot;
 *   &quot;error_message&quot;: &quot;&quot;
 * }
 * </pre>
 *
 */
public abstract class DmmApiResponse<T extends DmmApiRequest<?>> extends
		DmmResponse<T> {
	/**
	 * JSONのレスポンスをデコードするためのJSONオブジェクトの実装です。
	 *
	 */
	static class JsonResponse {
		/**
		 * Fields map through their JSONHint names. A missing "error_no" leaves 0, and missing text
		 * fields leave null.
		 */
		private String code;
		private Map<String, Object> result;
		private String errorMessage;
		private int errorNo;

		/**
		 * @return APIから返却されたコード
		 */
		@JSONHint(name = "code")
		public String getCode() {
			return code;
		}

		/**
		 * @param code APIから返却されたコード
		 */
		@JSONHint(name = "code")
		public void setCode(String code) {
			this.code = code;
		}

		/**
		 * @return APIから返却された結果情報
		 */
		@JSONHint(name = "result")
		public Map<String, Object> getResult() {
			return result;
		}

		/**
		 * @param result APIから返却された結果情報
		 */
		@JSONHint(name = "result")
		public void setResult(Map<String, Object> result) {
			this.result = result;
		}

		/**
		 *  エラーナンバーを取得します
		 *
		 * @return エラーナンバー
		 */
		@JSONHint(name = "error_no")
		public int getErrorNo() {
			return this.errorNo;
		}

		/**
		 *  エラーナンバーを設定します
		 *
		 * @param error_no
		 */
		@JSONHint(name = "error_no")
		public void setErrorNo(int error_no) {
			this.errorNo = error_no;
		}

		/**
		 *  エラーメッセージを取得します
		 *
		 * @return エラーメッセージ
		 */
		@JSONHint(name = "error_message")
		public String getErrorMessage() {
			return this.errorMessage;
		}

		/**
		 *  エラーメッセージを設定します
		 *
		 * @param message
		 */
		@JSONHint(name = "error_message")
		public void setErrorMessage(String message) {
			this.errorMessage = message;
		}
	}

	private String code;
	/**
	 * Null when the body has no "result", which is why subclasses read it only after isSuccess()
	 * is true.
	 */
	private Map<String, Object> result;
	private int errorNumber;
	private String errorMessage;

	/**
	 * インスタンスを初期化します。
	 *
	 * @param request 基本となる {@link DmmApiRequest}
	 * @param response 基本となる {@link HttpResponse}
	 * @throws IOException 何らかのIOに関わる例外
	 */
	public DmmApiResponse(T request, HttpResponse response) throws IOException {
		super(request, response, null);
	}

	@Override
	protected void loadJson(String json) {
		JsonResponse response;

		// The "result" map may contain nested maps, and callers must cast those themselves.
		response = JSON.decode(json, JsonResponse.class);
		code = response.getCode();
		result = response.getResult();
		// The error number and message are copied whatever the code is, so they stay readable
		// after a failure.
		errorNumber = response.getErrorNo();
		errorMessage = response.getErrorMessage();
	}

	/**
	 * エラーメッセージを取得します。
	 * <p>
	 * APIリクエストに際して、返るエラーメッセージが存在する場合は、その値が返されます。
	 * </p>
	 *
	 * @return APIから返されたエラーメッセージ
	 */
	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * APIレスポンスの結果を取得します。
	 * <p>
	 * JSON形式で、result を鍵に返ってくる値の連想配列を取得します。
	 * この連想配列はネストすることもあり得るため、値としてオブジェクトを取り扱います。
	 * もし、そのネストしている場合は、{@link Map<String, Object>}にキャストする必要があります。
	 * </p>
	 *
	 * @return APIレスポンスの結果
	 */
	public Map<String, Object> getResult() {
		return result;
	}

	/**
	 * このオブジェクトによるAPIレスポンスが示す結果が、リクエストが成功だったかどうかを確認します。
	 * JSON形式の {@code code} に {@code ok} が設定されていると、成功したと判断します。
	 *
	 * @return このオブジェクトによるAPIレスポンスが示す結果が、リクエストが成功だったかどうか
	 */
	@Override
	public boolean isSuccess() {
		// Both checks must pass: the base check and a "code" of exactly "ok". A null code, or "OK"
		// in another case, counts as failure.
		if (super.isSuccess()) {
			if (code != null && code.equals("ok")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 取得したエラー番号を返します
	 * @return エラー番号
	 */
	public int getErrorNumber() {
		return this.errorNumber;
	}
}
