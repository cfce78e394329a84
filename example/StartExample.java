/*
 * Runs one full start of the game under Robolectric, step by step. It starts the server through
 * Host and opens the launcher, then walks through the sandbox authentication and login activities
 * and hands each result back up the chain before opening the game activity. It then creates the
 * two plugins inside Host.unity calls, reads their JSON getters, and triggers the
 * recommended-games request, the menu and the profile web view before tearing the plugins down.
 * After each step, unityHears prints only the messages that arrived since its last call, using the
 * heard field as a cursor into Host.unityMessages(). The screen method settles the main looper,
 * draws each activity's decor view into a bitmap and writes it out as a numbered PNG.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galratix.asdk.api.ui.DmmMainActivity;
import com.galratix.asdk.api.ui.DmmMenuActivity;
import com.galratix.asdk.api.ui.DmmWebViewActivity;
import com.galratix.asdk.core.sandbox.DmmSandboxAuthenticationActivity;
import com.galratix.asdk.core.sandbox.DmmSandboxLoginActivity;
import com.galratix.asdk.test.Host;
import com.galratix.asdk.unity.DmmSdkPlugin;
import com.galratix.asdk.unity.NativePlugin;
import com.galratix.asdk.unity.UnityPlayerProxyActivity;
import com.galratix.stub.PlatformServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the game in Robolectric against the stand-in server, logs in to the sandbox with a
 * stand-in account, then plays Unity's part. Prints what Unity receives and saves each screen under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartExample {

    /**
     * Relative to the working directory, and only created when the first screen is saved.
     */
    private static final File SCREENS = new File("target/start");
    /**
     * Count of screens saved so far. It is pre-incremented when naming, so the first file is
     * 01-launcher.png and the second is 02-login-form.png.
     */
    private int screens;
    /**
     * Index of the first message in Host.unityMessages() not yet printed; this works as long as
     * that list only grows.
     */
    private int heard;

    @Test
    public void start() throws IOException {
        Host.startServer();
        DmmMainActivity launcher = Host.launch();
        screen(launcher, "launcher");
        DmmSandboxAuthenticationActivity auth = Host.startNext(launcher, DmmSandboxAuthenticationActivity.class);
        DmmSandboxLoginActivity form = Host.startNext(auth, DmmSandboxLoginActivity.class);
        screen(form, "login-form");
        Host.login(form, "member@example.com", PlatformServer.account("member@example.com").password());
        // Results go back innermost first: the form's result to the authentication activity, then
        // that activity's result to the launcher, matching the order they were stacked.
        Host.returnResult(auth, form);
        Host.returnResult(launcher, auth);
        UnityPlayerProxyActivity game = Host.startNext(launcher, UnityPlayerProxyActivity.class);
        screen(game, "game-with-widget");

        // One-element arrays let the lambdas given to Host.unity store the plugins, since a lambda
        // cannot assign a captured local variable.
        DmmSdkPlugin[] dmm = new DmmSdkPlugin[1];
        NativePlugin[] nat = new NativePlugin[1];
        Host.unity(() -> dmm[0] = new DmmSdkPlugin("DmmSdk"));
        Host.unity(() -> nat[0] = new NativePlugin("Native"));
        unityHears();
        Host.unity(() -> System.out.println("Unity <- getLoginInfoAsJson: " + nat[0].getLoginInfoAsJson()));
        Host.unity(() -> System.out.println("Unity <- getSdkSettingsAsJson: " + nat[0].getSdkSettingsAsJson()));
        Host.unity(() -> System.out.println("Unity <- getSocialApiInfoAsJson: " + nat[0].getSocialApiInfoAsJson()));
        Host.unity(() -> System.out.println("Unity <- getCommunityInfoAsJson: " + nat[0].getCommunityInfoAsJson()));

        Host.unity(() -> nat[0].getRecommendedGames("games"));
        // The recommended games come back as a message rather than a return value, so the test
        // waits for a message containing OnGetRecommendedGamesResult before printing.
        Host.await("the recommended games", () -> Host.unityMessages().stream().anyMatch(m -> m.contains("OnGetRecommendedGamesResult")));
        unityHears();

        Host.unity(DmmSdkPlugin::openMenu);
        screen(Host.startNext(game, DmmMenuActivity.class), "menu");
        unityHears();

        Host.unity(() -> nat[0].openWebView(DmmWebViewActivity.PAGE_PROFILE, null, "profile"));
        DmmWebViewActivity profile = Host.startNext(game, DmmWebViewActivity.class);
        screen(profile, "profile-page");
        // Pressing back finishes the web view; the wait on isFinishing makes sure it has closed
        // before its messages are printed.
        profile.onBackPressed();
        Host.await("the page to close", profile::isFinishing);
        unityHears();

        // The plugins are released in the reverse of their creation order.
        Host.unity(nat[0]::tearDown);
        Host.unity(dmm[0]::destroy);
        System.out.println("Screens saved under " + SCREENS.getAbsolutePath());
    }

    private void unityHears() {
        List<String> messages = Host.unityMessages();
        // Resumes where the previous call stopped. For example, with heard at 3 and five messages,
        // it prints indices 3 and 4 and leaves heard at 5.
        for (; heard < messages.size(); heard++) {
            System.out.println("Unity <- " + messages.get(heard));
        }
    }

    private void screen(Activity activity, String name) throws IOException {
        // Runs pending layout work first. Otherwise the decor view may still have width or height
        // 0, and createBitmap throws on a zero size.
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        // The %02d padding makes the files sort in capture order, for up to 99 screens.
        File file = new File(SCREENS, String.format("%02d-%s.png", ++screens, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + name + ": " + file);
    }
}
