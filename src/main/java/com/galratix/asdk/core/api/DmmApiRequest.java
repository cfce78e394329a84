package com.galratix.asdk.core.api;

import android.net.Uri;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmRequest;
import com.galratix.asdk.api.DmmSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * API へのリクエストをモデリングした抽象クラスです。
 * <p>
 * APIのリクエストは、以下のようなJSON形式となっているので、それを元に実装しています。
 * </p>
 *
 * <pre class="prettyprint">
 * {
 *   &quot;command&quot;: &quot;コマンド&quot;
 *   &quot;params&quot;: {
 *     &quot;パラメータ名&quot;: &quot;パラメータの値&quot;，
 *     ...
 *   }
 * }
 * </pre>
 *
 * @param <T> {@link DmmApiResponse} を継承したレスポンス
 */
public abstract class DmmApiRequest<T extends DmmApiResponse<?>> extends
		DmmRequest<T> {

	/**
	 * JSON 形式でエンコードするためのJSONオブジェクトです。
	 *
	 */
	static class JsonObject {
		/**
		 * Serialized as {"command": ..., "params": {...}}, and parameter values are strings only.
		 */
		private String command;
		private Map<String, String> params;

		/**
		 * インスタンスを初期化します。
		 */
		public JsonObject() {
			params = new HashMap<String, String>();
		}

		/**
		 * @return コマンド
		 */
		public String getCommand() {
			return command;
		}

		/**
		 * @param command コマンド
		 */
		public void setCommand(String command) {
			this.command = command;
		}

		/**
		 * @return APIのパラメータ
		 */
		public Map<String, String> getParams() {
			return params;
		}

		/**
		 * @param params APIのパラメータ
		 */
		public void setParams(Map<String, String> params) {
			this.params = params;
		}
	}

	/**
	 * Empty by default. Subclasses set it in their constructors through setCommand.
	 */
	private String command = "";
	private Map<String, String> apiParameters;

	/**
	 * インスタンスを初期化します。
	 *
	 * @param api {@link DmmApi}
	 */
	public DmmApiRequest(DmmApi api) {
		super(api);
		// Every command is sent as POST.
		setMethod("POST");

		apiParameters = new HashMap<String, String>();
	}

	@Override
	protected Uri.Builder getBaseUri() {
		Uri.Builder urlBuilder;

		// Both sandbox modes use END_POINT_SANDBOX here. Subclasses that override this use
		// END_POINT_SANDBOX_CORE instead.
		if ("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode()) || "guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
			// サンドボックス時のエンドポイントは別ですよ。
			urlBuilder = Uri.parse(Constants.END_POINT_SANDBOX).buildUpon();
		} else {
			urlBuilder = Uri.parse(Constants.END_POINT).buildUpon();
		}

		return urlBuilder;
	}

	@Override
	protected void buildEndpoint(Uri.Builder uri) {
	}

	@Override
	protected String getJson() {
		JsonObject json = new JsonObject();
		json.setCommand(command);
		// The live map is passed, so entries a subclass puts in before calling super.getJson() are
		// encoded.
		json.setParams(apiParameters);

		return getJsonEncoder().format(json);
	}

	/**
	 * APIのコマンドを取得します。
	 * <p>
	 * 設定される値は、「XXX.YYY」の形（XXX.YYYの間はコマンドセパレータ）で設定されるので、この形である必要があります。
	 * </p>
	 *
	 * @return コマンド文字列
	 */
	protected String getCommand() {
		return command;
	}

	/**
	 * APIのコマンドを設定します。
	 * <p>
	 * 設定される値は、「XXX.YYY」の形（XXX.YYYの間はコマンドセパレータ）で設定されるので、この形になるようにしてください。
	 * </p>
	 *
	 * @param command コマンド文字列
	 */
	protected void setCommand(String command) {
		this.command = command;
	}

	/**
	 * 現在設定されているAPIコマンドのパラメータを取得します。 追加・編集・削除が行えます。
	 *
	 * @return APIコマンドのパラメータ
	 */
	public Map<String, String> getApiParameters() {
		// Returns the live map, so changes made through it are included the next time getJson()
		// runs.
		return apiParameters;
	}
}
