/*
 * Exercises the sandbox login form on its own: empty fields, a rejected password, closing or
 * backing out, and the save-id checkbox. openForm walks the launcher through the authentication
 * activity to the form and stores all three activities in fields. The other helpers read those
 * fields, so openForm has to run first. toTheGame hands the form's result to the authentication
 * activity and that result on to the launcher, then waits for the game activity. assertCancelled
 * checks that a cancel leaves no further activity, no dialog and no User.Check.
 */
package com.galratix.asdk.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galratix.asdk.core.sandbox.DmmSandboxAuthenticationActivity;
import com.galratix.asdk.core.sandbox.DmmSandboxLoginActivity;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.test.Host;
import com.galratix.asdk.unity.UnityPlayerProxyActivity;
import com.galratix.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SandboxLoginFormTest {

    /**
     * The three activities below are replaced on every openForm call, so a test can open the form
     * again after finishing with it.
     */
    private DmmMainActivity main;
    private DmmSandboxAuthenticationActivity auth;
    private DmmSandboxLoginActivity form;

    @Before
    public void setUp() {
        Host.startServer();
    }

    @Test
    public void emptyIdOrPasswordAsksForBothAndSendsNothing() {
        openForm();
        Host.login(form, "member@example.com", "");
        // The same prompt appears whichever of the two fields is empty.
        assertEquals("ログインIDとパスワードを入力してください。", text("loginAnnounce"));
        Host.login(form, "", "member-pass");
        assertEquals("ログインIDとパスワードを入力してください。", text("loginAnnounce"));

        assertFalse(form.isFinishing());
        // The form stays open and nothing reaches the login host.
        assertTrue(PlatformServer.received("sandbox-api.example", "/").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheFormStays() {
        openForm();
        Host.login(form, "member@example.com", "wrong-pass");
        // The server's answer comes back asynchronously, so the label's text is polled while the
        // main looper runs.
        Host.await("the login answer", () -> text("loginAnnounce").equals("ログインIDまたはパスワードが正しくありません。"));
        assertFalse(form.isFinishing());
        // The first request sent to the login host carries the password that was typed.
        assertTrue(PlatformServer.received("sandbox-api.example", "/").get(0).body().contains("wrong-pass"));

        // The same form accepts a second attempt and goes on to the game.
        Host.login(form, "member@example.com", "member-pass");
        toTheGame();
    }

    @Test
    public void closeOrBackCancelsTheLaunch() {
        openForm();
        form.findViewById(Host.id(form, "closebutton")).performClick();
        assertCancelled();

        openForm();
        // Both events are needed: Activity tracks the back key on the down event and handles the
        // press only on a tracked up event.
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertCancelled();
    }

    @Test
    public void savedIdFillsTheNextFormUntilUnchecked() {
        openForm();
        check(true);
        Host.login(form, "member@example.com", "member-pass");
        toTheGame();
        // The saved login id must be non-empty and must not hold the plain "member" text.
        String stored = form.getSharedPreferences("SandboxDmmSaveLoginInfo", 0).getString("saveLoginId", "");
        assertFalse(stored, stored.isEmpty() || stored.contains("member"));

        // Without clearing the stored user, the next launch would skip the form, as the sandbox
        // launch test shows.
        logOut();
        openForm();
        assertEquals("member@example.com", text("loginId"));
        // The form comes back filled in, with the box still checked.
        assertTrue(((CheckBox) form.findViewById(Host.id(form, "loginChkSaveId"))).isChecked());
        check(false);
        Host.login(form, "member@example.com", "member-pass");
        toTheGame();

        logOut();
        openForm();
        // After a login with the box unchecked, the next form starts empty.
        assertEquals("", text("loginId"));
    }

    private void openForm() {
        main = Host.launch();
        auth = Host.startNext(main, DmmSandboxAuthenticationActivity.class);
        form = Host.startNext(auth, DmmSandboxLoginActivity.class);
    }

    private void toTheGame() {
        Host.returnResult(auth, form);
        Host.returnResult(main, auth);
        Host.startNext(main, UnityPlayerProxyActivity.class);
    }

    private void assertCancelled() {
        Host.returnResult(auth, form);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());
        // The authentication activity reports a cancel with this exact extra value. The launcher
        // then ends without starting anything.
        assertEquals("CANCELD_LOGIN", shadowOf(auth).getResultIntent().getStringExtra("loginErrorMessageFromPortalApp"));
        Host.returnResult(main, auth);
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // A cancel shows no dialog and sends no User.Check.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(PlatformServer.received("sandbox-api.game-portal.example", "/").stream()
                .noneMatch(r -> r.body().contains("User.Check")));
    }

    private void check(boolean on) {
        ((CheckBox) form.findViewById(Host.id(form, "loginChkSaveId"))).setChecked(on);
    }

    private static void logOut() {
        new SandboxUserInfo(RuntimeEnvironment.getApplication()).clearUserInfo();
    }

    /**
     * Reads any TextView on the form by its resource name through Host.id.
     */
    private String text(String name) {
        return ((TextView) form.findViewById(Host.id(form, name))).getText().toString();
    }
}
