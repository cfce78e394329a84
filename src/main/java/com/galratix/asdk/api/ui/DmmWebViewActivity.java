/*
 * Hosts an in-app web page chosen by the PAGE extra: fixed pages take their URL and title from the
 * SDK's endpoint and title configuration, while other pages read the URL extra. Creation registers
 * a JavaScript bridge named "dmm" with "close" and "setUserId" commands, sets the title, writes
 * auth cookies and starts auto-login; the auth callbacks rewrite cookies and call startBrowser.
 * Four flags coordinate onResume and loading: resume marks a started browser, auth marks a pending
 * auth resume, startPortal marks a return from an external link, and timeout marks a page still
 * loading. The inner client sends legal and help links to external apps and shows an error panel
 * on load failure or timeout.
 */
package com.galratix.asdk.api.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.api.dmp.AiadSdkWrapper;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.Log;
import com.galratix.asdk.core.sandbox.util.DmmCommonUtil;
import com.galratix.asdk.core.util.CookieUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 内包型Web用Activityです.
 *
 */
public class DmmWebViewActivity extends WebViewActivity {

	/**
	 * Intent extra keys: KEY_PAGE picks the page and decides whether KEY_URL is read at all.
	 */
	public static final String KEY_URL = "URL";
    public static final String KEY_PAGE = "PAGE";
    public static final int REQUEST_DMM = 4111;
	
	// DMM プロフィールリンク
	public static final int PAGE_PROFILE = 1;
	// DMM コンティニュー補助リンク
	public static final int PAGE_SUPPORT = 2;
	// DMM お問い合わせリンク
	public static final int PAGE_INQUIRY = 3;
	// DMM 設定リンク
	public static final int PAGE_SETTING = 4;
	
	// DMM 友達招待リンク
	public static final int PAGE_INVITE = 5;
	// DMM 支払い方法リンク
	public static final int PAGE_PAYMENT = 6;
	
	// DMM ポイント購入リンク
	public static final int PAGE_POINT = 7;
	
	// DMM プライバシーポリシー
	public static final String URL_PRIVACY = "http://sp.galratix.com/rule/index/category/privacy";

	// DMM サポート
	public static final String URL_SUPPORT = "http://sp.galratix.com/help/support";
	
    // DMM 利用規約
    public static final String URL_ONLINEGAME_SERVICE = "http://sp.galratix.com/rule/index/category/onlinegame_service";
	
    // DMM 取引約款
    public static final String URL_LEGALCOMMERCE_COM = "http://sp.galratix.com/netgame/legalcommerce/index/app_id/";
    /**
     * Both legal-commerce prefixes end in "app_id/", so a link with any app id appended still
     * passes the substring test in shouldOverrideUrlLoading.
     */
    public static final String URL_LEGALCOMMERCE_COJP = "http://sp.dmm.co.jp/netgame/legalcommerce/index/app_id/";
	
    /**
     * Registered under the name "dmm"; onCreateInternal fills its command map, keyed by the
     * command name the page invokes.
     */
    private DmmJavascriptInterface javascriptInterface = new DmmJavascriptInterface();
	
	/**
	 * Pages with fixed endpoints return early; PAGE_PAYMENT and unlisted pages fall through to
	 * KEY_URL. Both this fallback and getPage dereference getExtras(), so the launching intent
	 * must carry extras.
	 */
	@Override
	protected String getUrl(){
		// リンク先が決まっているページの場合にはreturnして、intentのExtraデータを取得しない。
		switch(getPage()){
		case PAGE_SETTING:
			return DmmSdkCore.getWebViewEndpoints().getSetting();
		case PAGE_POINT:
			return DmmSdkCore.getWebViewEndpoints().getPoint();
		case PAGE_PROFILE:
			return DmmSdkCore.getWebViewEndpoints().getProfile();
		case PAGE_SUPPORT:
			return DmmSdkCore.getWebViewEndpoints().getSupport();
		case PAGE_INQUIRY:
			return DmmSdkCore.getWebViewEndpoints().getInquiry();				
		case PAGE_INVITE:
		    return DmmSdkCore.getWebViewEndpoints().getInvite(); 
		}
		return getIntent().getExtras().getString(KEY_URL);
	}
	
	/**
	 * Only startBrowser sets this; once it is true, the auth callbacks stop calling startBrowser
	 * and onResume looks at auth and startPortal.
	 */
	private boolean resume = false;//false 通常のresume true 外部から復帰のresume
	/**
	 * Set by isAutoLogin and cleared by the first onResume after the browser has started.
	 */
	private boolean auth = false;//true 認証時のresumeの処理　flase 認証中以外
	/**
	 * Set just before a legal or help link goes to an external app; the next onResume clears it
	 * and reruns isAutoLogin so the cookies are rewritten on return.
	 */
	private boolean startPortal = false;//false 通常時 true 外部のポータル分
	/**
	 * Written by the client while holding its own monitor; onPageFinished clears it so a pending
	 * timeout runnable does nothing.
	 */
	private boolean timeout = false;//true 読み込み中でタイムアウト判定の対象
	
	@Override
	protected void onCreateInternal(final Bundle savedInstanceState) {
		super.onCreateInternal(savedInstanceState);
		this.getWebView().addJavascriptInterface(javascriptInterface, "dmm");
		// Posts to the UI thread because onCloseCommand sets the activity result and finishes the
		// activity.
		javascriptInterface.getCommandMap().put("close", new JavascriptInterfaceCommand() {
			@Override
			public void execute(String functionName, final Map<String, Object> params) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onCloseCommand(params);
					}
				});
			}
		});

		
		javascriptInterface.getCommandMap().put("setUserId", new JavascriptInterfaceCommand() {
            @Override
            public void execute(String functionName, final Map<String, Object> params) {
                // A missing or empty user_id skips signUp, but history and cache are still
                // cleared; e.g. {"user_id": 123} signs up "123". Errors while clearing are only
                // printed.
                Object userIdObj = params.get("user_id");
                String userId = null;
                if (userIdObj != null && !DmmCommonUtil.isEmpty(userIdObj.toString())) {
                    userId = userIdObj.toString();
                }
                if (userId != null) {
                    // ユーザID
                    AiadSdkWrapper.signUp(userId);
                }
                final WebView webView = getWebView();
                if (webView != null) {
                    try {
                        webView.clearHistory();
                        webView.clearCache(true);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        });
		
		// An unknown page makes getTitleInternal dispatch an error and finish, yet the cookie and
		// login steps below still run.
		this.setTitle(getTitleInternal());

        //認証情報をCookieに設定
        setCookieAuthInfo();
        
		// Outside release mode this calls onDmmAutoAuthSuccess directly with the stored ids, so
		// startBrowser runs synchronously during creation.
		isAutoLogin(null);
	}

	@Override
	public void onDmmAutoAuthFailed(String errorMessage) {
		super.onDmmAutoAuthFailed(errorMessage);

		// Before the browser has started, a failure is reported as an Exception task event and the
		// page is still opened; later failures get only the superclass handling.
		if (!resume) {
			this.dispatchTaskEvent(new Exception(errorMessage));
			Log.d("com.galratix.asdk.api.ui", "AutoAuthFailed:" + errorMessage);

			startBrowser();
		}
	}

	@Override
	public void onDmmAutoAuthSuccess(final String dmmId, final String token) {
		super.onDmmAutoAuthSuccess(dmmId,token);
		
		if (getWebView().getUrl() == null) {
			getUrl();
		}

		//認証情報をCookieに設定
		setCookieAuthInfo();
		
		// Cookies are refreshed on every success, but the page is started only the first time,
		// before resume is set.
		if (!resume) {
			startBrowser();
		}
}
	
	/**
	 * PAGE_PAYMENT uses a local string resource. Unknown pages, including 0 when KEY_PAGE is
	 * absent, dispatch EVENT_ERROR carrying the exception under "__EXCEPTION", finish, and return
	 * null.
	 */
	private String getTitleInternal(){
		switch (getPage()) {
		case PAGE_PROFILE:
			return DmmSdkCore.getWebViewTitleConfig().getProfile();
		case PAGE_SETTING:
			return DmmSdkCore.getWebViewTitleConfig().getSetting();
		case PAGE_POINT:
			return DmmSdkCore.getWebViewTitleConfig().getPoint();
		case PAGE_SUPPORT:
			return DmmSdkCore.getWebViewTitleConfig().getSupport();
		case PAGE_INQUIRY:
			return DmmSdkCore.getWebViewTitleConfig().getInquiry();
		case PAGE_PAYMENT:
            return getResources().getString(getIdentifier( "string", "page_title_payment"));
		case PAGE_INVITE:
			return DmmSdkCore.getWebViewTitleConfig().getInvite();
		default:
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put("__EXCEPTION", new RuntimeException("Unknown page type specified."));
			this.dispatchTaskEvent(TaskEvent.EVENT_ERROR, params);
			finish();
			return null;
		}
	}
	
	/** JavascriptInterface を返す */
    protected DmmJavascriptInterface getJavascriptInterface() {
        return javascriptInterface;
    }

	/**
	 * 内包ブラウザ終了時のコマンド実行
	 * @param params
	 */
	private void onCloseCommand(final Map<String, Object> params) {
		// Web側からのパラメータ返却のチェック
		for (final Map.Entry<String,Object> entry : params.entrySet()) {
			Log.d("com.galratix.asdk.api.ui", entry.getKey() + " -> " + entry.getValue() + "[" + entry.getValue().getClass() + "]");
		}
		// Stays empty when response_code is missing, so an unrecognised or missing code sends no
		// task event and keeps any result already set, though the activity still finishes.
		String responseCode = "";
		if (params.containsKey("response_code")) {
			responseCode = params.get("response_code").toString();
		}
        // レスポンスコード毎に処理を分けることが出来るように暫定ステータスのhashmapを作成
        Map<String, Object> statusMap = new HashMap<String, Object>();
		
		// Invite and payment pages return their data under "__RESULT". Profile presets RESULT_OK,
		// which a recognised code then overrides; e.g. "cancel" on profile ends with
		// RESULT_CANCELED.
		switch (getPage()) {
		case PAGE_PROFILE:
		    setResult(RESULT_OK);
		    break;
		case PAGE_INQUIRY:
			break;
		case PAGE_SETTING:
			break;
		case PAGE_INVITE:
		    statusMap.put("__RESULT", params.get("recipientIds"));
			break;
		case PAGE_PAYMENT:
		    statusMap.put("__RESULT", params.get("payment_id"));
		    break;
		}
		// "ok" maps to EVENT_CLOSE with RESULT_OK, "cancel" to EVENT_CANCEL, and "ng" or "error"
		// to EVENT_ERROR, both with RESULT_CANCELED.
		if (responseCode.equals("cancel")) {
			dispatchTaskEvent(TaskEvent.EVENT_CANCEL,statusMap);
			setResult(RESULT_CANCELED); // Result をキャンセルに
		} else if (responseCode.equals("ok")) {
			dispatchTaskEvent(TaskEvent.EVENT_CLOSE,statusMap);
			setResult(RESULT_OK); // Result をOK に
		}else if (responseCode.equals("ng") ||
		        responseCode.equals("error"))
		{
		    dispatchTaskEvent(TaskEvent.EVENT_ERROR,statusMap);
		    setResult(RESULT_CANCELED); // Result をキャンセルに
		}
		finish(); // コマンド実行後にはActivity終了にする
	}
	
	
	private int getPage() {
		// Bundle.getInt returns 0 when the key is missing, and 0 matches no PAGE_ constant.
		return getIntent().getExtras().getInt(KEY_PAGE);
	}
	
	@Override
	protected int getClassType() {
		// Maps the page to the class code attached to task events; unlisted pages report
		// CLASS_UNKNOWN.
		switch (getPage()) {
		case PAGE_PROFILE:
			return TaskEvent.CLASS_PROFILE_DIALOG;
		case PAGE_SETTING:
			return TaskEvent.CLASS_SETTING_DIALOG;
		case PAGE_POINT:
			return TaskEvent.CLASS_POINT_DIALOG;
		case PAGE_SUPPORT:
			return TaskEvent.CLASS_SUPPORT_DIALOG;
		case PAGE_INQUIRY:
			return TaskEvent.CLASS_INQUIRY_DIALOG;
		case PAGE_PAYMENT:
			return TaskEvent.CLASS_PAYMENT_DIALOG;
		case PAGE_INVITE:
			return TaskEvent.CLASS_INVITE_DIALOG;
		default:
			return TaskEvent.CLASS_UNKNOWN;
		}
	}

	/**
	 * 内包型ブラウザを起動する
	 */
	@Override
	protected void startBrowser() {
		super.startBrowser();
		// Set after the superclass starts loading, so later auth callbacks only refresh cookies
		// and do not reload.
		resume = true;
	}
	
	@Override
	protected WebViewClient newWebViewClient() {
		return new DmmWebViewClient2();
	}
	
	@Override
	public void isAutoLogin(String cookie) {
		// Only "release" mode goes through the superclass login, always with a null cookie; other
		// modes fake a success with the stored unique and secure ids.
		auth = true;
		//認証時のresumeの処理
		if ("release".equals(DmmSdk.getSettings().getDevelopmentMode())) {
			super.isAutoLogin(null);
		} else {
			onDmmAutoAuthSuccess(DmmSdkCore.getSettings().getUniqueId(), DmmSdkCore.getSettings().getSecureId());
		}
	}
	
	@Override
	protected void onResume() {
		// Once the browser has started, the first resume after an auth attempt just clears auth,
		// and a resume after an external link reruns login; resumes with neither flag set do
		// nothing extra.
		if(resume)
		{
			if(auth)
			{
				//認証時のresumeの処理
				auth= false;
			}
			else if(startPortal)
			{
				//外部ポータル時のresumeの処理
				startPortal = false;
				//認証に戻すための処理
				isAutoLogin(null);
			}else{
				//何もしない
			}
		}else{
			//通常時
			resume = false;
		}
		super.onResume();
	}
	
	/**
	 * Cookie情報を設定する<br>
	 */
	private void setCookieAuthInfo() {
		// Sandbox modes write only DVAL from the secure id; other modes need both ids non-empty
		// and write secid, also as a secure cookie, plus dmm_app_uid. Cookies are reset only when
		// the required ids are present, so missing ids leave existing cookies in place.
		if ("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode()) || "guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
			//sandbox
			String secureId = DmmSdkCore.getSettings().getSecureId();
			if (secureId != null && !"".equals(secureId)) {
				CookieUtil.resetCookie(this);
				CookieUtil.setCookie(this, "DVAL", secureId);
			}
		} else {
			//production
			String secureId = DmmSdkCore.getSettings().getSecureId();
			String uniqueId = DmmSdkCore.getSettings().getUniqueId();
			if (secureId != null && !"".equals(secureId) && uniqueId != null && !"".equals(uniqueId)) {
				CookieUtil.resetCookie(this);
				CookieUtil.setCookie(this, "secid", secureId);
				CookieUtil.setCookie(this, "dmm_app_uid", uniqueId);
				CookieUtil.setCookieSecure(this, "secid", secureId);
			}
		}
	}

	
	@Override
	public void onBackPressed() {
		// Back counts as a cancel: an event with null params and RESULT_CANCELED are set before
		// the superclass finishes.
		dispatchTaskEvent(TaskEvent.EVENT_CANCEL, null);
		setResult(RESULT_CANCELED); // Result をキャンセルに
		super.onBackPressed();
	}
	
    /**
	 * 外部リンク・タイムアウト・通信エラーを処理するDMM専用WebViewクライアント
	 *
	 */
	private class DmmWebViewClient2 extends DmmWebViewClient {
	    
		/**
		 * Bound to the looper of the thread that creates the client; it schedules the load-timeout
		 * runnable.
		 */
		Handler timeoutHandler = new Handler(Looper.myLooper()); 
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("com.galratix.asdk.api.ui", "link url : " + url);
			try {
				// Matches by substring, so these pages open in an external app. startPortal is set
				// first so the return triggers re-login. If no app can open the link,
				// ActivityNotFoundException becomes an EVENT_ERROR and returning true still stops
				// the WebView from loading it.
				if (url.contains(URL_PRIVACY) || url.contains(URL_SUPPORT) || url.contains(URL_ONLINEGAME_SERVICE) || url.contains(URL_LEGALCOMMERCE_COM) || url.contains(URL_LEGALCOMMERCE_COJP)) {
					Uri path = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW,path);
					startPortal = true;
					startActivity(intent);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			} catch (ActivityNotFoundException exception) {
				//リンク先を開けるアプリが存在しない場合
				//何もダイヤログとかを出さないので、アラートを出したい場合このブロック内で処理
				final Map<String, Object> params = new HashMap<String, Object>();
				params.put("__EXCEPTION", exception);
				DmmWebViewActivity.this.dispatchTaskEvent(TaskEvent.EVENT_ERROR , params);
                return true;
			}
		}
		
		@Override
		public void onPageStarted(WebView view,String url,Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// A value of 0 or less disables the timer. Each page start cancels any pending
			// runnable, so only the latest page is timed; e.g. with 10000, a page not finished
			// after 10 s shows the timeout panel.
			if(DmmSdk.getSettings().getWebViewTimeoutValue() > 0){
				timeout=true;
				
				timeoutHandler.removeCallbacksAndMessages(null);
				timeoutHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						synchronized (DmmWebViewClient2.this) {
							// Checked under the same monitor that onPageFinished uses, so a
							// finished page can't be marked as timed out.
							if(timeout){
								try {
									if(view.getId() == getIdentifier("id", "web_view")){
										view.stopLoading();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								TextView title = (TextView) findViewById(getIdentifier("id", "web_view_error_title"));
								title.setText(getResources().getString(getIdentifier("string", "web_view_error_title_timeout")));
								TextView msg = (TextView) findViewById(getIdentifier("id", "web_view_error_message"));
								msg.setText(getResources().getString(getIdentifier("string", "web_view_error_message_timeout")));
								findViewById(getIdentifier("id", "web_view_error_page")).setVisibility(View.VISIBLE);
							}
						}
					}
				},DmmSdk.getSettings().getWebViewTimeoutValue());
			}
		}
		
		@Override
		public void onReceivedError (WebView view,int errorCode,String description,String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Loading is stopped only for the layout's web_view; an exception while stopping
			// becomes EVENT_ERROR, and the connection-error panel is shown either way.
			try {
				if(view.getId() == getIdentifier("id", "web_view"))
					view.stopLoading();
			} catch (Exception e) {
				final Map<String, Object> params = new HashMap<String, Object>();
				params.put("__EXCEPTION", e);
				dispatchTaskEvent(TaskEvent.EVENT_ERROR,params);
			}
			TextView title = (TextView) findViewById(getIdentifier("id", "web_view_error_title"));
			title.setText(getResources().getString(getIdentifier("string", "web_view_error_title_connection")));
			TextView msg = (TextView) findViewById(getIdentifier("id", "web_view_error_message"));
			msg.setText(getResources().getString(getIdentifier("string", "web_view_error_message_connection")));
			findViewById(getIdentifier("id", "web_view_error_page")).setVisibility(View.VISIBLE);
		}
		
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            //タイムアウト処理
            synchronized (this) {
                // Clearing the flag turns any pending timeout runnable into a no-op without
                // cancelling it.
                timeout=false;
            }
        }
	}
}
