/*
 * Robolectric tests of the SDK's web page activity: the URL and title each PAGE number loads, the
 * headers and cookies sent, how the JavaScript close and setUserId commands end a page and report
 * results, the error and timeout screens, and which links go to the browser. All tests collect
 * task events through one listener registered in setUp and removed in tearDown, and last finds the
 * newest event with a given class and event type. Pages are opened either through SDK calls from a
 * sandbox game or directly by open with a PAGE extra and optional URL.
 */
package com.galratix.asdk.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.api.TaskEventListener;
import com.galratix.asdk.api.dmp.AiadSdkWrapper;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.test.Host;
import com.galratix.asdk.unity.DmmSdkPlugin;
import com.galratix.asdk.unity.UnityPlayerProxyActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DmmWebViewActivityTest {

    private static final String PORTAL = "https://www.game-portal.example/sp/";
    /**
     * Filled in emission order by listener; last reads it from the end.
     */
    private final List<TaskEvent> events = new ArrayList<>();
    private final TaskEventListener listener = events::add;
    private UnityPlayerProxyActivity game;

    @Before
    public void setUp() {
        Host.startServer();
        DmmSdk.registerTaskEventListener(listener);
    }

    @After
    public void tearDown() {
        DmmSdk.unregisterTaskEventListener(listener);
        // Tests that set an account through this property rely on it being cleared, so later tests
        // start signed out.
        System.clearProperty("dmm.auth.account");
    }

    @Test
    public void eachPageLoadsItsUrlUnderItsTitleWithHeadersAndCookie() {
        game = Host.launchSandbox("member@example.com");
        DmmSdkPlugin plugin = new DmmSdkPlugin("Dmm");
        String[] names = {"profile", "support", "inquiry", "setting", "invite", "payment", "point"};
        String[] titles = {"プロフィール", "サポート", "お問い合わせ", "設定", "友達招待", "お支払い", "ポイント購入"};
        for (int i = 0; i < names.length; i++) {
            // Page numbers are one-based, so names[i] belongs to page i + 1; every page is given
            // the same payment URL.
            plugin.openWebView(i + 1, PORTAL + "payment/?id=pay1");
            DmmWebViewActivity page = Host.startNext(game, DmmWebViewActivity.class);
            ShadowWebView web = web(page);
            // Only the payment page (i == 5, page 6) keeps the passed query; every other page
            // loads its own fixed path under PORTAL.
            assertEquals(PORTAL + names[i] + (i == 5 ? "/?id=pay1" : "/"), web.getLastLoadedUrl());
            assertEquals(titles[i], text(page, "txt_title"));
            assertEquals("DMM-APP", web.getLastAdditionalHttpHeaders().get("SMARTPHONE_APP"));
            assertTrue(web.getLastAdditionalHttpHeaders().get("NATIVE_APP_TYPE").startsWith("DMMSDK 3.3.2 Android "));
        }
        // The sandbox login leaves the DVAL cookie set on both domains.
        assertEquals("DVAL=sec1001", CookieManager.getInstance().getCookie("http://galratix.com"));
        assertEquals("DVAL=sec1001", CookieManager.getInstance().getCookie("http://dmm.co.jp"));
    }

    @Test
    public void releaseSetsTheSignedInIdsAsCookiesAndHasNoTimeout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Release settings replace the sandbox ones, so endpoints are rebuilt from them before any
        // page opens.
        DmmSdk.initialize(app, app.getResources().getIdentifier("settings_release", "xml", app.getPackageName()));
        DmmSdkCore.initializeEndpoints();
        DmmWebViewActivity signedOut = open(4, null);
        // Without a signed-in account the page still loads, but an event with class and event type
        // 260 carries a NOT_SIGNED_IN exception.
        assertEquals("NOT_SIGNED_IN", ((Exception) last(260, 260).getParameters().get("__EXCEPTION")).getMessage());
        assertEquals(PORTAL + "setting/", web(signedOut).getLastLoadedUrl());
        System.setProperty("dmm.auth.account", "uniq1001:sec1001");
        DmmWebViewActivity page = open(4, null);
        assertEquals(PORTAL + "setting/", web(page).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie("https://galratix.com");
        // Once the property is set, its two halves become the dmm_app_uid and secid cookies, and
        // the sandbox DVAL cookie is absent.
        assertTrue(cookie, cookie.contains("secid=sec1001") && cookie.contains("dmm_app_uid=uniq1001"));
        assertFalse(cookie, cookie.contains("DVAL"));
        client(page).onPageStarted(page.getWebView(), PORTAL + "setting/", null);
        // Sixty seconds after a start with no finish, the error page stays hidden here. Under
        // sandbox settings the timeout test below shows it after 31.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.GONE, page.findViewById(Host.id(page, "web_view_error_page")).getVisibility());
    }

    @Test
    public void closeCommandReportsTheResponseCodeWithThePageResult() {
        game = Host.launchSandbox("member@example.com");
        // Each row holds response_code, expected event type and expected result code; -1 is
        // RESULT_OK and 0 is RESULT_CANCELED, so only ok succeeds, while ng and error both give
        // 260.
        String[][] cases = {{"ok", "258", "-1"}, {"cancel", "259", "0"}, {"ng", "260", "0"}, {"error", "260", "0"}};
        for (String[] c : cases) {
            DmmSdk.openInviteDialog(game);
            DmmWebViewActivity page = Host.startNext(game, DmmWebViewActivity.class);
            js(page).executeCommand("close", "{\"response_code\":\"" + c[0] + "\",\"recipientIds\":[\"1002\",\"1003\"]}");
            assertTrue(page.isFinishing());
            assertEquals(Integer.parseInt(c[2]), shadowOf(page).getResultCode());
            TaskEvent e = last(258, Integer.parseInt(c[1]));
            // The recipient ids sent with the command come back as the event's result.
            assertEquals(Arrays.asList("1002", "1003"), e.getParameters().get("__RESULT"));
        }
        DmmWebViewActivity payment = open(6, PORTAL + "payment/?id=pay1");
        js(payment).executeCommand("close", "{\"response_code\":\"ok\",\"payment_id\":\"pay1\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // The payment page reports under class type 259, and its result is the payment_id from the
        // command.
        assertEquals("pay1", last(259, 258).getParameters().get("__RESULT"));
    }

    @Test
    public void setUserIdSignsUpAndClearsTheHistory() {
        game = Host.launchSandbox("member@example.com");
        // Clearing first makes init build a fresh instance on this game activity.
        AiadSdkWrapper.clearInstance();
        AiadSdkWrapper.init(game);
        DmmWebViewActivity page = open(1, null);
        // An empty user_id must not lead to any sign-up log line.
        js(page).executeCommand("setUserId", "{\"user_id\":\"\"}");
        assertTrue(ShadowLog.getLogsForTag("AIADSDK").stream().noneMatch(l -> l.msg.contains("signUp")));
        js(page).executeCommand("setUserId", "{\"user_id\":\"1001\"}");
        // A non-empty id is logged as a dry-run sign-up that includes the member id.
        assertTrue(ShadowLog.getLogsForTag("AIADSDK").stream()
                .anyMatch(l -> l.msg.contains("signUp(dry run), eventId=3103memberId=1001")));
        assertTrue(web(page).wasClearHistoryCalled());
        // setUserId clears the history but leaves the page open.
        assertFalse(page.isFinishing());
    }

    @Test
    public void backAndCloseButtonCancel() {
        game = Host.launchSandbox("member@example.com");
        DmmWebViewActivity point = open(7, null);
        point.findViewById(Host.id(point, "btn_close")).performClick();
        DmmWebViewActivity support = open(2, null);
        // Both down and up are dispatched, as a real back press delivers them.
        support.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        support.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        for (DmmWebViewActivity page : new DmmWebViewActivity[] {point, support}) {
            assertTrue(page.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        }
        // last throws when nothing matches, so these calls assert that the close button on page 7
        // and the back key on page 2 each emitted an event of type 259.
        last(263, 259);
        last(261, 259);
    }

    @Test
    public void loadErrorShowsTheErrorPageAndReloadLoadsAgain() {
        game = Host.launchSandbox("member@example.com");
        DmmWebViewActivity page = open(3, null);
        View error = page.findViewById(Host.id(page, "web_view_error_page"));
        // Error code -2 with a name-resolution message must show the connection error text.
        client(page).onReceivedError(page.getWebView(), -2, "net::ERR_NAME_NOT_RESOLVED", PORTAL + "inquiry/");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("通信エラー", text(page, "web_view_error_title"));
        assertEquals(page.getString(page.getIdentifier("string", "web_view_error_message_connection")), text(page, "web_view_error_message"));
        // Reload hides the error page and reloads the web view exactly once.
        page.findViewById(Host.id(page, "web_view_error_button_reload")).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, web(page).getReloadInvocations());
    }

    @Test
    public void timeoutPageShowsWhenNoPageFinishesInTime() {
        game = Host.launchSandbox("member@example.com");
        DmmWebViewActivity page = open(3, null);
        View error = page.findViewById(Host.id(page, "web_view_error_page"));
        WebViewClient client = client(page);
        client.onPageStarted(page.getWebView(), PORTAL + "inquiry/", null);
        client.onPageFinished(page.getWebView(), PORTAL + "inquiry/");
        // A page that has finished does not time out even 31 seconds later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, error.getVisibility());
        client.onPageStarted(page.getWebView(), PORTAL + "inquiry/", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(View.GONE, error.getVisibility());
        // A started page with no finish is still quiet at 29 seconds but shows the timeout error
        // by 31, so the limit lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("タイムアウト", text(page, "web_view_error_title"));
    }

    @Test
    public void policyLinksOpenInTheBrowserOthersLoadInPlace() {
        game = Host.launchSandbox("member@example.com");
        DmmWebViewActivity page = open(4, null);
        WebViewClient client = client(page);
        for (String url : new String[] {DmmWebViewActivity.URL_PRIVACY, DmmWebViewActivity.URL_SUPPORT,
                DmmWebViewActivity.URL_ONLINEGAME_SERVICE, DmmWebViewActivity.URL_LEGALCOMMERCE_COM + "ovegene",
                DmmWebViewActivity.URL_LEGALCOMMERCE_COJP + "ovegene"}) {
            // Each policy link is intercepted and handed to an ACTION_VIEW intent for the same
            // URL.
            assertTrue(client.shouldOverrideUrlLoading(page.getWebView(), url));
            Intent browser = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(url, browser.getDataString());
        }
        // A portal link is intercepted too, but loaded in place with the app headers.
        assertTrue(client.shouldOverrideUrlLoading(page.getWebView(), PORTAL + "point/"));
        assertEquals(PORTAL + "point/", web(page).getLastLoadedUrl());
        assertEquals("DMM-APP", web(page).getLastAdditionalHttpHeaders().get("SMARTPHONE_APP"));
        // With unresolvable intents now failing, the browser start for the privacy link throws;
        // the client still returns true and reports the failure as a 260/260 exception event.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(page.getWebView(), DmmWebViewActivity.URL_PRIVACY));
        assertTrue(last(260, 260).getParameters().get("__EXCEPTION") != null);
    }

    @Test
    public void unknownPageReportsAnErrorAndCloses() {
        game = Host.launchSandbox("member@example.com");
        // Page 9 is not a known page, so the activity finishes at once and reports a
        // RuntimeException under class type 0.
        DmmWebViewActivity page = open(9, null);
        assertTrue(page.isFinishing());
        assertTrue(last(0, 260).getParameters().get("__EXCEPTION") instanceof RuntimeException);
    }

    /**
     * Starts the activity directly, without a game, adding URL only when one is given.
     */
    private DmmWebViewActivity open(int pageNo, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DmmWebViewActivity.class).putExtra("PAGE", pageNo);
        return Host.start(DmmWebViewActivity.class, url == null ? intent : intent.putExtra("URL", url));
    }

    /**
     * Searches from the newest event backwards and fails the test when none matches.
     */
    private TaskEvent last(int classType, int eventType) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).getClassType() == classType && events.get(i).getEventType() == eventType) {
                return events.get(i);
            }
        }
        throw new AssertionError("no " + classType + "/" + eventType);
    }

    private static ShadowWebView web(DmmWebViewActivity page) {
        return shadowOf(page.getWebView());
    }

    private static WebViewClient client(DmmWebViewActivity page) {
        return web(page).getWebViewClient();
    }

    private static DmmJavascriptInterface js(DmmWebViewActivity page) {
        // The page registers its JavaScript bridge under the name dmm.
        return (DmmJavascriptInterface) web(page).getJavascriptInterface("dmm");
    }

    private static String text(Activity a, String id) {
        return ((TextView) a.findViewById(Host.id(a, id))).getText().toString();
    }
}
