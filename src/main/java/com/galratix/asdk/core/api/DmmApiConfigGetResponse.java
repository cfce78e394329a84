/*
 * Extends the common code/result response for Config.Get. After the parent has decoded the
 * envelope, a successful reply is split into config objects built from the "mente", "webview",
 * "title", "social_api" and "portalapp" maps. The "site" string decides the adult flag. On failure
 * every config field stays null and adult stays false.
 */
package com.galratix.asdk.core.api;

import com.galratix.asdk.core.MaintenanceConfig;
import com.galratix.asdk.core.PortalAppEndpointConfig;
import com.galratix.asdk.core.SocialApiEndpointConfig;
import com.galratix.asdk.core.WebViewEndpointConfig;
import com.galratix.asdk.core.WebViewTitleConfig;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * {@link DmmApiConfigGetRequest} が受け入れるレスポンスを実装しています。
 * <p>
 * 利用時の設定をサーバーから取得します。
 * また、本ライブラリに含まれるものであり、アプリケーションの開発者は利用できません。
 * </p>
 */
public final class DmmApiConfigGetResponse extends
		DmmApiResponse<DmmApiConfigGetRequest> {
	private WebViewEndpointConfig webViewEndpoints;
	private WebViewTitleConfig webViewTitle;
	private SocialApiEndpointConfig socialApiEndpoints;
	private PortalAppEndpointConfig portalAppEndpoints;
	private boolean adult;
	private MaintenanceConfig maintenanceConfig;

	/**
	 * インスタンスの初期化を行います。
	 *
	 * @param request HTTPリクエスト
	 * @param response HTTPレスポンス
	 * @throws IOException HTTPリクエスト周りで生じる何らかの例外
	 */
	public DmmApiConfigGetResponse(DmmApiConfigGetRequest request,
			HttpResponse response) throws IOException {
		super(request, response);
	}

	@Override
	protected void loadJson(String json) {
		// Must run first: isSuccess and getResult depend on the code and result fields that the
		// parent sets here.
		super.loadJson(json);

		if (this.isSuccess()) {
			// mente 項目の設定
			this.maintenanceConfig = new MaintenanceConfig(
					(Map<String, Object>) this.getResult().get("mente"));

			// WebView 項目の設定
			this.webViewEndpoints = new WebViewEndpointConfig(
					(Map<String, String>) this.getResult().get("webview"));
			this.webViewTitle = new WebViewTitleConfig(
					(Map<String, String>) this.getResult().get("title"));
			this.socialApiEndpoints = new SocialApiEndpointConfig(
					(Map<String, String>) this.getResult().get("social_api"));
			this.portalAppEndpoints = new PortalAppEndpointConfig(
					(Map<String, String>) this.getResult().get("portalapp"));

			// site項目の設定
			String site = (String)this.getResult().get("site");
			// Only the exact value "adult" sets the flag; any other site value leaves it false.
			if (site.equals("adult")) {
				this.adult = true;
			};
		}
	}

	/**
	 * WebViewで利用されるエンドポイント群を取得します。
	 *
	 * @return WebViewのエンドポイント群
	 */
	public WebViewEndpointConfig getWebViewEndpoints() {
		return this.webViewEndpoints;
	}

	public WebViewTitleConfig getWebViewTitle(){
		return this.webViewTitle;
	}

	public SocialApiEndpointConfig getSocialApiEndpoints(){
		return this.socialApiEndpoints;
	}

	public boolean isAdult() {
		return this.adult;
	}

	public boolean isMente(){

		// Call this only after a successful load; maintenanceConfig is assigned only when
		// isSuccess() was true.
		int flag = this.maintenanceConfig.getFlag();

		// True only when the flag equals 1; for example, 0 or 2 both return false.
		if(flag!=0&&flag==1){
			return true;
		}
		return false;
	}

	public MaintenanceConfig getMaintenanceConfig(){
		return this.maintenanceConfig;
	}

	public PortalAppEndpointConfig getPortalAppEndpoints() {
		return this.portalAppEndpoints;
	}
}
