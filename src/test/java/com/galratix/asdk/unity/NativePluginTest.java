/*
 * Robolectric tests of NativePlugin as seen from Unity: the JSON its getters return, the intents
 * its community and store calls start with and without the store app, and the results it sends
 * back for web view pages, recommended games and toasts. Each test calls launch(), after setUp has
 * started the server, and launch() sets the game and plugin fields that every helper reads. Plugin
 * calls go through Host.unity, and heard() picks one method's payloads for the object "Native" out
 * of Host.unityMessages.
 */
package com.galratix.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.galratix.asdk.api.ui.DmmWebViewActivity;
import com.galratix.asdk.test.Host;
import com.galratix.stub.PlatformServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativePluginTest {

    private static final String DOWNLOAD = "https://www.store.example/app/-/appstore/download/";

    private UnityPlayerProxyActivity game;
    private NativePlugin plugin;

    @Before
    public void setUp() {
        Host.startServer();
    }

    private void launch() {
        game = Host.launchSandbox("member@example.com");
        // The plugin is created inside Host.unity, like the later calls, and is named "Native",
        // the object heard() looks for.
        Host.unity(() -> plugin = new NativePlugin("Native"));
    }

    private static List<String> heard(String method) {
        // For method OnShowToastResult, the line UnitySendMessage Native.OnShowToastResult:
        // {"subjectId":"t1"} yields {"subjectId":"t1"}. Lines for other methods or objects are
        // dropped, and order is kept.
        String prefix = "UnitySendMessage Native." + method + ": ";
        return Host.unityMessages().stream().filter(m -> m.startsWith(prefix))
                .map(m -> m.substring(prefix.length())).collect(Collectors.toList());
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Runs the call, then returns the intent of the next activity the game started. launch() must
     * run first so that the game field is set.
     */
    private Intent started(Runnable call) {
        Host.unity(call);
        return Host.nextStarted(game).intent;
    }

    private DmmWebViewActivity openPage(int page, String url, String subjectId) {
        Host.unity(() -> plugin.openWebView(page, url, subjectId));
        return Host.startNext(game, DmmWebViewActivity.class);
    }

    private static void close(DmmWebViewActivity page, String command) throws Exception {
        WebView web = page.findViewById(Host.id(page, "web_view"));
        // Calls executeCommand("close", json) on the object the page registered as its "dmm"
        // JavaScript interface, the entry point the page's script uses. setAccessible lets the
        // reflective call through when that class is not public.
        Object dmm = shadowOf(web).getJavascriptInterface("dmm");
        Method execute = dmm.getClass().getMethod("executeCommand", String.class, String.class);
        execute.setAccessible(true);
        execute.invoke(dmm, "close", command);
        // Waiting until the page is finishing lets the result sent on close arrive before the
        // caller counts messages.
        Host.await("the page to close", page::isFinishing);
    }

    @Test
    public void loginSettingsAndSocialApiInfo() {
        launch();
        JsonObject login = json(plugin.getLoginInfoAsJson());
        // dateTime varies with each login, so it is removed. The rest is compared as exact JSON
        // text, so key order counts.
        login.getAsJsonObject("securityToken").remove("dateTime");
        assertEquals("{\"accessToken\":{\"token\":\"token1001\",\"tokenSecret\":\"secret1001\"},"
                + "\"securityToken\":{\"token\":\"st1001\"},\"userId\":\"1001\",\"exploitId\":\"uniq1001\"}", login.toString());

        JsonObject settings = json(plugin.getSdkSettingsAsJson());
        assertEquals("ovegene", settings.get("appId").getAsString());
        assertEquals("sandbox", settings.get("developmentMode").getAsString());
        assertEquals("c11d49d38698e1985812c63e65510413", settings.get("consumerKey").getAsString());
        assertEquals("dev", settings.get("environment").getAsString());

        assertEquals("{\"adult\":false,\"scheme\":\"http\",\"host\":\"osapi.game-portal.example\",\"endpoint\":\"/social/rest\"}",
                plugin.getSocialApiInfoAsJson());
    }

    @Test
    public void communityAndStoreScreens() {
        launch();
        assertEquals("{\"available\":true,\"title\":\"コミュニティ\"}", plugin.getCommunityInfoAsJson());
        // Without the store app, the community call opens the portal page, and the store and
        // recommended-game calls fall back to the download page, all as intent data.
        assertEquals("https://www.game-portal.example/sp/community/", started(plugin::openCommunity).getDataString());
        assertEquals(DOWNLOAD, started(plugin::openGameStore).getDataString());
        assertEquals(DOWNLOAD, started(() -> plugin.openRecommendedGame("puzzle_quest")).getDataString());

        Host.installStoreApp(1);
        // The arrays pair up by index: openGameStore to MainActivity, openMyGames to
        // MyAppActivity, openInformation to AnnouncementListActivity. The default of true makes a
        // missing adult extra fail.
        String[] screens = {"MainActivity", "MyAppActivity", "AnnouncementListActivity"};
        Runnable[] calls = {plugin::openGameStore, plugin::openMyGames, plugin::openInformation};
        for (int i = 0; i < calls.length; i++) {
            Intent screen = started(calls[i]);
            assertEquals("com.galratix.app.store.activity." + screens[i], screen.getComponent().getClassName());
            assertFalse(screen.getBooleanExtra("extrakeyIsAdult", true));
        }
        Intent game = started(() -> plugin.openRecommendedGame("puzzle_quest"));
        assertEquals("dmmgamestore://netgame", game.getDataString());
        assertEquals("puzzle_quest", game.getStringExtra("extrakeyAppId"));
    }

    @Test
    public void adultSiteWithoutCommunity() {
        // Both settings are made before launch(). With no community URL the info reports available
        // false, and the adult site moves the download page to the adult store host.
        PlatformServer.setCommunityUrl(null);
        PlatformServer.setSiteAdult(true);
        launch();
        assertEquals("{\"available\":false}", plugin.getCommunityInfoAsJson());
        Host.unity(plugin::openCommunity);
        assertEquals("https://www.store-adult.example/app/-/appstore/download/",
                started(plugin::openInformation).getDataString());

        Host.installStoreApp(1);
        assertTrue(started(() -> plugin.openRecommendedGame("night_story")).getBooleanExtra("extrakeyIsAdult", false));
    }

    @Test
    public void webViewResultComesOnceWhenItsPageCloses() throws Exception {
        launch();
        DmmWebViewActivity invite = openPage(DmmWebViewActivity.PAGE_INVITE, null, "s1");
        // The recipients mix a string and a number; the result lists both as strings, "1002" and
        // "1003", under kind 1 and subject s1.
        close(invite, "{\"response_code\":\"ok\",\"recipientIds\":[\"1002\",1003]}");
        assertEquals(List.of("{\"subjectId\":\"s1\",\"webViewEvent\":{\"kind\":1,\"values\":[\"1002\",\"1003\"]}}"),
                heard("OnWebViewResult"));

        // An invite page opened through DmmSdk rather than the plugin sends no OnWebViewResult
        // when it closes, so the count stays at 1.
        Host.unity(() -> com.galratix.asdk.api.DmmSdk.openInviteDialog(game));
        close(Host.startNext(game, DmmWebViewActivity.class), "{\"response_code\":\"ok\"}");
        assertEquals(1, heard("OnWebViewResult").size());
    }

    @Test
    public void webViewResultIsForItsOwnPageUntilTearDown() throws Exception {
        launch();
        DmmWebViewActivity payment = openPage(DmmWebViewActivity.PAGE_PAYMENT, "https://www.game-portal.example/sp/pay/", "pay");
        DmmWebViewActivity invite = openPage(DmmWebViewActivity.PAGE_INVITE, null, "inv");
        // With two pages open, closing the payment page reports only subject pay, as kind 2 with
        // the payment_id as its value, even though response_code is ng.
        close(payment, "{\"response_code\":\"ng\",\"payment_id\":\"pay1\"}");
        assertEquals(List.of("{\"subjectId\":\"pay\",\"webViewEvent\":{\"kind\":2,\"value\":\"pay1\"}}"),
                heard("OnWebViewResult"));

        Host.unity(plugin::tearDown);
        // After tearDown, the invite page that is still open closes without a result, so the count
        // stays at 1.
        close(invite, "{\"response_code\":\"cancel\"}");
        assertEquals(1, heard("OnWebViewResult").size());
    }

    @Test
    public void recommendedGamesAreTheOtherAndroidGamesOrAnError() {
        launch();
        Host.unity(() -> plugin.getRecommendedGames("r1"));
        Host.await("the recommended games", () -> !heard("OnGetRecommendedGamesResult").isEmpty());
        JsonObject result = json(heard("OnGetRecommendedGamesResult").get(0));
        assertEquals("r1", result.get("subjectId").getAsString());
        assertFalse(result.get("isError").getAsBoolean());
        List<String> appIds = new ArrayList<>();
        result.getAsJsonArray("games").forEach(g -> appIds.add(g.getAsJsonObject().get("appId").getAsString()));
        // PlatformServer's general list also holds the running game's own entry and browser_rpg.
        // The expected result keeps only these two, in this order.
        assertEquals(List.of("puzzle_quest", "card_battle"), appIds);

        // The failure covers only the next GetHomeInfo call. The error result carries just the
        // subject ID and isError true, with no games.
        PlatformServer.failNext("Smartphone_Api_AppStore.GetHomeInfo", 100, "down");
        Host.unity(() -> plugin.getRecommendedGames("r2"));
        Host.await("the failed call", () -> heard("OnGetRecommendedGamesResult").size() == 2);
        assertEquals("{\"subjectId\":\"r2\",\"isError\":true}", heard("OnGetRecommendedGamesResult").get(1));
    }

    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView view = new TextView(context);
            view.setText(text);
            toast.setView(view);
            return toast;
        }
    }

    @Test
    @Config(shadows = TextToast.class)
    public void toastResultComesWhenTheToastGoes() {
        launch();
        Host.unity(() -> plugin.showToast("saved", "t1"));
        Host.await("the toast", () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.showedToast("saved"));
        View view = ShadowToast.getLatestToast().getView();
        // Robolectric's toast shadow does not put the view in a window, so the test attaches it
        // itself. No result is sent while the view stays attached.
        game.getWindowManager().addView(view, new WindowManager.LayoutParams());
        Host.await("the toast on screen", view::isAttachedToWindow);
        assertTrue(heard("OnShowToastResult").isEmpty());

        // Removing the view sends OnShowToastResult with the toast's subject ID straight away, so
        // it is checked without waiting.
        game.getWindowManager().removeViewImmediate(view);
        assertEquals(List.of("{\"subjectId\":\"t1\"}"), heard("OnShowToastResult"));
    }
}
