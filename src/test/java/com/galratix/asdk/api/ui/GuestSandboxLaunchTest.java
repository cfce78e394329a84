/*
 * Robolectric tests of the guest login screen under sandbox guest settings: its landscape images,
 * and that each of its two buttons accepts only its own account grade. setUp opens the screen from
 * a fresh main activity. login drives a button through sandbox authentication and stores the auth
 * activity in a field that reachGame needs, so login must run first.
 */
package com.galratix.asdk.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.widget.ImageView;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.sandbox.DmmSandboxAuthenticationActivity;
import com.galratix.asdk.core.sandbox.DmmSandboxLoginActivity;
import com.galratix.asdk.test.Host;
import com.galratix.asdk.unity.UnityPlayerProxyActivity;
import com.galratix.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestSandboxLaunchTest {

    private DmmMainActivity main;
    private DmmGuestLoginActivity screen;
    private DmmSandboxAuthenticationActivity auth;

    @Before
    public void setUp() {
        Host.startServer();
        Host.initialize("settings_guest_sandbox");
        main = Host.launch();
        screen = Host.startNext(main, DmmGuestLoginActivity.class);
    }

    @After
    public void tearDown() {
        DmmApi.clearDmmApi();
    }

    /**
     * Returns the resource entry name of the drawable that built an image view on the screen.
     */
    private String drawable(String id) {
        int res = shadowOf(((ImageView) screen.findViewById(Host.id(screen, id))).getDrawable()).getCreatedFromResId();
        return screen.getResources().getResourceEntryName(res);
    }

    private DmmSandboxLoginActivity login(String button, String loginId) {
        screen.findViewById(Host.id(screen, button)).performClick();
        auth = Host.startNext(screen, DmmSandboxAuthenticationActivity.class);
        DmmSandboxLoginActivity form = Host.startNext(auth, DmmSandboxLoginActivity.class);
        Host.login(form, loginId, PlatformServer.account(loginId).password());
        return form;
    }

    /**
     * Results go back innermost first (form to auth, auth to screen, screen to main) before the
     * game is expected to start.
     */
    private void reachGame(DmmSandboxLoginActivity form, String userId) {
        Host.returnResult(auth, form);
        Host.returnResult(screen, auth);
        Host.returnResult(main, screen);
        Host.startNext(main, UnityPlayerProxyActivity.class);
        assertEquals(userId, DmmSdkCore.getSettings().getUserId());
        // The signed-in user's token is expected to be "token" followed by the user id.
        assertEquals("token" + userId, DmmSdkCore.getConsumer().getToken());
    }

    @Test
    public void guestLoginScreenFollowsOrientationAndColor() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals("guest_bg_land", drawable("guestLoginImage"));
        assertEquals("btn_member_play_bl", drawable("loginButton"));
        assertEquals("btn_guest_play_bl", drawable("guestLoginButton"));
    }

    @Test
    public void memberButtonLogsAMemberIn() {
        reachGame(login("loginButton", "friend@example.com"), "1002");
    }

    @Test
    public void guestButtonLogsAGuestIn() {
        DmmSandboxLoginActivity form = login("guestLoginButton", "guest@example.com");
        // The guest button marks the login form as guest mode.
        assertTrue(form.getIntent().getBooleanExtra("extrakeyGuestMode", false));
        reachGame(form, "1003");
    }

    @Test
    public void wrongGradeGetsTheGradeCheckDialogAndNoLogin() {
        DmmSandboxLoginActivity form = login("guestLoginButton", "member@example.com");
        // A member account in the guest form gets a grade dialog, and the form stays open.
        Host.dialog("会員ユーザーはゲストログインできません。");
        assertFalse(form.isFinishing());
        // A fresh launch gives a new login screen for the opposite check.
        screen = Host.startNext(Host.launch(), DmmGuestLoginActivity.class);
        form = login("loginButton", "guest@example.com");
        Host.dialog("ゲストユーザーはこのログイン画面からログインできません。");
        assertFalse(form.isFinishing());
        // Neither wrong-grade attempt may send a User.Check request.
        assertTrue(PlatformServer.received().stream().noneMatch(r -> r.body().contains("User.Check")));
    }
}
