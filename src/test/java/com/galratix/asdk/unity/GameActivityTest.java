/*
 * Robolectric tests of UnityPlayerProxyActivity and its widget: the drawables shown for general
 * and adult sites and for the black theme, the intents its logo, settings and logout buttons
 * start, the first-start help toast, the engine calls that follow the activity lifecycle, and
 * hiding the widget through DmmMenuPlugin. setUp calls Host.startServer before every test, and
 * each test then starts the activity through Host. click() and assertImages() read their results
 * through Robolectric shadows.
 */
package com.galratix.asdk.unity;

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
import android.widget.ImageView;

import com.galratix.asdk.api.ui.DmmMainActivity;
import com.galratix.asdk.api.ui.DmmMenuActivity;
import com.galratix.asdk.api.ui.DmmUIWidget;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.test.Host;
import com.galratix.games.ovegene.resources.R;
import com.galratix.stub.PlatformServer;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    @Test
    public void widgetOpensTheStoreTheMenuAndLogsOut() {
        UnityPlayerProxyActivity game = Host.launchSandbox("member@example.com");
        View widget = game.findViewById(R.id.widget);
        assertTrue(widget instanceof DmmUIWidget);
        assertImages(game, R.drawable.ui_widget_background_white, R.drawable.ui_widget_com_logo_white,
                R.drawable.ui_widget_setting_button_white);
        // The layout message is checked after creating a plugin for game object "Game". The
        // expected JSON spans the widget's measured size from the origin, so a 300x60 widget must
        // give {"bottom":60,"left":0,"right":300,"top":0}.
        new DmmSdkPlugin("Game");
        assertTrue(Host.unityMessages().toString(), Host.unityMessages().contains("UnitySendMessage Game.ReceiveWidgetLayout: "
                + "{\"bottom\":" + widget.getHeight() + ",\"left\":0,\"right\":" + widget.getWidth() + ",\"top\":0}"));

        // Each click consumes one started intent. Without the store app, the logo's intent carries
        // the download page URL as data; after installStoreApp the same click names the store's
        // MainActivity.
        assertEquals("https://www.galratix.com/app/-/appstore/download/", click(game, "dmm_logo").getDataString());
        Host.installStoreApp(1);
        Intent store = click(game, "dmm_logo");
        assertEquals("com.galratix.app.store.activity.MainActivity", store.getComponent().getClassName());
        // The default of true makes a missing extra fail too, so this checks that the extra is
        // present and false.
        assertFalse(store.getBooleanExtra("extrakeyIsAdult", true));
        assertEquals(DmmMenuActivity.class.getName(), click(game, "setting_button").getComponent().getClassName());

        // Logout waits for confirmation. The sandbox unique ID survives until the dialog's
        // positive button is pressed, and it is cleared and DmmMainActivity started only once the
        // activity is finishing.
        click(game, "sandbox_logout_button");
        assertEquals("uniq1001", new SandboxUserInfo(game).getUniqueId());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await("logout", game::isFinishing);
        assertNull(new SandboxUserInfo(game).getUniqueId());
        assertEquals(DmmMainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adultSiteAndBlackTheme() {
        PlatformServer.setSiteAdult(true);
        UnityPlayerProxyActivity game = Host.launchSandbox("member@example.com");
        assertImages(game, R.drawable.ui_widget_background_white, R.drawable.ui_widget_co_jp_logo_white,
                R.drawable.ui_widget_setting_button_white);
        assertEquals("https://www.dmm.co.jp/app/-/appstore/download/", click(game, "dmm_logo").getDataString());
        Host.installStoreApp(1);
        // With a default of false, this passes only if the adult extra is present and true.
        assertTrue(click(game, "dmm_logo").getBooleanExtra("extrakeyIsAdult", false));

        // A fresh activity, started after initializing with settings_release, must show the black
        // drawables.
        Host.initialize("settings_release");
        assertImages(Host.start(UnityPlayerProxyActivity.class, new Intent()), R.drawable.ui_widget_background_black,
                R.drawable.ui_widget_co_jp_logo_black, R.drawable.ui_widget_setting_button_black);
    }

    @Test
    public void firstStartShowsTheHelpBalloonOnce() {
        Host.start(UnityPlayerProxyActivity.class, new Intent());
        assertEquals(R.id.toast_first_ballon_left_root, ShadowToast.getLatestToast().getView().getId());
        assertEquals(Gravity.LEFT, ShadowToast.getLatestToast().getGravity());
        // The count is taken after the first start, so the second start must add no toast at all.
        int shown = ShadowToast.shownToastCount();
        Host.start(UnityPlayerProxyActivity.class, new Intent());
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void theGamePausesResumesAndQuitsWithItsActivity() {
        // setup() runs create, start and resume, so the log opens with resume. stop logs nothing
        // and destroy logs quit, which gives five entries.
        Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().pause().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("resume", "pause", "resume", "pause", "quit"), ShadowLog.getLogsForTag("UnityPlayer")
                .stream().map(item -> item.msg).collect(Collectors.toList()));
    }

    @Test
    public void pluginHidesAndShowsTheWidget() {
        View widget = Host.start(UnityPlayerProxyActivity.class, new Intent()).findViewById(R.id.widget);
        DmmMenuPlugin plugin = new DmmMenuPlugin("Game");
        // true takes the widget out of the layout (GONE); false only hides it and keeps its space
        // (INVISIBLE).
        plugin.hideDmmUIWidget(true);
        assertEquals(View.GONE, widget.getVisibility());
        plugin.hideDmmUIWidget(false);
        assertEquals(View.INVISIBLE, widget.getVisibility());
        plugin.showDmmUIWidget();
        assertEquals(View.VISIBLE, widget.getVisibility());
    }

    /**
     * getNextStartedActivity returns null when the click starts nothing, so callers that read the
     * result then fail with a NullPointerException.
     */
    private static Intent click(Activity activity, String id) {
        activity.findViewById(Host.id(activity, id)).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Drawables are compared by the resource ID they were created from, in the order root
     * background, dmm_logo, setting_button.
     */
    private static void assertImages(Activity game, int background, int logo, int setting) {
        assertEquals(Arrays.asList(background, logo, setting), Arrays.asList(
                shadowOf(game.findViewById(Host.id(game, "root")).getBackground()).getCreatedFromResId(),
                shadowOf(((ImageView) game.findViewById(Host.id(game, "dmm_logo"))).getDrawable()).getCreatedFromResId(),
                shadowOf(((ImageView) game.findViewById(Host.id(game, "setting_button"))).getDrawable()).getCreatedFromResId()));
    }
}
