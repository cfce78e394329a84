package com.galratix.asdk.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.ui.DmmMainActivity;
import com.galratix.asdk.core.sandbox.DmmSandboxAuthenticationActivity;
import com.galratix.asdk.core.sandbox.DmmSandboxLoginActivity;
import com.galratix.asdk.unity.UnityPlayerProxyActivity;
import com.galratix.stub.PlatformServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Android's part in the tests: starts activities as the system would, hands results back,
 * and runs the main looper while the SDK works on its own threads.
 */
public final class Host {

    private Host() {
    }

    /** Starts the stand-in server with its first data. */
    public static void startServer() {
        // Reset after start so state and received requests from an earlier test do not carry over.
        PlatformServer.start();
        PlatformServer.reset();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void await(String what, BooleanSupplier condition) {
        // A wall-clock deadline, since the SDK's threads run in real time rather than on the
        // paused looper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what other threads posted to the main looper before checking, so their
            // callbacks are seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so one met on the last pass still
            // succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another one, and returns that start. */
    public static IntentForResult nextStarted(Activity from) {
        // A one-element array lets the lambda hand the start back; reading the start removes it,
        // so each start is returned only once.
        IntentForResult[] started = new IntentForResult[1];
        await("an activity started by " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** Creates, starts and resumes the activity for the intent, as Android would. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and makes the activity visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that {@code from} started next, checking its class. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        IntentForResult started = nextStarted(from);
        if (!type.getName().equals(started.intent.getComponent().getClassName())) {
            throw new AssertionError("started " + started.intent.getComponent().getClassName());
        }
        return start(type, started.intent);
    }

    /** Hands a finished activity's result back to the activity that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        // The child's result code and intent are only final once it is finishing.
        await(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        // The child's own intent is passed so the result is matched to the request code the parent
        // used to start it.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** Starts the launcher as Android does for the app's icon. */
    public static DmmMainActivity launch() {
        return Robolectric.buildActivity(DmmMainActivity.class).setup().get();
    }

    /** Fills the sandbox login form and presses login. */
    public static void login(DmmSandboxLoginActivity form, String loginId, String password) {
        ((EditText) form.findViewById(id(form, "loginId"))).setText(loginId);
        ((EditText) form.findViewById(id(form, "loginPassword"))).setText(password);
        form.findViewById(id(form, "loginButton")).performClick();
    }

    /** The sandbox launch from the launcher into the game's activity with a stand-in account. */
    public static UnityPlayerProxyActivity launchSandbox(String loginId) {
        DmmMainActivity main = launch();
        DmmSandboxAuthenticationActivity auth = startNext(main, DmmSandboxAuthenticationActivity.class);
        DmmSandboxLoginActivity form = startNext(auth, DmmSandboxLoginActivity.class);
        // The password comes from the server's account for that login id.
        login(form, loginId, PlatformServer.account(loginId).password());
        returnResult(auth, form);
        returnResult(main, auth);
        return startNext(main, UnityPlayerProxyActivity.class);
    }

    /** The id of a resource the SDK looks up by name. */
    public static int id(Activity activity, String name) {
        // Gives 0 when no such name exists, and findViewById then returns null.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** What Unity has received through UnityPlayer.UnitySendMessage. */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Entries come in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Installs the store app com.galratix.app.store at the version code. */
    public static void installStoreApp(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.galratix.app.store";
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Waits for a shown alert dialog whose message is the text, and returns it. */
    public static AlertDialog dialog(String message) {
        AlertDialog[] found = new AlertDialog[1];
        await("a dialog saying " + message, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // String.valueOf turns a null message into "null" instead of throwing; when
                // several dialogs match, the last one found wins.
                if (d instanceof AlertDialog && d.isShowing()
                        && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Loads a settings file of src/test/res/xml as DmmApplication does, dropping the APIs made for the last one. */
    public static void initialize(String settings) {
        Application app = RuntimeEnvironment.getApplication();
        // A missing settings file gives identifier 0.
        DmmSdk.initialize(app, app.getResources().getIdentifier(settings, "xml", app.getPackageName()));
        // Cleared after initialize so APIs built for earlier settings are not reused.
        DmmApi.clearDmmApi();
    }

    /** Waits for the PV log of the user to reach the stand-in, and returns it. */
    public static PlatformServer.Received pvLog(String userId) {
        PlatformServer.Received[] found = new PlatformServer.Received[1];
        await("the PV log of " + userId, () -> {
            for (PlatformServer.Received r : PlatformServer.received("log.pvlog.example", "/freegame_app_access.php")) {
                // When the user has several PV logs, the last one received is returned.
                if (userId.equals(r.param("user_id"))) {
                    found[0] = r;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs a call on a thread of its own, as Unity calls the plugins, and rethrows what it threw. */
    public static void unity(Runnable call) {
        Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                // Caught here because a throw on another thread would not fail the test.
                thrown[0] = e;
            }
        }, "UnityMain");
        thread.start();
        try {
            // The main looper is not run while joined, so a call that waits on the main thread
            // would block here.
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }
}
