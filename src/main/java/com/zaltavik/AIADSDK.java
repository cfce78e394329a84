package com.zaltavik;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK consists of 3 functions. 1. boot, 2. sign up, 3. charge or, spend.<br>
 * In order to use this SDK, follow the procedure below:<br>
 * <ol>
 * <li>add metaData in AndroidManifest.xml<br>
 * eg.<br>
 * {@code
 * <meta-data android:name="com.zaltavik.url_scheme" android:value="@string/use_your_defined_url_scheme://" />
 * }
 * <br>
 * </li>
 * <li>initialize on Application.class<p/>
 * eg.<br>
 * ```
 * AIADSDK.init(some-context);
 * ```
 * </li>
 * <li>call boot after initialize.</li>
 * <li>call signUp after boot. (saving memberId)</li>
 * <li>call charge by specify memberId for campaign result.</li>
 * </ol>
 */
public class AIADSDK {

    /**
     * Set by init. The other entry points read it, so they must run after init or they hand a null
     * context to the helpers.
     */
    private static Context sApplicationContext;
    private final static String[] NEED_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    /**
     * Only verbose, debug and info logging depend on this. Warnings and errors are always written.
     */
    static boolean sDebug = false;
    /**
     * Cached pool. Each public call queues a task that builds the payload and then queues the send
     * task. A send that sleeps between retries holds its own thread and does not delay later
     * calls.
     */
    static final Executor sExecutor = Executors.newCachedThreadPool();

    private AIADSDK() {
        // no instance
    }

    /**
     * initialize SDK. use ApplicationContext for preventing memory leak.
     *
     * @param context eg application context.
     */
    public static void init(Context context) {
        // Stored before the checks, so it is already set if init then throws.
        sApplicationContext = context.getApplicationContext();
        // Throws IllegalStateException if INTERNET or ACCESS_NETWORK_STATE is not requested in the
        // manifest.
        AIADUtil.checkPermissions(context, NEED_PERMISSIONS);
        // Only the manifest value is checked here. A scheme passed to boot is checked later, when
        // the sync URL is built.
        if (TextUtils.isEmpty(AIADUtil.getUrlScheme(sApplicationContext))) {
            throw new IllegalStateException("You MUST set URL Scheme in AndroidManifest.xml. like this: \n" +
                    "<meta-data android:name=\"com.zaltavik.url_scheme\" android:value=\"URL_SCHEME://\"/>\n ");
        }
    }

    /**
     * boot multi event.
     * NOTE: use browser for identified member when response do sync = true.
     *
     * @param eventIds your event ids.
     */
    public static void boot(final List<Long> eventIds) {
        boot(eventIds, null);
    }

    /**
     * boot multi event.
     * NOTE: use browser for identified member when response do sync = true.
     *
     * @param eventIds  your event ids.
     * @param urlScheme url scheme. (if not set, the one from AndroidManifest.xml is used)
     */
    public static void boot(final List<Long> eventIds, @Nullable final String urlScheme) {
        // Building the payload reads the installation file and the advertising id, both of which
        // may block, so it runs off the caller's thread.
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = AIADUtil.createPostParameter(sApplicationContext, eventIds, null);
                    // The list form posts to /multi_boot. A JSONException drops the event with
                    // only a log line.
                    sExecutor.execute(Tasks.createBootTask(sApplicationContext, json.toString(), urlScheme, true));
                } catch (JSONException e) {
                    __Log.e("err->" + e.getMessage());
                }
            }
        });
    }

    /**
     * boot.
     * NOTE: use browser for identified member when response do sync = true.
     *
     * @param eventId your event id.
     */
    public static void boot(final long eventId) {
        boot(eventId, null);
    }

    /**
     * boot.
     * NOTE: use browser for identified member when response do sync = true.
     *
     * @param eventId   your event id.
     * @param urlScheme url scheme. (if not set, the one from AndroidManifest.xml is used)
     */
    public static void boot(final long eventId, @Nullable final String urlScheme) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = AIADUtil.createPostParameter(sApplicationContext, eventId, null);
                    // The single id posts to /boot.
                    sExecutor.execute(Tasks.createBootTask(sApplicationContext, json.toString(), urlScheme, false));
                } catch (JSONException e) {
                    __Log.e("err->" + e.getMessage());
                }
            }
        });
    }

    /**
     * sign up. after boot time.
     *
     * @param eventId  eventId.
     * @param memberId yours.
     */
    public static void signUp(final long eventId, final String memberId) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null memberId leaves the key out, since JSONObject.put with a null value
                    // removes the key.
                    Map<String, Object> additional = Collections.singletonMap("memberId", memberId);
                    JSONObject json = AIADUtil.createPostParameter(sApplicationContext, eventId, additional);
                    sExecutor.execute(Tasks.createSendTask(sApplicationContext, "/sign_up", json.toString()));
                } catch (JSONException e) {
                    __Log.e("err->" + e.getMessage());
                }
            }
        });
    }

    /**
     * input.
     *
     * @param eventId  eventId.
     * @param memberId yours.
     */
    public static void input(final long eventId, final String memberId) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> additional = Collections.singletonMap("memberId", memberId);
                    JSONObject json = AIADUtil.createPostParameter(sApplicationContext, eventId, additional);
                    sExecutor.execute(Tasks.createSendTask(sApplicationContext, "/input", json.toString()));
                } catch (JSONException e) {
                    __Log.e("err->" + e.getMessage());
                }
            }
        });
    }

    /**
     * charge.
     *
     * @param eventId  eventId.
     * @param memberId yours.
     * @param amount   amount.
     */
    public static void charge(final long eventId, final String memberId, final double amount) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> additional = new HashMap<>();
                    additional.put("memberId", memberId);
                    // The amount is boxed to Double. JSONObject.put rejects NaN and infinities
                    // with JSONException, so such a charge is only logged and never sent.
                    additional.put("amount", amount);
                    JSONObject json = AIADUtil.createPostParameter(sApplicationContext, eventId, additional);
                    sExecutor.execute(Tasks.createSendTask(sApplicationContext, "/charge", json.toString()));
                } catch (JSONException e) {
                    __Log.e("err->" + e.getMessage());
                }
            }
        });
    }

    /**
     * spend.
     *
     * @param eventId  eventId.
     * @param memberId yours.
     * @param amount   amount.
     */
    public static void spend(final long eventId, final String memberId, final double amount) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> additional = new HashMap<>();
                    additional.put("memberId", memberId);
                    // Same rule as charge: a NaN or infinite amount is logged and dropped.
                    additional.put("amount", amount);
                    JSONObject json = AIADUtil.createPostParameter(sApplicationContext, eventId, additional);
                    sExecutor.execute(Tasks.createSendTask(sApplicationContext, "/spend", json.toString()));
                } catch (JSONException e) {
                    __Log.e("err->" + e.getMessage());
                }
            }
        });
    }

    /**
     * uuid which was assigned at the time of the first booting.
     *
     * @return uuid
     */
    @NonNull
    public static String getUuid() {
        // Returns an empty string before init. After init it returns null if the installation file
        // cannot be written or read.
        if (sApplicationContext == null) {
            __Log.w("ApplicationContext was null.");
            return "";
        } else {
            return AIADInstallation.id(sApplicationContext);
        }
    }
}
