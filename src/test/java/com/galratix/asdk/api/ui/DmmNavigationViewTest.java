/*
 * Robolectric tests of the navigation drawer on the game screen: what each entry opens, how
 * targets change once the store app is installed, the recommended-game tiles, sandbox logout, a
 * locked right-hand drawer with its first-start balloon toast, and guest handling of paid entries.
 * setUp starts the platform server, and each test reaches the game activity through a sandbox
 * login. The helpers clicks and text turn started intents and views into short strings, so whole
 * sequences are compared with one assertion.
 */
package com.galratix.asdk.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galratix.asdk.api.DmmGuest;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.sandbox.DmmSandboxAuthenticationActivity;
import com.galratix.asdk.core.sandbox.DmmSandboxLoginActivity;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.test.Host;
import com.galratix.asdk.unity.UnityPlayerProxyActivity;
import com.galratix.games.ovegene.resources.R;
import com.galratix.stub.PlatformServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DmmNavigationViewTest {

    /**
     * Target expected for store-related entries while no store app is installed.
     */
    private static final String DOWNLOAD = "https://www.portal-global.example/app/-/appstore/download/";

    @Before
    public void setUp() {
        Host.startServer();
    }

    @Test
    public void drawerOpensTheMenuPagesTheStoreAndRecommendedGames() {
        Host.initialize("settings_drawer");
        UnityPlayerProxyActivity game = Host.launchSandbox("member@example.com");
        // The drawer is the first child of the content view, and its toggle button is the second
        // child of the drawer's first child; one button both opens and closes the left drawer.
        DmmDrawerLayout drawer = (DmmDrawerLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        View button = ((ViewGroup) drawer.getChildAt(0)).getChildAt(1);
        button.performClick();
        assertTrue(drawer.isDrawerVisible(Gravity.LEFT));
        button.performClick();
        assertFalse(drawer.isDrawerVisible(Gravity.LEFT));

        List<String> labels = new ArrayList<>();
        for (String id : new String[] {"drawer_mygame", "drawer_point", "drawer_setting", "drawer_announce",
                "drawer_inquiry", "drawer_term"}) {
            labels.add(text(game, game.findViewById(Host.id(game, id))));
        }
        assertEquals(Arrays.asList("マイゲーム", "ポイント購入", "設定", "お知らせ", "お問い合わせ", "利用規約"), labels);
        // Without the store app, page entries open DmmWebViewActivity with a PAGE number, terms
        // opens the rule URL, and my-game, announcements and the header all fall back to DOWNLOAD.
        assertEquals(Arrays.asList("DmmWebViewActivity 7", "DmmWebViewActivity 4", "DmmWebViewActivity 3",
                "https://www.game-portal.example/sp/rule/", DOWNLOAD, DOWNLOAD, DOWNLOAD),
                clicks(game, "drawer_point", "drawer_setting", "drawer_inquiry", "drawer_term", "drawer_mygame",
                        "drawer_announce", "navigation_header"));

        View first = game.findViewById(Host.id(game, "reccomend_game_1"));
        View second = game.findViewById(Host.id(game, "reccomend_game_2"));
        // The tiles are filled in asynchronously from the server, so the test waits until the
        // first is shown before reading either.
        Host.await("recommended games", () -> first.getVisibility() == View.VISIBLE);
        // Each tile reads as its name plus the int visibility of its new icon: 0 (VISIBLE) marks
        // the first game as new, 8 (GONE) leaves the second unmarked.
        assertEquals("パズルクエスト 0 カードバトル 8", text(game, first) + " " + text(game, second));
        // The first game's icon must have been fetched from the portal exactly once.
        assertEquals(1, PlatformServer.received("www.game-portal.example", "/img/app/puzzle_quest.png").size());
        assertEquals(DOWNLOAD, clicks(game, "reccomend_game_1").get(0));

        // With the store app installed, the same three entries start store activities instead of
        // opening the download URL.
        Host.installStoreApp(1);
        assertEquals(Arrays.asList("MyAppActivity", "AnnouncementListActivity", "MainActivity"),
                clicks(game, "drawer_mygame", "drawer_announce", "navigation_header"));
        second.performClick();
        Intent open = shadowOf(game).getNextStartedActivity();
        // The tile opens the store through its URL scheme and passes the game's id as an extra.
        assertEquals("dmmgamestore://netgame card_battle", open.getDataString() + " " + open.getStringExtra("extrakeyAppId"));

        game.findViewById(Host.id(game, "drawer_sandbox_logout")).performClick();
        // Logout asks for confirmation first; the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await("logout", game::isFinishing);
        assertNull(new SandboxUserInfo(game).getUniqueId());
        // With no ids, clicks still pops one intent, here the main activity started after logout.
        assertEquals("DmmMainActivity", clicks(game).get(0));
    }

    @Test
    public void lockedDrawerOnTheRightOpensByItsButtonWithTheRightBalloon() {
        Activity game = Host.launchSandbox("member@example.com");
        // Clearing this preference makes the launch count as a first start, so initializeDmmMenu
        // below shows the balloon toast.
        game.getSharedPreferences("IsFirstStartKey", 0).edit().clear().commit();
        game.setContentView(game.getResources().getIdentifier("test_drawer_right", "layout", game.getPackageName()));
        DmmDrawerLayout drawer = (DmmDrawerLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // openDrawer has no visible effect on this drawer, while its first child, the button,
        // still toggles it.
        drawer.openDrawer(Gravity.RIGHT);
        assertFalse(drawer.isDrawerVisible(Gravity.RIGHT));
        drawer.getChildAt(0).performClick();
        assertTrue(drawer.isDrawerVisible(Gravity.RIGHT));
        drawer.getChildAt(0).performClick();
        assertFalse(drawer.isDrawerVisible(Gravity.RIGHT));

        DmmSdk.initializeDmmMenu(game);
        assertEquals(R.id.toast_first_ballon_right_root, ShadowToast.getLatestToast().getView().getId());
        assertEquals(Gravity.RIGHT, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void guestModeAsksTheGradeAndSendsAGuestToTheUpgrade() {
        Host.initialize("settings_guest_sandbox");
        Host.installStoreApp(1);
        UnityPlayerProxyActivity game = launchGuestSandbox("guestLoginButton", "guest@example.com");
        // A guest tapping point purchase is sent to the store's upgrade screen for a result, not
        // to a web page.
        game.findViewById(Host.id(game, "drawer_point")).performClick();
        IntentForResult upgrade = Host.nextStarted(game);
        assertEquals("com.galratix.app.store.activity.GuestUpgradeActivity", upgrade.intent.getComponent().getClassName());
        assertEquals(DmmGuest.RequestCode.GUEST_UPGRADE, upgrade.requestCode);
        // Exactly one profile request is expected to have reached the server by this point.
        assertEquals(1, PlatformServer.received("osapi.game-portal.example", "/social/rest/people/@me/@self").size());

        // A second launch as a member checks that a drawer entry then opens a web page normally.
        game = launchGuestSandbox("loginButton", "member@example.com");
        game.findViewById(Host.id(game, "drawer_setting")).performClick();
        assertEquals(4, Host.nextStarted(game).intent.getIntExtra("PAGE", 0));
    }

    /**
     * Walks the guest chain: main, login choice, sandbox auth, login form. Results go back
     * innermost first (form to auth, auth to choice, choice to main), because each screen answers
     * only after its child has; main then starts the game.
     */
    private static UnityPlayerProxyActivity launchGuestSandbox(String button, String loginId) {
        DmmMainActivity main = Host.launch();
        DmmGuestLoginActivity choice = Host.startNext(main, DmmGuestLoginActivity.class);
        choice.findViewById(Host.id(choice, button)).performClick();
        DmmSandboxAuthenticationActivity auth = Host.startNext(choice, DmmSandboxAuthenticationActivity.class);
        DmmSandboxLoginActivity form = Host.startNext(auth, DmmSandboxLoginActivity.class);
        Host.login(form, loginId, PlatformServer.account(loginId).password());
        Host.returnResult(auth, form);
        Host.returnResult(choice, auth);
        Host.returnResult(main, choice);
        return Host.startNext(main, UnityPlayerProxyActivity.class);
    }

    /**
     * Clicks every id first, then pops one started intent per id, and at least one when ids is
     * empty.
     */
    private static List<String> clicks(Activity game, String... ids) {
        List<String> started = new ArrayList<>();
        for (String id : ids) {
            game.findViewById(Host.id(game, id)).performClick();
        }
        for (int i = 0; i < Math.max(1, ids.length); i++) {
            Intent intent = shadowOf(game).getNextStartedActivity();
            // Inserting at the front turns newest-first pops back into click order. URL intents
            // yield their data string; others yield the class name with its package removed by the
            // regex, plus the PAGE extra if present, e.g. "DmmWebViewActivity 7".
            started.add(0, intent.getComponent() == null ? intent.getDataString()
                    : intent.getComponent().getShortClassName().replaceAll(".*\\.", "")
                    + (intent.hasExtra("PAGE") ? " " + intent.getIntExtra("PAGE", 0) : ""));
        }
        return started;
    }

    /**
     * A text view gives its text; a recommended-game tile gives its app name, a space and the int
     * visibility of its new icon.
     */
    private static String text(Activity game, View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        return ((TextView) view.findViewById(Host.id(game, "gridItemAppName"))).getText() + " "
                + view.findViewById(Host.id(game, "icon_new")).getVisibility();
    }
}
