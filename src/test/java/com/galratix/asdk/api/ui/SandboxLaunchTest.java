/*
 * Runs launches under the sandbox through the launcher, the authentication activity and the login
 * form in Robolectric. The tests check which server calls are made, what ends up in the settings
 * and the consumer, which dialogs appear, and which task events fire. Helpers share the walk:
 * loggedIn signs in through the form, profilePage checks and starts the web-view page the launcher
 * opens, close answers that page through its "dmm" JavaScript interface, userChecks counts
 * User.Check requests, and dialogs collects the alert dialogs being shown.
 */
package com.galratix.asdk.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEventListener;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.sandbox.DmmSandboxAuthenticationActivity;
import com.galratix.asdk.core.sandbox.DmmSandboxLoginActivity;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.test.Host;
import com.galratix.asdk.unity.UnityPlayerProxyActivity;
import com.galratix.stub.PlatformServer;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SandboxLaunchTest {

    /**
     * Written as "title|message" to match the strings that dialogs() builds.
     */
    private static final String IO_ERROR = "エラー|通信に失敗しました。\n通信環境の良い場所で再度お試しください。";

    /**
     * A copy-on-write list allows additions from another thread while a test iterates it or calls
     * toString on it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Unlike the release test, only getMessage is appended, so "272/260 config down" can be
     * matched exactly. The cast assumes the parameter is an Exception.
     */
    private final TaskEventListener listener = e -> events.add(e.getClassType() + "/" + e.getEventType()
            + (e.getParameters().get("__EXCEPTION") == null ? "" : " " + ((Exception) e.getParameters().get("__EXCEPTION")).getMessage()));

    @Before
    public void setUp() {
        Host.startServer();
        DmmSdk.registerTaskEventListener(listener);
    }

    @After
    public void tearDown() {
        DmmSdk.unregisterTaskEventListener(listener);
    }

    @Test
    public void sandboxLoginReachesTheGame() {
        UnityPlayerProxyActivity game = Host.launchSandbox("member@example.com");

        assertTrue(game != null);
        // Exactly one Config.Get on the sandbox API host shows that the configuration was fetched
        // once in this launch.
        assertEquals(1, PlatformServer.received("sandbox-api.game-portal.example", "/").stream()
                .filter(r -> r.body().contains("Config.Get")).count());
        assertEquals("1001", DmmSdkCore.getSettings().getUserId());
        assertEquals("st1001", DmmSdkCore.getSettings().getSt());
        assertEquals("token1001", DmmSdkCore.getConsumer().getToken());
        assertEquals(1, userChecks("uniq1001"));
        assertTrue(events.toString(), events.contains("272/258"));
    }

    @Test
    public void secondLaunchUsesTheStoredIdWithoutTheForm() {
        Host.launchSandbox("member@example.com");
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("SandboxDmmUserInfo", 0).getString("uniqueId", "");
        // The stored uniqueId must be non-empty and must not contain "1001", so the plain user id
        // is not what gets written.
        assertFalse(stored, stored.isEmpty() || stored.contains("1001"));
        // Without this reset, the first launch's User.Check would still be counted, and the
        // assertion below expecting 1 would see 2.
        PlatformServer.reset();

        DmmMainActivity main = Host.launch();
        DmmSandboxAuthenticationActivity auth = Host.startNext(main, DmmSandboxAuthenticationActivity.class);
        // No activity started by the authentication activity means the login form was skipped.
        assertNull(shadowOf(auth).getNextStartedActivityForResult());
        Host.returnResult(main, auth);
        Host.startNext(main, UnityPlayerProxyActivity.class);
        assertEquals(1, userChecks("uniq1001"));
        // The login form's requests go to sandbox-api.example, as the login form test shows, so an
        // empty list means no login was sent.
        assertTrue(PlatformServer.received("sandbox-api.example", "/").isEmpty());
    }

    @Test
    public void storedIdTheServerDoesNotKnowFallsToDmmAuthAndFails() {
        // Stores an id the server does not know, so authentication skips the form and the launch
        // goes on with that id.
        new SandboxUserInfo(RuntimeEnvironment.getApplication()).setUniqueId("uniq9999");
        DmmMainActivity main = Host.launch();
        Host.returnResult(main, Host.startNext(main, DmmSandboxAuthenticationActivity.class));

        String message = "DMM認証: ステータス [0] NOT_SIGNED_IN";
        // Compared as sets because the two dialogs may be collected in either order.
        assertEquals(Set.of("エラー|認証に失敗しました。\nしばらくしてから再度お試しください。", "エラー|ゲームの起動に失敗しました。\n" + message),
                dialogs(2));
        assertTrue(events.toString(), events.contains("272/260 " + message));
        assertEquals(1, userChecks("uniq9999"));
    }

    @Test
    public void userWithoutProfileFillsItInThenPlays() {
        // Only the first User.Check fails, with code 2000. The launcher then opens web-view page
        // 1, and the second check succeeds, which gives the count of 2 below.
        PlatformServer.failNext("User.Check", 2000, "no profile");
        DmmMainActivity main = loggedIn();
        DmmWebViewActivity page = profilePage(main);
        assertEquals("https://www.game-portal.example/sp/profile/", shadowOf(page.getWebView()).getLastLoadedUrl());
        assertEquals("プロフィール", page.getTitle());

        // The page answers "ok" as its script would, and the launcher then receives the page's
        // result.
        close(page, "ok");
        Host.returnResult(main, page);
        Host.startNext(main, UnityPlayerProxyActivity.class);
        assertEquals(2, userChecks("uniq1001"));
        assertEquals("1001", DmmSdkCore.getSettings().getUserId());
    }

    @Test
    public void profilePageCancelledEndsTheLaunch() {
        PlatformServer.failNext("User.Check", 2000, "no profile");
        DmmMainActivity main = loggedIn();
        DmmWebViewActivity page = profilePage(main);
        close(page, "cancel");
        Host.returnResult(main, page);

        assertTrue(main.isFinishing());
        // containsAll with exact strings works because these events carry no exception.
        assertTrue(events.toString(), events.containsAll(List.of("257/259", "272/259")));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // One check means no retry follows the cancel.
        assertEquals(1, userChecks("uniq1001"));
    }

    @Test
    public void maintenanceShowsTheServersMessageAndNoLogin() {
        PlatformServer.setMaintenance(true, "12時まで メンテナンス中です");
        DmmMainActivity main = Host.launch();
        assertEquals(Set.of("メンテナンス|12時まで メンテナンス中です"), dialogs(1));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // The maintenance dialog is the latest one, and its positive button ends the launcher.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await("the launcher to end", main::isFinishing);

        // An empty message from the server makes the launcher show its own default maintenance
        // text instead.
        PlatformServer.setMaintenance(true, "");
        DmmMainActivity second = Host.launch();
        assertEquals(Set.of("メンテナンス|ただいまメンテナンス中です。\nしばらくしてから再度お試しください。"), dialogs(1));
        assertNull(shadowOf(second).getNextStartedActivityForResult());
        assertTrue(PlatformServer.received("sandbox-api.example", "/").isEmpty());
        // "uniq" matches any id with that prefix, so zero means no User.Check was sent at all.
        assertEquals(0, userChecks("uniq"));
    }

    @Test
    public void configErrorShowsTheErrorAndFailureDialogs() {
        // The first Config.Get fails with code 500. Its message, "config down", shows up both in
        // the failure dialog and in the event.
        PlatformServer.failNext("Config.Get", 500, "config down");
        DmmMainActivity main = Host.launch();

        assertEquals(Set.of(IO_ERROR, "エラー|ゲームの起動に失敗しました。\nconfig down"), dialogs(2));
        assertTrue(events.toString(), events.contains("272/260 config down"));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void userCheckErrorShowsTheErrorAndFailureDialogs() {
        PlatformServer.failNext("User.Check", 2001, "black listed");
        DmmMainActivity main = loggedIn();
        // The server's message arrives with the same prefix twice. The event text and the dialog
        // text must repeat it exactly.
        String message = "ユーザー情報取得: ユーザー情報取得: black listed";

        assertEquals(Set.of(IO_ERROR, "エラー|ゲームの起動に失敗しました。\n" + message), dialogs(2));
        assertTrue(events.toString(), events.contains("272/260 " + message));
        // The success event must not fire once the user check has failed.
        assertFalse(events.contains("272/258"));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /**
     * Each returnResult first waits for the child to finish, so the order matters: form to auth
     * first, then auth to the launcher.
     */
    private static DmmMainActivity loggedIn() {
        DmmMainActivity main = Host.launch();
        DmmSandboxAuthenticationActivity auth = Host.startNext(main, DmmSandboxAuthenticationActivity.class);
        DmmSandboxLoginActivity form = Host.startNext(auth, DmmSandboxLoginActivity.class);
        Host.login(form, "member@example.com", "member-pass");
        Host.returnResult(auth, form);
        Host.returnResult(main, auth);
        return main;
    }

    /**
     * getIntExtra defaults to 0, so a start without the PAGE extra fails the check for 1.
     */
    private static DmmWebViewActivity profilePage(DmmMainActivity main) {
        IntentForResult started = Host.nextStarted(main);
        assertEquals(DmmWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("PAGE", 0));
        return Host.start(DmmWebViewActivity.class, started.intent);
    }

    /**
     * Calls the object registered under "dmm" directly, with the JSON a page would send.
     */
    private static void close(DmmWebViewActivity page, String responseCode) {
        ((DmmJavascriptInterface) shadowOf(page.getWebView()).getJavascriptInterface("dmm"))
                .executeCommand("close", "{\"response_code\":\"" + responseCode + "\"}");
    }

    /**
     * Counts requests whose body holds both "User.Check" and the id. A short id such as "uniq"
     * counts every matching check.
     */
    private static long userChecks(String uniqueId) {
        return PlatformServer.received("sandbox-api.game-portal.example", "/").stream()
                .filter(r -> r.body().contains("User.Check") && r.body().contains(uniqueId)).count();
    }

    /**
     * Polls until at least count distinct "title|message" pairs have been seen showing. The set
     * keeps a dialog seen on several polls from counting twice. A dialog dismissed after it was
     * seen stays in the set. Casting assumes every showing dialog is an AlertDialog.
     */
    private static Set<String> dialogs(int count) {
        Set<String> shown = new LinkedHashSet<>();
        Host.await(count + " dialogs", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) {
                    shown.add(shadowOf((AlertDialog) d).getTitle() + "|" + shadowOf((AlertDialog) d).getMessage());
                }
            }
            // With >=, an extra dialog does not stall the wait, but the caller's set comparison
            // then fails.
            return shown.size() >= count;
        });
        return shown;
    }
}
