/*
 * Drives the launcher through launches under the release settings in Robolectric and checks where
 * each one ends: in the game activity, in a view intent, or at an error dialog. setUp starts
 * PlatformServer, loads settings_release and registers a listener that records each task event as
 * text. tearDown removes the listener, the dmm.auth.account property and the cached APIs, so one
 * test's state does not carry into the next. Each test arranges the store app version, the account
 * property and any server failure before calling Host.launch, then reads the User.Check requests
 * through userChecks.
 */
package com.galratix.asdk.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEventListener;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.test.Host;
import com.galratix.asdk.unity.UnityPlayerProxyActivity;
import com.galratix.stub.PlatformServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReleaseLaunchTest {

    /**
     * Must equal the dialog's message exactly, because Host.dialog compares the text with equals.
     */
    private static final String AUTH_ERROR = "認証に失敗しました。\nしばらくしてから再度お試しください。";
    private final List<String> events = new ArrayList<>();
    /**
     * Each event becomes "classType/eventType", plus a space and the exception's toString when one
     * is attached. For example, class 272 with type 258 and no exception becomes "272/258", which
     * lets the first test use an exact contains.
     */
    private final TaskEventListener listener = e -> events.add(e.getClassType() + "/" + e.getEventType()
            + (e.getParameters().get("__EXCEPTION") == null ? "" : " " + e.getParameters().get("__EXCEPTION")));

    @Before
    public void setUp() {
        Host.startServer();
        Host.initialize("settings_release");
        DmmSdk.registerTaskEventListener(listener);
    }

    @After
    public void tearDown() {
        DmmSdk.unregisterTaskEventListener(listener);
        // Left set, the account would stay signed in for a later test that sets none, such as the
        // nobody-signed-in case.
        System.clearProperty("dmm.auth.account");
        DmmApi.clearDmmApi();
    }

    /**
     * Returns the exploit_id of each User.Check request in the order it arrived. A body that
     * matches the filter but has no exploit_id field leaves replaceAll with no match, so the whole
     * body is added instead.
     */
    private List<String> userChecks() {
        List<String> ids = new ArrayList<>();
        PlatformServer.received().stream().filter(r -> r.body().contains("\"User.Check\""))
                .forEach(r -> ids.add(r.body().replaceAll(".*\"exploit_id\":\"([^\"]*)\".*", "$1")));
        return ids;
    }

    @Test
    public void signedInMemberReachesTheGameAndLogsThePv() {
        Host.installStoreApp(1);
        System.setProperty("dmm.auth.account", "uniq1002:sec1002");
        DmmMainActivity main = Host.launch();
        Host.startNext(main, UnityPlayerProxyActivity.class);

        // A single User.Check carrying the account's id shows that the launch checked the user
        // once, with no retry.
        assertEquals(List.of("uniq1002"), userChecks());
        assertEquals("1002", DmmSdkCore.getSettings().getUserId());
        assertEquals("token1002", DmmSdkCore.getConsumer().getToken());
        PlatformServer.Received pv = Host.pvLog("1002");
        // The expected "null" also holds when param yields null, because string concatenation
        // prints null as "null".
        assertEquals("ovegene/null", pv.param("app_id") + "/" + pv.param("logtype"));
        assertTrue(main.isFinishing());
        assertTrue(events.toString(), events.contains("272/258"));
    }

    @Test
    public void olderStoreAppGetsTheUpdateDialogWhoseOkOpensTheRedirectUrl() {
        // The server advertises version 3 while the installed store app is version 2. This gap is
        // the case that brings up the update dialog.
        PlatformServer.setStoreAppVersion(3, "新しいストアアプリがあります。", "http://www.appstore-general.example/app/update/");
        Host.installStoreApp(2);
        System.setProperty("dmm.auth.account", "uniq1001:sec1001");
        DmmMainActivity main = Host.launch();
        AlertDialog dialog = Host.dialog("新しいストアアプリがあります。");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // await idles the main looper until the launcher finishes, so work posted by the click has
        // run before the started intent is read.
        Host.await("the launch to end", main::isFinishing);

        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.appstore-general.example/app/update/", view.getAction() + " " + view.getData());
        assertEquals(List.of(), userChecks());
    }

    @Test
    public void noStoreAppOpensTheDownloadPageAndEnds() {
        System.setProperty("dmm.auth.account", "uniq1001:sec1001");
        DmmMainActivity main = Host.launch();
        Host.await("the launch to end", main::isFinishing);

        // No store app is installed in this test, so the launcher opens the download page.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://www.dmm.com/app/-/appstore/download/", view.getAction() + " " + view.getData());
        // A second start of null shows the download page was the only activity started.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(List.of(), userChecks());
    }

    @Test
    public void nobodySignedInGetsTheAuthErrorWithTheSignInStatus() {
        Host.installStoreApp(1);
        DmmMainActivity main = Host.launch();
        AlertDialog dialog = Host.dialog(AUTH_ERROR);

        // The check uses startsWith and contains because the listener appends the exception's full
        // toString after the numbers.
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("272/260") && e.contains("ステータス [0] NOT_SIGNED_IN")));
        assertEquals(List.of(), userChecks());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await("the launch to end", main::isFinishing);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void unknownUserAutoLogsInAndIsCheckedAgain() {
        Host.installStoreApp(1);
        // Only the first User.Check fails, with code 300. The test expects a second check for the
        // same id that succeeds and sets user id 1001.
        PlatformServer.failNext("User.Check", 300, "exploit_id is invalid");
        System.setProperty("dmm.auth.account", "uniq1001:sec1001");
        DmmMainActivity main = Host.launch();
        Host.startNext(main, UnityPlayerProxyActivity.class);

        assertEquals(List.of("uniq1001", "uniq1001"), userChecks());
        assertEquals("1001", DmmSdkCore.getSettings().getUserId());
    }
}
