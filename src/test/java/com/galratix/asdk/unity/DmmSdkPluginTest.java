/*
 * Checks what the game's plugin sends back through UnitySendMessage and what it starts. setUp
 * first takes a sandbox launch all the way to the game activity. It then builds a DmmSdkPlugin
 * named "Dmm" on a separate thread through Host.unity. heard filters the logged messages to one
 * callback and keeps only the payload. The tests cover the init and widget callbacks, task-event
 * JSON, connectivity broadcasts, the network error dialog, and the intents for the web view,
 * invite and guest upgrade. tearDown destroys the plugin unless a test has already destroyed it
 * and cleared the field.
 */
package com.galratix.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.api.ui.DmmMenuActivity;
import com.galratix.asdk.api.ui.DmmWebViewActivity;
import com.galratix.asdk.test.Host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
public class DmmSdkPluginTest {

    private UnityPlayerProxyActivity game;
    private DmmSdkPlugin plugin;

    @Before
    public void setUp() {
        Host.startServer();
        game = Host.launchSandbox("member@example.com");
        // Construction runs on a thread named UnityMain, and anything it throws comes back here as
        // an AssertionError.
        Host.unity(() -> plugin = new DmmSdkPlugin("Dmm"));
    }

    @After
    public void tearDown() {
        if (plugin != null) {
            plugin.destroy();
        }
    }

    private static List<String> heard(String method) {
        // Example: the log line "UnitySendMessage Dmm.InitCallback: " yields "", which is why the
        // first test expects List.of("").
        String prefix = "UnitySendMessage Dmm." + method + ": ";
        return Host.unityMessages().stream().filter(m -> m.startsWith(prefix))
                .map(m -> m.substring(prefix.length())).collect(Collectors.toList());
    }

    @Test
    public void unityHearsInitWidgetAndTheMenusEvents() {
        assertEquals(List.of(""), heard("InitCallback"));
        View widget = game.findViewById(Host.id(game, "widget"));
        // The rectangle is reported only after layout, so the test waits while the main looper
        // runs.
        Host.await("the widget's rectangle", () -> !heard("ReceiveWidgetLayout").isEmpty());
        // The expected JSON lists its keys alphabetically, with left and top both at 0.
        assertEquals("{\"bottom\":" + widget.getBottom() + ",\"left\":0,\"right\":" + widget.getWidth() + ",\"top\":0}",
                heard("ReceiveWidgetLayout").get(0));

        Host.unity(DmmSdkPlugin::openMenu);
        Host.startNext(game, DmmMenuActivity.class);
        // Starting the menu produces an event of class 273 and type 257 in which result and error
        // are null.
        assertTrue(heard("ReceiveTaskEvent").toString(), heard("ReceiveTaskEvent")
                .contains("{\"classType\":273,\"error\":null,\"eventType\":257,\"result\":null}"));
    }

    @Test
    public void taskEventCarriesResultAndErrorUntilDestroy() {
        TaskEvent event = new TaskEvent(TaskEvent.CLASS_PAYMENT_DIALOG, TaskEvent.EVENT_ERROR);
        event.getParameters().put(TaskEvent.KEY_RESULT, "pay1");
        event.getParameters().put(TaskEvent.KEY_EXCEPTION, new Exception("declined"));
        DmmSdk.dispatchTaskEvent(event);
        // The exception's message becomes "error", and the KEY_RESULT value becomes "result".
        assertEquals(List.of("{\"classType\":259,\"error\":\"declined\",\"eventType\":260,\"result\":\"pay1\"}"),
                heard("ReceiveTaskEvent"));

        plugin.destroy();
        plugin = null;
        DmmSdk.dispatchTaskEvent(event);
        // The count stays at 1, so a destroyed plugin no longer forwards events.
        assertEquals(1, heard("ReceiveTaskEvent").size());
    }

    @Test
    public void connectivityChangesReachUnity() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is reported as {"connected":false}.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivery of the broadcast runs on the main looper, so the count is awaited rather than
        // read at once.
        Host.await("the network change", () -> heard("ReceiveNetwork").size() == 1);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.await("two network changes", () -> heard("ReceiveNetwork").size() == 2);
        assertEquals(List.of("{\"connected\":false}", "{\"connected\":true}"), heard("ReceiveNetwork"));
    }

    @Implements(Activity.class)
    public static class AndroidShowDialog extends ShadowActivity {
        private final Map<Integer, Dialog> dialogs = new HashMap<>();

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // The reflector reaches the real activity's protected onCreateDialog and
            // onPrepareDialog.
            Dialogs activity = reflector(Dialogs.class, realActivity);
            Dialog dialog = dialogs.computeIfAbsent(id, i -> activity.onCreateDialog(i, args));
            // create() runs before onPrepareDialog, so the dialog's views exist when it is
            // prepared.
            dialog.create();
            activity.onPrepareDialog(id, dialog, args);
            dialog.show();
            return true;
        }
    }

    @ForType(Activity.class)
    interface Dialogs {
        Dialog onCreateDialog(int id, Bundle args);

        void onPrepareDialog(int id, Dialog dialog, Bundle args);
    }

    @Test
    @Config(shadows = AndroidShowDialog.class)
    public void networkErrorDialogShowsEachCallsText() {
        // If both calls use the same dialog id, the second round gets the cached dialog. Seeing
        // "title2" then shows that each show sets the text again.
        for (String n : new String[] {"1", "2"}) {
            Host.unity(() -> plugin.showNetworkErrorDialog("title" + n, "message" + n));
            Host.await("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("title" + n, shadowOf(dialog).getTitle().toString());
            assertEquals("message" + n, shadowOf(dialog).getMessage().toString());
            // Dismissing the dialog makes the next wait depend on the new show.
            dialog.dismiss();
        }
    }

    @Test
    public void webViewAndInviteOpenTheirPages() {
        Host.unity(() -> plugin.openWebView(DmmWebViewActivity.PAGE_PAYMENT, "https://www.game-portal.example/sp/pay/"));
        Intent page = Host.nextStarted(game).intent;
        assertEquals(DmmWebViewActivity.class.getName(), page.getComponent().getClassName());
        // PAGE_PAYMENT arrives as the PAGE extra 6, and the URL is passed unchanged.
        assertEquals(6, page.getIntExtra("PAGE", 0));
        assertEquals("https://www.game-portal.example/sp/pay/", page.getStringExtra("URL"));

        Host.unity(plugin::openInviteDialog);
        assertEquals(5, Host.nextStarted(game).intent.getIntExtra("PAGE", 0));
    }

    @Test
    public void upgradeForGuestOpensTheStoreAppsScreenOrItsDownloadPage() {
        // With no store app installed, the call opens the download page in a view intent.
        Host.unity(plugin::openUpgradeDialogForGuest);
        Intent download = Host.nextStarted(game).intent;
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://www.appstore-general.example/app/-/appstore/download/", download.getDataString());

        Host.installStoreApp(1);
        Host.unity(plugin::openUpgradeDialogForGuest);
        IntentForResult upgrade = Host.nextStarted(game);
        assertEquals("com.galratix.app.store.activity.GuestUpgradeActivity", upgrade.intent.getComponent().getClassName());
        // Once version 1 is installed, the same call starts the store app's upgrade activity for a
        // result with request code 100000.
        assertEquals(100000, upgrade.requestCode);
        assertEquals("ovegene", upgrade.intent.getStringExtra("extrakeyAppId"));
    }
}
