/*
 * Robolectric tests of the tracking integration driven through AiadSdkWrapper. Each case launches
 * a member under a given settings file, then waits for the posts the stub platform server records
 * from the tracker. It checks their type, event ids, uuid, member id and amount. started holds
 * activity intents drained from the shadow application, so awaitStart can pick one out by
 * predicate and remove it. tearDown clears the wrapper and the account system property between
 * tests. The cases cover first boot and later boots, the sync browser launch, sign up from a web
 * page, spend posts, a settings file missing a list, dry-run logging outside production release,
 * and init's manifest checks.
 */
package com.galratix.asdk.api.dmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.ui.DmmWebViewActivity;
import com.galratix.asdk.test.Host;
import com.galratix.stub.PlatformServer;
import com.galratix.stub.PlatformServer.TrackerPost;
import com.zaltavik.AIADSDK;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AiadTrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Intents drained from the shadow app, kept until a matching awaitStart removes them.
     */
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void setUp() {
        Host.startServer();
    }

    @After
    public void tearDown() {
        // Resets the wrapper and the sign-in account so the next test starts with neither.
        AiadSdkWrapper.clearInstance();
        System.clearProperty("dmm.auth.account");
    }

    @Test
    public void productionLaunchesSendFirstBootThenBootAndOpenTheSync() throws Exception {
        launchMember("settings_prod_release");
        // On the first launch, the first multi_boot post carries 3101. A browser intent is also
        // started at the tracker's sync path, with the same uuid and the app's URL scheme.
        TrackerPost first = post("multi_boot", 1);
        assertEquals(List.of(3101L), first.eventIds());
        Intent browser = awaitStart(i -> i.getData() != null && "tracker.example".equals(i.getData().getHost()));
        Uri sync = browser.getData();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("/api/app/sync", sync.getPath());
        assertEquals(first.uuid(), sync.getQueryParameter("uuid"));
        assertEquals("ovegene://", sync.getQueryParameter("urlScheme"));
        // Opens the sync URL as the browser would; closing the stream is all that is needed.
        new URL(sync.toString()).openStream().close();

        launchMember("settings_prod_release");
        // On the second launch, post 2 is a plain boot with 3102 and the same uuid as before.
        TrackerPost boot = post("multi_boot", 2);
        assertEquals(List.of(3102L), boot.eventIds());
        assertEquals(first.uuid(), boot.uuid());
        // Waits, then drains and checks that no intent with data was started, so the sync page
        // opens only on the first boot.
        Thread.sleep(500);
        drain();
        assertTrue(started.toString(), started.stream().noneMatch(i -> i.getData() != null));
    }

    @Test
    public void pageSetUserIdSendsSignUp() throws Exception {
        launchMember("settings_prod_release");
        DmmWebViewActivity page = Host.start(DmmWebViewActivity.class,
                new Intent(app, DmmWebViewActivity.class).putExtra(DmmWebViewActivity.KEY_PAGE, DmmWebViewActivity.PAGE_PROFILE));
        // Fetches the page's "dmm" JavaScript bridge object and invokes its executeCommand by
        // reflection with setAccessible.
        Object dmm = shadowOf((WebView) page.findViewById(Host.id(page, "web_view"))).getJavascriptInterface("dmm");
        var execute = dmm.getClass().getMethod("executeCommand", String.class, String.class);
        execute.setAccessible(true);
        // An empty user_id must not send a sign up; only the call with 1001 does, and the single
        // sign_up post after the wait confirms it.
        execute.invoke(dmm, "setUserId", "{\"user_id\":\"\"}");
        execute.invoke(dmm, "setUserId", "{\"user_id\":\"1001\"}");
        TrackerPost signUp = post("sign_up", 1);
        assertEquals(List.of(3103L), signUp.eventIds());
        assertEquals("1001", signUp.memberId());
        Thread.sleep(300);
        assertEquals(1, posts("sign_up").size());
    }

    @Test
    public void spendSendsEachSpendIdAndBothCommonIdsWithTheUser() {
        launchMember("settings_prod_release");
        AiadSdkWrapper.spend(500);
        // Waits for four spend posts: the two spend ids from the settings plus two common ids,
        // each in its own post.
        post("spend", 4);
        assertEquals(Set.of(3104L, 3105L, 1474L, 984L),
                posts("spend").stream().map(p -> p.eventIds().get(0)).collect(Collectors.toSet()));
        // Every post carries member 1001 and the amount 500 as a double.
        assertTrue(posts("spend").stream().allMatch(p -> "1001".equals(p.memberId()) && p.amount() == 500.0));
    }

    @Test
    public void bootsNeedAllFourEventIdLists() throws Exception {
        // This settings file lacks a list, so only two spend posts are sent. After the wait, those
        // two are all the tracker received, with no boot posts.
        launchMember("settings_prod_no_spend");
        AiadSdkWrapper.spend(100);
        post("spend", 2);
        Thread.sleep(300);
        assertEquals(2, PlatformServer.trackerPosts().size());
    }

    @Test
    public void outsideProductionReleaseOnlyDryRunLinesAreWritten() throws Exception {
        // Default settings and the release-mode file are both outside production release. Calls
        // here only log lines marked dry run, and nothing reaches the tracker host.
        Host.launch();
        AiadSdkWrapper.spend(100);
        // Cleared so the following initialize sets the wrapper up again under settings_release.
        AiadSdkWrapper.clearInstance();
        DmmSdk.initialize(app, xml("settings_release"));
        AiadSdkWrapper.signUp("1001");
        Thread.sleep(300);
        String lines = ShadowLog.getLogsForTag("AIADSDK").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        for (String line : new String[] {"init(dry run)", "(first)boot(dry run)", "eventId=3105 memberId=",
                "eventId=984 memberId=", "signUp(dry run), eventId=3103memberId=1001"}) {
            assertTrue(lines, lines.contains(line));
        }
        assertEquals(List.of(), PlatformServer.received("tracker.example", "/"));
    }

    @Test
    public void initNeedsThePermissionsAndTheUrlScheme() {
        // Edits the app's package info in place, so init sees a manifest without
        // ACCESS_NETWORK_STATE.
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        own.requestedPermissions = new String[] {"android.permission.INTERNET"};
        assertTrue(assertThrows(IllegalStateException.class, () -> AIADSDK.init(app)).getMessage()
                .contains("ACCESS_NETWORK_STATE"));
        own.requestedPermissions = new String[] {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"};
        AIADSDK.init(app);
        // With the permissions in place, removing the url_scheme meta-data is the next thing init
        // rejects.
        own.applicationInfo.metaData.remove("com.zaltavik.url_scheme");
        assertTrue(assertThrows(IllegalStateException.class, () -> AIADSDK.init(app)).getMessage().contains("URL Scheme"));
    }

    /**
     * Steps run in order: fresh wrapper, settings, store app installed, account property set,
     * launch. It returns once the game activity has been started.
     */
    private void launchMember(String settings) {
        AiadSdkWrapper.clearInstance();
        DmmSdk.initialize(app, xml(settings));
        Host.installStoreApp(1);
        System.setProperty("dmm.auth.account", "uniq1001:sec1001");
        Host.launch();
        awaitStart(i -> i.getComponent() != null && i.getComponent().getClassName().endsWith("UnityPlayerProxyActivity"));
    }

    private void drain() {
        // Pulls every pending started intent into started.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(i);
        }
    }

    private Intent awaitStart(Predicate<Intent> which) {
        Host.await("a started activity", () -> {
            drain();
            return started.stream().anyMatch(which);
        });
        // Returns the first match and removes it, so a second awaitStart with the same predicate
        // needs a new start.
        Intent found = started.stream().filter(which).findFirst().get();
        started.remove(found);
        return found;
    }

    private static List<TrackerPost> posts(String type) {
        return PlatformServer.trackerPosts().stream().filter(p -> p.type().equals(type)).collect(Collectors.toList());
    }

    /**
     * Waits until at least n posts of the type exist and returns the nth, counting from 1.
     */
    private static TrackerPost post(String type, int n) {
        Host.await(n + " " + type + " posts", () -> posts(type).size() >= n);
        return posts(type).get(n - 1);
    }

    private int xml(String name) {
        return app.getResources().getIdentifier(name, "xml", app.getPackageName());
    }
}
