/*
 * Robolectric end-to-end tests of the social REST client against the stub platform server. Each
 * test starts the server through Host and clears cached API objects. It then signs in through the
 * full sandbox launch or through signIn, and drives DmmRequestApi and DmmBatchApi. PlatformServer
 * records each received request, and lastBody reads the latest one back to check exactly what was
 * sent. The cases cover people, async callbacks, activities and messages, payments, makeRequest
 * relaying, ignore lists, user texts, thumbnails, the st exchange, token checks, guest 405
 * handling and HTTPS certificate checks.
 */
package com.galratix.asdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galratix.asdk.api.ui.Constants;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.api.DmmApiUserStRequest;
import com.galratix.asdk.core.api.DmmApiUserStResponse;
import com.galratix.asdk.test.Host;
import com.galratix.asdk.unity.UnityPlayerProxyActivity;
import com.galratix.stub.PlatformServer;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SocialApiTest {

    private static final String SOCIAL = "osapi.game-portal.example";

    @Before
    public void setUp() {
        // The server starts first; clearDmmApi then drops API objects cached by an earlier test,
        // so each test builds its own.
        Host.startServer();
        DmmApi.clearDmmApi();
    }

    /**
     * Signs in without the UI: endpoints first, then the user with the given unique id, then
     * clearRequestApi so the next getRequestApi is built for that user.
     */
    private static void signIn(String uniqueId) throws Exception {
        DmmSdkCore.initializeEndpoints();
        DmmSdkCore.initializeUser(uniqueId);
        DmmApi.clearRequestApi();
    }

    /**
     * Maps a people response to its ids, in order, for list comparisons.
     */
    private static List<String> ids(DmmPeopleResponse r) {
        return r.getPersons().stream().map(DmmPerson::getId).collect(Collectors.toList());
    }

    private static String lastBody(String path) {
        // Takes the body of the most recent request at this social REST path; this throws if none
        // arrived.
        List<PlatformServer.Received> list = PlatformServer.received(SOCIAL, "/social/rest/" + path);
        return list.get(list.size() - 1).body();
    }

    @Test
    public void peopleAfterTheLaunch() throws Exception {
        // Goes through the full sandbox login rather than signIn, so the API objects come from the
        // real launch flow.
        Host.launchSandbox("member@example.com");
        DmmRequestApi api = DmmApi.getRequestApi();
        DmmPerson me = api.requestProfile().execute().getPersons().get(0);
        assertEquals("1001 たろう 2", me.getId() + " " + me.getNickname() + " " + me.getGrade());
        assertEquals(List.of("1002"), ids(api.requestFriends().execute()));
        assertEquals(List.of("1002"), ids(api.requestPerson("1002").execute()));
        // A person outside the friends set comes back as a 404 response with an empty list, not as
        // an exception.
        DmmPeopleResponse stranger = api.requestPerson("1003").execute();
        assertEquals(404, stranger.getResponseCode());
        assertTrue(stranger.getPersons().isEmpty());

        DmmBatchApi batch = DmmApi.getBatchApi();
        assertEquals("はなこ", batch.requestPerson("1002").execute().getPersons().get(0).getNickname());
        // Batch calls name the user explicitly: asking for 1002's friends returns 1001.
        assertEquals(List.of("1001"), ids(batch.requestFriends("1002").execute()));
        assertFalse(batch.requestPerson("9999").execute().isSuccess());
    }

    @Test
    public void executeAsyncAnswersThenCompletesOnTheMainThread() throws Exception {
        signIn("uniq1001");
        List<String> calls = new ArrayList<>();
        DmmRequestEventListener<DmmPeopleResponse> listener = new DmmRequestEventListener<DmmPeopleResponse>() {
            public void onSuccess(DmmPeopleResponse r) {
                calls.add("success " + ids(r));
            }

            public void onError(DmmPeopleResponse r) {
                calls.add("error " + r.getResponseCode());
            }

            public void onComplete(DmmPeopleResponse r) {
                calls.add("complete " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        DmmApi.getRequestApi().requestProfile().executeAsync(listener, null);
        // Each executeAsync call adds two entries, a success or error callback and then
        // onComplete, so counts of 2 and 4 mark the end of each call.
        Host.await("the profile", () -> calls.size() == 2);
        DmmApi.getRequestApi().requestPerson("9999").executeAsync(listener, null);
        Host.await("the unknown person", () -> calls.size() == 4);
        // "complete true" shows onComplete ran on the main looper, after success for the known
        // profile and after error 404 for the unknown id.
        assertEquals(List.of("success [1001]", "complete true", "error 404", "complete true"), calls);
    }

    @Test
    public void activityAndMessagesReachTheServer() throws Exception {
        signIn("uniq1001");
        DmmActivityResponse activity = DmmApi.getRequestApi().postActivity("レベル10", "http://g.example/pc",
                "http://g.example/m", "http://g.example/t").execute();
        assertTrue(activity.isSuccess());
        // Checks that the title reached the server inside the JSON posted to the app's activities
        // path.
        assertTrue(lastBody("activities/@me/@self/ovegene").contains("\"title\":\"レベル10\""));

        List<DmmUrl> urls = List.of(new DmmUrl(DmmUrl.TYPE_TOUCH, "http://g.example/t"));
        // The same message goes through both APIs. Each must produce an identical body, with keys
        // in alphabetical order and the URL type written as "touch".
        for (DmmMessageRequest post : new DmmMessageRequest[] {
                DmmApi.getRequestApi().postMessage("招待", "遊ぼう", List.of("1002"), urls),
                DmmApi.getBatchApi().postMessage("招待", "遊ぼう", List.of("1002"), urls)}) {
            assertEquals(201, post.execute().getResponseCode());
            assertEquals("{\"body\":\"遊ぼう\",\"recipients\":[\"1002\"],\"title\":\"招待\","
                    + "\"urls\":[{\"type\":\"touch\",\"value\":\"http://g.example/t\"}]}", lastBody("messages/@me/outbox"));
        }
    }

    @Test
    public void paymentStaysUnpaidUntilTheServerMarksItPaid() throws Exception {
        signIn("uniq1001");
        DmmPaymentItem item = new DmmPaymentItem();
        item.setItemId("sword");
        item.setItemName("剣");
        item.setPoint(100);
        item.setQuantity(2);
        DmmPayment payment = new DmmPayment();
        payment.setPaymentItems(List.of(item));
        payment.setCallbackUrl("http://g.example/cb");
        payment.setFinishPageUrl("http://g.example/done");
        // Posting returns the new payment id; the stub keeps it at status 0 until markPaid.
        String id = DmmApi.getRequestApi().postPayment(payment).execute().getPayments().get(0).getId();
        assertEquals(Integer.valueOf(0), PlatformServer.paymentStatus(id));

        DmmPayment read = DmmApi.getBatchApi().requestPayment("1001", id).execute().getPayments().get(0);
        assertEquals(Integer.valueOf(0), read.getStatus());
        DmmPaymentItem readItem = read.getPaymentItems().get(0);
        assertEquals("剣 100 2", readItem.getItemName() + " " + readItem.getPoint() + " " + readItem.getQuantity());
        PlatformServer.markPaid(id);
        assertEquals(Integer.valueOf(1), DmmApi.getBatchApi().requestPayment("1001", id).execute().getPayments().get(0).getStatus());
        // Reading the payment as user 1002 fails, so a payment is only readable for its owner
        // 1001.
        assertFalse(DmmApi.getBatchApi().requestPayment("1002", id).execute().isSuccess());
    }

    @Test
    public void makeRequestRelaysTheCallbacksAnswer() throws Exception {
        signIn("uniq1001");
        HashMap<String, String> data = new HashMap<>();
        data.put("score", "120");
        DmmMakeRequestResponse answered = DmmApi.getRequestApi()
                .postMakeRequest("http://www.game-portal.example/stub/echo", data).execute();
        assertTrue(answered.isSuccess());
        // The stub echo endpoint returns the posted form body, so "score=120" here shows the data
        // went out and the answer came back.
        assertEquals("score=120", answered.getBody());
        // The relay call itself carries the user's st, which is st1001 for uniq1001.
        assertTrue(lastBody("makeRequest").contains("\"st\":\"st1001\""));
        assertEquals("score=120", PlatformServer.received("www.game-portal.example", "/stub/echo").get(0).body());

        DmmMakeRequestResponse missing = DmmApi.getRequestApi()
                .postMakeRequest("http://www.game-portal.example/stub/none", data).execute();
        assertEquals(404, missing.getResponseCode());
        // For a missing target, the error message names the path that was not found.
        assertTrue(missing.getErrorMessage().contains("/stub/none"));
    }

    @Test
    public void ignoreListPagesAndChecks() throws Exception {
        signIn("uniq1001");
        DmmRequestApi api = DmmApi.getRequestApi();
        // A page of one starting at index 0 holds the single entry, 1001 ignoring 1003.
        DmmIgnorelistResponse first = api.requestIgnorelist(0, 1).execute();
        assertEquals(1, first.getTotalResults());
        assertEquals("1001>1003", first.getIgnorelist().get(0).getOwnerId() + ">" + first.getIgnorelist().get(0).getTargetId());
        DmmIgnorelistResponse past = api.requestIgnorelist(1, 1).execute();
        // Starting past the last entry still reports the total, echoes the start index and returns
        // no entries.
        assertEquals("1 1 0", past.getTotalResults() + " " + past.getStartIndex() + " " + past.getIgnorelist().size());

        // The check answers with a list of size 1 when the user is ignored and size 0 when not,
        // for both APIs.
        assertEquals(1, api.checkIgnoredUser("1003").execute().getIgnorelist().size());
        assertEquals(0, api.checkIgnoredUser("1002").execute().getIgnorelist().size());
        assertEquals(1, DmmApi.getBatchApi().checkIgnoredUserBy("1001", "1003").execute().getIgnorelist().size());
        assertEquals(0, DmmApi.getBatchApi().checkIgnoredUserBy("1001", "1002").execute().getIgnorelist().size());
    }

    @Test
    public void userTextIsPostedReadUpdatedAndDeleted() throws Exception {
        signIn("uniq1001");
        DmmRequestApi api = DmmApi.getRequestApi();
        DmmUserText posted = api.postUserText("こんにちは").execute().getUserTexts().get(0);
        // A new text starts in pending status, with the signed-in user as author.
        assertEquals("1001 " + DmmUserText.STATUS_PENDING, posted.getAuthorId() + " " + posted.getStatus());
        String id = posted.getTextId();
        assertEquals("こんにちは", api.requestUserText(id).execute().getUserTexts().get(0).getData());
        assertTrue(api.updateUserText(id, "さようなら").execute().isSuccess());
        assertEquals("さようなら", DmmApi.getBatchApi().requestUserText(id).execute().getUserTexts().get(0).getData());
        // Delete returns the text with deleted status, and a later read gets 404.
        assertEquals(DmmUserText.STATUS_DELETED, api.deleteUserText(id).execute().getUserTexts().get(0).getStatus());
        assertEquals(404, api.requestUserText(id).execute().getResponseCode());
    }

    @Test
    public void thumbnailsComeInTheAskedSize() throws Exception {
        signIn("uniq1001");
        // The size constant and the boolean pick the file name: SIZE_SMALL with false gives
        // "_small.png", and SIZE_HUGE with true gives "_huge_vga.png".
        DmmThumbnail small = DmmApi.getRequestApi().requestThumbnail("1002", DmmThumbnailRequest.SIZE_SMALL, false)
                .execute().getThumbnails().get(0);
        assertEquals("1002 https://www.game-portal.example/img/profile/1002_small.png", small.getId() + " " + small.getUrl());
        assertTrue(DmmApi.getRequestApi().requestThumbnail("1002", DmmThumbnailRequest.SIZE_HUGE, true)
                .execute().getThumbnails().get(0).getUrl().endsWith("/1002_huge_vga.png"));
    }

    @Test
    public void userStGivesTheUserANewSt() throws Exception {
        signIn("uniq1002");
        // Built directly on the batch API, with the exploit id and app id set by hand.
        DmmApiUserStRequest request = new DmmApiUserStRequest(DmmApi.getBatchApi());
        request.setExploitId("uniq1002");
        request.setAppId(DmmSdk.getSettings().getAppId());
        String st = request.execute().getSt();
        // The returned st differs from the one issued at sign-in and matches the stub's current st
        // for the account that owns uniq1002.
        assertNotEquals("st1002", st);
        assertEquals(PlatformServer.account("friend@example.com").st(), st);

        // Reusing the request with an unknown id gives error number 300 and no st.
        request.setExploitId("uniq9999");
        DmmApiUserStResponse unknown = request.execute();
        assertFalse(unknown.isSuccess());
        assertEquals(300, unknown.getErrorNumber());
        assertNull(unknown.getSt());
    }

    @Test
    public void wrongTokenSecretIsRefused() throws Exception {
        signIn("uniq1001");
        // Token and secret are passed directly: the matching pair succeeds, and a wrong secret
        // gets 401.
        assertTrue(new DmmRequestApi("token1001", "secret1001").requestFriends().execute().isSuccess());
        assertEquals(401, new DmmRequestApi("token1001", "secret1002").requestFriends().execute().getResponseCode());
    }

    @Test
    public void guest405OpensTheStoresUpgradeScreen() throws Exception {
        UnityPlayerProxyActivity game = Host.launchSandbox("guest@example.com");
        // Drains the activities started during launch, so the later checks see only what the 405
        // starts.
        while (shadowOf(game).getNextStartedActivity() != null) {
            continue;
        }
        DmmMessageRequest message = DmmApi.getRequestApi().postMessage("t", "b", List.of("1001"), List.of());
        // A plain execute() only returns the 405 and starts nothing.
        assertEquals(405, message.execute().getResponseCode());
        assertNull(shadowOf(game).getNextStartedActivity());

        // execute(activity) acts on the 405; with no store app installed, it opens the general
        // store URL.
        message.execute(game);
        assertEquals(Constants.URL_GAME_STORE_GENERAL, shadowOf(game).getNextStartedActivity().getDataString());

        Host.installStoreApp(1);
        // With the store app installed, the same 405 starts the upgrade screen for a result, with
        // GUEST_UPGRADE as the request code and the app id as an extra.
        assertEquals(405, DmmApi.getRequestApi().postPayment(new DmmPayment()).execute(game).getResponseCode());
        IntentForResult upgrade = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.galratix.app.store.activity.GuestUpgradeActivity", upgrade.intent.getComponent().getClassName());
        assertEquals(DmmGuest.RequestCode.GUEST_UPGRADE, upgrade.requestCode);
        assertEquals("ovegene", upgrade.intent.getStringExtra("extrakeyAppId"));
    }

    @Test
    public void httpsRefusesAnotherHostsNameAndAnUntrustedCertificate() throws Exception {
        HttpClient client = DmmApi.getBatchApi().getHttpClient();
        // other-host.example resolves to the stand-in, whose trusted certificate doesn't name it
        assertThrows(SSLException.class, () -> client.execute(new HttpGet("https://other-host.example/")));

        // Deleted first so genkeypair does not fail on an alias left by an earlier run.
        File keys = new File("target/untrusted.p12");
        keys.delete();
        // A self-signed certificate for localhost, valid two days. The name matches, so the only
        // reason the client can refuse it is trust.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "untrusted",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // keytool must exit 0, or the keystore load below has nothing valid to read.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // No trust managers are given: the server only presents its own key.
        context.init(factory.getKeyManagers(), null, null);
        // Port 0 lets the OS pick a free port, which is read back through getAddress.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            // A length of -1 with 204 sends no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            assertThrows(SSLException.class, () -> client.execute(
                    new HttpGet("https://localhost:" + server.getAddress().getPort() + "/")));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }
}
