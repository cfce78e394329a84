/*
 * Robolectric tests of launch under release guest settings, where the store app steers between
 * guest and member play. Each start first runs the store's GuestAuthCheckActivity. The answer
 * helper checks the intent the SDK started and feeds a result back, and that result decides
 * whether the login screen, GuestPlayActivity or member sign-in follows. The account system
 * property supplies a signed-in member and is cleared, with the DmmApi state, after each test.
 */
package com.galratix.asdk.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmGuest;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GuestReleaseLaunchTest {

    @Before
    public void setUp() {
        Host.startServer();
        Host.initialize("settings_guest_release");
        Host.installStoreApp(1);
    }

    @After
    public void tearDown() {
        System.clearProperty("dmm.auth.account");
        DmmApi.clearDmmApi();
    }

    /**
     * Asserts that the pending intent targets the named store activity with the given request code
     * and carries the app id, then answers it with RESULT_OK and data. It returns the started
     * intent so callers can read its extras.
     */
    private static Intent answer(Activity from, String screen, int requestCode, Intent data) {
        IntentForResult started = Host.nextStarted(from);
        assertEquals("com.galratix.app.store.activity." + screen + " " + requestCode,
                started.intent.getComponent().getClassName() + " " + started.requestCode);
        assertEquals("ovegene", started.intent.getStringExtra("extrakeyAppId"));
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, data);
        return started.intent;
    }

    /**
     * A store result holding a result code, the guest id and its token, token secret and st.
     */
    private static Intent guest(int resultCode, String id) {
        return new Intent().putExtra(DmmGuest.ExtraKey.RESULT_CODE, resultCode).putExtra("extrakeyGuestId", id)
                .putExtra("extrakeyGuestOauthToken", "gtoken").putExtra("extrakeyGuestOauthTokenSecret", "gsecret")
                .putExtra("extrakeyGuestSt", "gst");
    }

    private static DmmMainActivity checkedStart() {
        DmmMainActivity main = Host.launch();
        // With extrakeyGuestAuth false, the launch goes on to the login screen or to
        // GuestPlayActivity, as the tests below expect.
        answer(main, "GuestAuthCheckActivity", DmmGuest.RequestCode.GUEST_INITIALIZE, new Intent().putExtra("extrakeyGuestAuth", false));
        return main;
    }

    @Test
    public void firstStartPlaysAsGuestFromTheLoginScreenAndLaterStartsGoToGuestPlay() {
        DmmMainActivity main = checkedStart();
        DmmGuestLoginActivity screen = Host.startNext(main, DmmGuestLoginActivity.class);
        screen.findViewById(Host.id(screen, "guestLoginButton")).performClick();
        // Coming from the login screen, the GuestPlayActivity intent carries
        // extrakeyFromGuestLogin true.
        assertTrue(answer(screen, "GuestPlayActivity", DmmGuest.RequestCode.GUEST_ID, guest(DmmGuest.ResultCode.Success.GUEST_PLAY, "7001"))
                .getBooleanExtra("extrakeyFromGuestLogin", false));
        Host.returnResult(main, screen);
        Host.startNext(main, UnityPlayerProxyActivity.class);

        // The guest result's id, st, token and secret become the SDK's user id and consumer
        // credentials.
        assertEquals("7001 gst gtoken gsecret", DmmSdkCore.getSettings().getUserId() + " " + DmmSdkCore.getSettings().getSt()
                + " " + DmmSdkCore.getConsumer().getToken() + " " + DmmSdkCore.getConsumer().getTokenSecret());
        PlatformServer.Received pv = Host.pvLog("7001");
        assertEquals("ovegene/guest", pv.param("app_id") + "/" + pv.param("logtype"));

        // After a guest start, the next start skips the login screen and goes straight to
        // GuestPlayActivity without the login-screen flag.
        main = checkedStart();
        assertFalse(answer(main, "GuestPlayActivity", DmmGuest.RequestCode.GUEST_ID, guest(DmmGuest.ResultCode.Success.GUEST_PLAY, "7002"))
                .getBooleanExtra("extrakeyFromGuestLogin", true));
        Host.startNext(main, UnityPlayerProxyActivity.class);
        assertEquals("7002", DmmSdkCore.getSettings().getUserId());

        System.setProperty("dmm.auth.account", "uniq1001:sec1001");
        main = checkedStart();
        // A MEMBER_PLAY answer brings up a registration-required dialog; confirming it leads to
        // member sign-in with the account from the property.
        assertFalse(answer(main, "GuestPlayActivity", DmmGuest.RequestCode.GUEST_ID, guest(DmmGuest.ResultCode.Success.MEMBER_PLAY, "7001"))
                .getBooleanExtra("extrakeyFromGuestLogin", true));
        Host.dialog("この機能を利用するには会員登録が必要です。").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signedInReachesTheGame(main);
    }

    private static void signedInReachesTheGame(DmmMainActivity main) {
        Host.startNext(main, UnityPlayerProxyActivity.class);
        assertEquals("1001", DmmSdkCore.getSettings().getUserId());
        // The member's unique id from the property must appear in some request body sent to the
        // server.
        assertTrue(PlatformServer.received().stream().anyMatch(r -> r.body().contains("\"exploit_id\":\"uniq1001\"")));
    }

    @Test
    public void memberSignInFromTheLoginScreenBringsItBackAtTheNextStart() {
        System.setProperty("dmm.auth.account", "uniq1001:sec1001");
        DmmMainActivity main = checkedStart();
        DmmGuestLoginActivity screen = Host.startNext(main, DmmGuestLoginActivity.class);
        screen.findViewById(Host.id(screen, "guestLoginButton")).performClick();
        answer(screen, "GuestPlayActivity", DmmGuest.RequestCode.GUEST_ID, guest(DmmGuest.ResultCode.Success.MEMBER_PLAY, "7001"));
        Host.returnResult(main, screen);
        signedInReachesTheGame(main);

        main = checkedStart();
        screen = Host.startNext(main, DmmGuestLoginActivity.class);
        screen.findViewById(Host.id(screen, "loginButton")).performClick();
        Host.returnResult(main, screen);
        signedInReachesTheGame(main);
        // After a member sign-in, the next start shows the login screen again.
        Host.startNext(checkedStart(), DmmGuestLoginActivity.class);
    }

    @Test
    public void storeAuthCheckSendsMembersToSignInAndFailsOnItsError() {
        System.setProperty("dmm.auth.account", "uniq1001:sec1001");
        DmmMainActivity main = Host.launch();
        // extrakeyGuestAuth true sends the launch straight to member sign-in.
        answer(main, "GuestAuthCheckActivity", DmmGuest.RequestCode.GUEST_INITIALIZE, new Intent().putExtra("extrakeyGuestAuth", true));
        signedInReachesTheGame(main);

        List<String> events = new ArrayList<>();
        TaskEventListener listener = e -> events.add(e.getEventType() + " " + e.getParameters().get("__EXCEPTION"));
        DmmSdk.registerTaskEventListener(listener);
        try {
            main = Host.launch();
            answer(main, "GuestAuthCheckActivity", DmmGuest.RequestCode.GUEST_INITIALIZE,
                    new Intent().putExtra(DmmGuest.ExtraKey.RESULT_CODE, DmmGuest.ResultCode.Failure.AUTH_CHECK));
            // A failure result code from the check shows the communication error dialog.
            Host.dialog("通信に失敗しました。\n通信環境の良い場所で再度お試しください。");

            // the check closed with the back key: no result intent
            main = Host.launch();
            // A cancelled check with no data shows the authentication error dialog instead.
            shadowOf(main).receiveResult(Host.nextStarted(main).intent, Activity.RESULT_CANCELED, null);
            Host.dialog("認証に失敗しました。\nしばらくしてから再度お試しください。");
        } finally {
            DmmSdk.unregisterTaskEventListener(listener);
        }
        // At least one of these failures emits a type 260 event with this exception message.
        assertTrue(events.toString(), events.contains("260 java.lang.Exception: AccessToken確認処理エラー"));
    }
}
