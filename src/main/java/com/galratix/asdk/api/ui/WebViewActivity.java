/*
 * Hosts a JavaScript-enabled WebView inside an activity whose subclass supplies the target URL
 * through getUrl. onCreateInternal inflates the layout, installs the two clients and a retry
 * button, and restores any saved WebView state. startBrowser must run after it, since it uses the
 * WebView assigned there. startBrowser sends the contents of getPostParameters as a form-encoded
 * POST when that map is non-empty, and otherwise sends a GET with the headers from
 * getCustomHeader. DmmWebViewClient re-sends those headers on every link the page follows, and
 * both clients drive the progress bar obtained from getProgressBar.
 */
package com.galratix.asdk.api.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.CoreSetting;
import com.galratix.asdk.core.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 内部WebViewを表示するActivityの抽象クラスです。
 *
 */
@SuppressWarnings("deprecation")
public abstract class WebViewActivity extends DmmBaseActivity {

    /**
     * Version string that getCustomHeader writes into the custom header value, between the package
     * name and the OS name.
     */
    private static final String CUSTOM_HEADER_SDK_VERSION = "3.3.2";

    private WebView webView;

    /**
     * Fields that startBrowser sends as a POST body; callers fill them through getPostParameters
     * before startBrowser runs.
     */
    private Map<String, Object> postParameters;

    /**
     * Starts with an empty map, so startBrowser takes the GET path unless parameters are added.
     */
    public WebViewActivity() {
        super();
        this.postParameters = new HashMap<String, Object>();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreateInternal(final Bundle savedInstanceState) {
        // Resources are looked up by name through getIdentifier, so the layout must define
        // activity_web_view with the views web_view, web_view_error_button_reload and
        // web_view_error_page.
        setContentView(getIdentifier("layout", "activity_web_view"));

        this.webView = (WebView) findViewById(getIdentifier("id", "web_view"));
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Subclass overrides of newWebViewClient and newWebChromeClient are picked up here, once
        // each time the activity is created.
        this.webView.setWebViewClient(this.newWebViewClient());
        this.webView.setWebChromeClient(this.newWebChromeClient());

        // 無効化したいインタフェースのみで `true` を返せばいい。
        this.webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                // Consuming the long press means the WebView's own long-press handling never runs.
                return true;
            }
        });
        this.webView.setVerticalScrollbarOverlay(true);

        final Button retryButton = (Button) findViewById(getIdentifier("id", "web_view_error_button_reload"));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The error overlay is hidden before reloading so that the reloaded page is
                // visible.
                findViewById(getIdentifier("id", "web_view_error_page")).setVisibility(View.GONE);
                try {
                    // An exception from clearView is only printed, so the reload below still runs.
                    WebViewActivity.this.webView.clearView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                WebViewActivity.this.webView.reload();
            }
        });

        if (savedInstanceState != null) {
            // Pairs with saveState in onSaveInstanceState to bring back the page and its history
            // after the activity is recreated.
            this.webView.restoreState(savedInstanceState);
        }
    }

    /**
     * このメソッドはWebViewでWebページを表示を開始します。
     */
    protected void startBrowser() {

        final String url = this.getUrl();

        Log.d("com.galratix.asdk.api.ui", "URL:" + url);

        // Any non-empty map chooses POST, and that request carries no custom header because
        // postUrl takes none.
        if (this.postParameters.size() > 0) {
            final Uri.Builder builder = new Uri.Builder();
            for (final Map.Entry<String, Object> entry: this.postParameters.entrySet()) {
                // Each value is turned into text with toString, so a null value throws
                // NullPointerException. Pairs follow HashMap iteration order, not insertion order.
                builder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
            }
            // Uri.Builder percent-encodes keys and values, so {"name": "a b", "n": 1} becomes a
            // body such as name=a%20b&n=1, with the pair order possibly swapped.
            final String encodedQuery = builder.build().getEncodedQuery();
            Log.d("com.galratix.asdk.api.ui", "POST: " + encodedQuery);
            try {
                this.webView.postUrl(url, encodedQuery.getBytes("UTF-8"));
            } catch (final UnsupportedEncodingException e) {
                // If UTF-8 were reported unsupported, the exception is printed and nothing is
                // loaded.
                e.printStackTrace();
            }
        } else {
            Log.d("com.galratix.asdk.api.ui", "GET");
            this.webView.loadUrl(url, this.getCustomHeader());
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written into the same bundle that onCreateInternal later passes to restoreState.
        this.webView.saveState(outState);
    }

    /**
     * {@link WebViewClient} のインスタンスを作成して返します。
     * サブクラスはこのメソッドをオーバーライドすることで自由に {@link WebViewClient} を設定できます。
     * デフォルトで {@link DmmWebViewClient} のインスタンスが設定されます。
     *
     * @return {@link WebViewClient} のインスタンス
     */
    protected WebViewClient newWebViewClient() {
        return new DmmWebViewClient();
    }

    /**
     * Factory for the chrome client; like newWebViewClient, a subclass may override it to replace
     * DmmWebChromeClient.
     */
    protected WebChromeClient newWebChromeClient() {
        return new DmmWebChromeClient();
    }

    /**
     * パレントが内包する {@link WebView} を返します。
     *
     * @return {@link WebView} インスタンス
     */
    protected WebView getWebView() {
        return this.webView;
    }

    /**
     * POST されるデータのマップを返します。
     *
     * @return POST用のパラメータ
     */
    public Map<String, Object> getPostParameters() {
        return this.postParameters;
    }

    /**
     * 接続先のエンドポイントURLを返します。
     *
     * @return 接続先のURL
     */
    protected abstract String getUrl();

    /**
     * Builds a new header map on each call for GET loads and followed links. The value under
     * CUSTOM_HEADER_KEY joins the package name, SDK version, OS name, OS release and default
     * locale with single spaces, so a device reporting release "9" and locale ja_JP produces a
     * value ending in "Android 9 ja_JP". A second, fixed entry pairs CUSTOM_HEADER_SP_KEY with
     * CUSTOM_HEADER_SP_VALUE.
     */
    private Map<String, String> getCustomHeader() {
        final String osVersion = Build.VERSION.RELEASE;
        final String locale = Locale.getDefault().toString();
        final StringBuilder sb = new StringBuilder();
        sb.append(CoreSetting.CUSTOM_HEADER_PACKAGE_NAME);
        sb.append(" ");
        sb.append(CUSTOM_HEADER_SDK_VERSION);
        sb.append(" ");
        sb.append(CoreSetting.CUSTOM_HEADER_OS_NAME);
        sb.append(" ");
        sb.append(osVersion);
        sb.append(" ");
        sb.append(locale);
        Log.d("com.galratix.asdk.api.ui", sb.toString());

        final Map<String, String> customHeader = new HashMap<String, String>();
        customHeader.put(CoreSetting.CUSTOM_HEADER_KEY, sb.toString());
        customHeader.put(CoreSetting.CUSTOM_HEADER_SP_KEY, CoreSetting.CUSTOM_HEADER_SP_VALUE);
        return customHeader;
    }

    /**
     * Chrome client that adds only two behaviours to the platform defaults: it routes console
     * output to Log and feeds page progress to the progress bar. Every other override just calls
     * super.
     */
    protected class DmmWebChromeClient extends WebChromeClient {

        @Override
        public Bitmap getDefaultVideoPoster() {
            return super.getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }

        @Override
        public void getVisitedHistory(final ValueCallback<String[]> callback) {
            super.getVisitedHistory(callback);
        }

        @Override
        public void onCloseWindow(final WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
            // The message is formatted as source[line] message, for example main.js[42] ready.
            Log.d("com.galratix.asdk.api.ui", consoleMessage.sourceId() + "[" + consoleMessage.lineNumber() + "] " + consoleMessage.message());
            // Returning true marks the message as handled, so the WebView does not report it again
            // itself.
            return true;
        }

        @Override
        public void onConsoleMessage(final String message, final int lineNumber, final String sourceID) {
            super.onConsoleMessage(message, lineNumber, sourceID);
            // This older callback is logged in the same source[line] message format as the
            // ConsoleMessage variant.
            Log.d("com.galratix.asdk.api.ui", sourceID + "[" + lineNumber + "] " + message);
        }

        @Override
        public boolean onCreateWindow(final WebView view, final boolean isDialog, final boolean isUserGesture, final Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long quota, final long estimatedDatabaseSize, final long totalQuota, final WebStorage.QuotaUpdater quotaUpdater) {
            super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }

        @Override
        public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsBeforeUnload(final WebView view, final String url, final String message, final JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(final WebView view, final String url, final String message, final String defaultValue, final JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsTimeout() {
            return super.onJsTimeout();
        }

        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            super.onProgressChanged(view, newProgress);

            // newProgress runs from 0 to 100 for the page being loaded; showing and hiding the bar
            // is left to DmmWebViewClient.
            getProgressBar().setProgress(newProgress);
        }

        @Override
        public void onReachedMaxAppCacheSize(final long requiredStorage, final long quota, final WebStorage.QuotaUpdater quotaUpdater) {
            super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }

        @Override
        public void onReceivedIcon(final WebView view, final Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(final WebView view, final String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedTouchIconUrl(final WebView view, final String url, final boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        @Override
        public void onRequestFocus(final WebView view) {
            super.onRequestFocus(view);
        }

        @Override
        public void onShowCustomView(final View view, final CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

    }

    /**
     * Client that shows the progress bar when a page starts, hides it when the page finishes or
     * fails, and keeps the custom headers on navigations. Most of its other overrides defer to the
     * platform.
     */
    protected class DmmWebViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onLoadResource(final WebView view, final String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            final View progressBar = getProgressBar();
            // Made visible on every page start, including the loads started by
            // shouldOverrideUrlLoading.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            Log.d("com.galratix.asdk.api.ui", "DmmWebViewClient#WebView Finish");

            final View progressBar = getProgressBar();
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            final View progressBar = getProgressBar();
            // Hidden on error so that a failed load does not leave the bar showing; this method
            // does not show the error overlay.
            progressBar.setVisibility(View.GONE);
            Log.d("com.galratix.asdk.api.ui", "WebView ERROR:" + errorCode + " " + description);
        }

        @Override
        public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            if ("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode()) || "guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
                handler.proceed();
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public void onScaleChanged(final WebView view, final float oldScale, final float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onTooManyRedirects(final WebView view, final Message cancelMsg, final Message continueMsg) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }

        @Override
        public void onUnhandledKeyEvent(final WebView view, final KeyEvent event) {
            super.onUnhandledKeyEvent(view, event);
        }

        @Override
        public boolean shouldOverrideKeyEvent(final WebView view, final KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // This WebView reloads every followed link with the headers from getCustomHeader, so
            // pages after the first also receive them. Returning true tells the WebView the load
            // was handled here, which stops its own default load.
            view.loadUrl(url, getCustomHeader());
            return true;
        }

    }

}
