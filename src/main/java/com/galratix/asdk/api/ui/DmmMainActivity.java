/*
 * Drives the splash-screen startup. On create it initialises endpoints on a background thread,
 * then branches on the maintenance flag and the configured development mode into a maintenance
 * dialog, a sandbox or guest login screen, or a store-app version check followed by
 * authentication. Child screens report back through onActivityResult, keyed by request code, and
 * the successful paths lead either to checkUser or to guestComplete. Job callbacks run on worker
 * threads, so dialogs and authToDmm are posted through the handler or runOnUiThread. The
 * "guest_pref" shared preferences, holding a first-start flag and a member-login flag, are shared
 * by onActivityResult, complete and onAuthSuccess.
 */
package com.galratix.asdk.api.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmGuest;
import com.galratix.asdk.api.DmmRequestEventListener;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.api.dmp.AiadSdkWrapper;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.Log;
import com.galratix.asdk.core.api.DmmAndroidApiGetVersionResponse;
import com.galratix.asdk.core.api.DmmApiUserCheckResponse;
import com.galratix.asdk.core.sandbox.DmmSandboxAuthenticationActivity;
import com.galratix.asdk.core.sandbox.entity.GuestSandboxUserInfo;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.core.store.DmmApiError;
import com.galratix.asdk.core.util.AppStoreUtil;
import com.galratix.asdk.core.util.Util;

import java.io.IOException;
import java.util.Map;

import jp.co.dmm.lib.game.auth.DmmActivity;

public final class DmmMainActivity extends DmmActivity {
    /**
     * Request codes for child activities started here, routed by the switch in onActivityResult;
     * they and the DmmGuest.RequestCode labels there must all differ, since duplicate case labels
     * do not compile.
     */
    private static final int REQUEST_CODE_GUEST = 61443;
    private static final int REQUEST_CODE_PROFILE = 61441;
    private static final int REQUEST_CODE_SANDBOX = 61442;
    private static final String TAG = "com.galratix.asdk.api.ui";
    /**
     * Created in onCreate on the main thread, so runnables posted to it from job threads run on
     * the UI thread.
     */
    private Handler handler;
    /**
     * Set only by guestComplete and read by complete, which passes it to sendPv.
     */
    private boolean isGuestPlay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Created before any job starts, because the error and maintenance dialogs are posted
        // through it.
        this.handler = new Handler();
        super.onCreate(savedInstanceState);
        setContentView(getIdentifier("layout", "activity_logo"));
        checkDevelopmentMode();
        // The callbacks below run on the job's own thread, not the UI thread; the branch depends
        // only on settings read after the endpoints have been initialised.
        new InitializeEndpointsJob().start(null, new JobCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // Maintenance wins over every development mode; the dialog's OK button finishes
                // the activity.
                if (DmmSdkCore.getSettings().isMente()) {
                    DmmMainActivity.this.showMenteDialog();
                } else if ("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
                    // Sandbox mode opens the sandbox authentication screen with guest mode off;
                    // its result returns under REQUEST_CODE_SANDBOX.
                    Intent intent = new Intent(DmmMainActivity.this, DmmSandboxAuthenticationActivity.class);
                    intent.setAction("android.intent.action.SEND");
                    intent.putExtra("loginActivityRefererUserOnResult", true);
                    intent.putExtra("extrakeyGuestMode", false);
                    DmmMainActivity.this.startActivityForResult(intent, REQUEST_CODE_SANDBOX);
                } else if ("guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
                    // Guest sandbox shares REQUEST_CODE_SANDBOX, so onActivityResult tells the two
                    // sandbox paths apart only by the extrakeyGuestMode extra.
                    Intent intent = new Intent(DmmMainActivity.this, DmmGuestLoginActivity.class);
                    DmmMainActivity.this.startActivityForResult(intent, REQUEST_CODE_SANDBOX);
                } else {
                    // Any other mode value, including "release" and "guest_release", goes through
                    // the store app version check before authentication.
                    DmmMainActivity.this.checkStoreAppVersion();
                }
            }

            @Override
            public void onError(Exception e) {
                DmmMainActivity.this.dispatchTaskEvent(e);
                // The dialog is non-cancelable and its OK button finishes the activity, so an
                // endpoint failure ends the splash screen.
                DmmMainActivity.this.showErrorDialog(DmmMainActivity.this.getIdentifier("string", "dialog_error_title"), DmmMainActivity.this.getIdentifier("string", "dialog_io_error_message"));
            }
        });
        // The splash open event is dispatched synchronously here, while the endpoint job may still
        // be running.
        TaskEvent event = new TaskEvent(TaskEvent.CLASS_SPLASH, TaskEvent.EVENT_OPEN);
        event.getParameters().put("__ACTIVITY", this);
        DmmSdk.dispatchTaskEvent(event);
        // Exactly one of the two boot calls is made on each creation, chosen by Util.isFirstBoot.
        if (Util.isFirstBoot(getApplicationContext())) {
            AiadSdkWrapper.firstBoot();
        } else {
            AiadSdkWrapper.boot();
        }
    }

    @Override
    public void onDestroy() {
        // The destroy event is sent before super.onDestroy, with the activity still attached under
        // "__ACTIVITY".
        TaskEvent event = new TaskEvent(TaskEvent.CLASS_SPLASH, TaskEvent.EVENT_DESTROY);
        event.getParameters().put("__ACTIVITY", this);
        DmmSdk.dispatchTaskEvent(event);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the sandbox branch sets this; other branches ignore it.
        boolean isGuestMode = false;
        switch (requestCode) {
            case REQUEST_CODE_PROFILE:
                // Any result other than RESULT_OK from the profile page counts as a cancel: a
                // splash cancel event is sent and the activity finishes; RESULT_OK runs checkUser
                // again.
                if (resultCode != RESULT_OK) {
                    TaskEvent event = new TaskEvent(TaskEvent.CLASS_SPLASH, TaskEvent.EVENT_CANCEL);
                    event.getParameters().put("__ACTIVITY", this);
                    DmmSdk.dispatchTaskEvent(event);
                    finish();
                    return;
                }
                checkUser();
                return;
            case REQUEST_CODE_SANDBOX:
                // On failure, the error string "CANCELD_LOGIN" (spelled as shown) finishes
                // silently; any other failure, including missing data, is reported with that
                // string as the exception message, which may be null, and shows the auth error
                // dialog.
                if (resultCode != RESULT_OK) {
                    String errorCode = null;
                    if (data != null) {
                        errorCode = data.getStringExtra("loginErrorMessageFromPortalApp");
                    }
                    if (errorCode != null && "CANCELD_LOGIN".equals(errorCode)) {
                        finish();
                        return;
                    }
                    dispatchTaskEvent(new Exception(errorCode));
                    showErrorDialog(getIdentifier("string", "dialog_error_title"), getIdentifier("string", "dialog_auth_error_message"));
                    return;
                }
                // A successful result reads the ids either from the guest sandbox user info or
                // from the sandbox user info, chosen by the guest flag in the result extras.
                if (data != null && data.getBooleanExtra("extrakeyGuestMode", false)) {
                    isGuestMode = true;
                }
                if (isGuestMode) {
                    GuestSandboxUserInfo sandboxUserInfo = new GuestSandboxUserInfo(this);
                    DmmSdkCore.getSettings().setUniqueId(sandboxUserInfo.getUniqueId());
                    DmmSdkCore.getSettings().setSecureId(sandboxUserInfo.getSecureId());
                } else {
                    SandboxUserInfo sandboxUserInfo = new SandboxUserInfo(this);
                    DmmSdkCore.getSettings().setUniqueId(sandboxUserInfo.getUniqueId());
                    DmmSdkCore.getSettings().setSecureId(sandboxUserInfo.getSecureId());
                }
                // The request API is cleared after the new ids are stored and before checkUser
                // runs.
                DmmApi.clearRequestApi();
                checkUser();
                return;
            case REQUEST_CODE_GUEST:
                // Stays -1 unless the child was cancelled and returned data carrying an error
                // code.
                int guestErrorCode = -1;
                if (resultCode != RESULT_CANCELED) {
                    // For a non-cancel result, a member start type goes to member authentication
                    // whatever the result code is; otherwise only GUEST_PLAY and MEMBER_PLAY lead
                    // anywhere.
                    int startType = data.getIntExtra("extraStartType", 0);
                    int guestResultCode = data.getIntExtra("extrakeyResultCode", -1);
                    if (startType == DmmGuestLoginActivity.START_TYPE_MEMBER) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DmmMainActivity.this.authToDmm();
                            }
                        });
                        return;
                    } else if (guestResultCode == DmmGuest.ResultCode.Success.GUEST_PLAY) {
                        guestComplete();
                        return;
                    } else if (guestResultCode == DmmGuest.ResultCode.Success.MEMBER_PLAY) {
                        showUpgradeConfirmDialog();
                        return;
                    } else {
                        // Any other result code returns without action, leaving the splash screen
                        // open.
                        return;
                    }
                } else if (data != null) {
                    guestErrorCode = data.getIntExtra("extrakeyErrorCode", -1);
                }
                // Only a positive error code becomes a DmmApiError; for example, an extra of 5
                // calls onGuestFailed, while an absent extra reads as -1 and shows the generic
                // auth error dialog.
                if (guestErrorCode > 0) {
                    onGuestFailed(new DmmApiError(data.getIntExtra("extrakeyErrorCode", -1)));
                    return;
                } else {
                    showErrorDialog(getIdentifier("string", "dialog_error_title"), getIdentifier("string", "dialog_auth_error_message"));
                    return;
                }
            case DmmGuest.RequestCode.GUEST_INITIALIZE:
                // Missing data is treated as an auth error; an AUTH_CHECK failure code is reported
                // as an I/O error instead.
                if (data == null) {
                    showErrorDialog(getIdentifier("string", "dialog_error_title"), getIdentifier("string", "dialog_auth_error_message"));
                    return;
                } else if (data.getIntExtra("extrakeyResultCode", -1) == DmmGuest.ResultCode.Failure.AUTH_CHECK) {
                    dispatchTaskEvent(new Exception("AccessToken確認処理エラー"));
                    showErrorDialog(getIdentifier("string", "dialog_error_title"), getIdentifier("string", "dialog_io_error_message"));
                    return;
                } else if (data.getBooleanExtra("extrakeyGuestAuth", false)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DmmMainActivity.this.authToDmm();
                        }
                    });
                    return;
                } else {
                    // Defaults: first start counts as true until complete clears it, and member
                    // login counts as false until onAuthSuccess sets it.
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("guest_pref", Context.MODE_PRIVATE);
                    boolean isFirstGuestStart = prefs.getBoolean("IsFirstStartKey", true);
                    boolean isMemberLogin = prefs.getBoolean("IsMemberLoginKey", false);
                    // On a first start, or after a member login, the guest login screen opens and
                    // the member-login flag is reset, so the next launch takes the guest-play path
                    // unless a member login happens again.
                    if (isFirstGuestStart || isMemberLogin) {
                        Intent intent = new Intent(this, DmmGuestLoginActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_GUEST);
                        getSharedPreferences("guest_pref", Context.MODE_PRIVATE).edit().putBoolean("IsMemberLoginKey", false).apply();
                        DmmApi.clearRequestApi();
                        return;
                    }
                    // Otherwise guest play is requested directly through AppStoreUtil.
                    AppStoreUtil.callGuestPlay(this, false);
                    return;
                }
            case DmmGuest.RequestCode.GUEST_ID:
                // Reuses the variable declared in the GUEST_INITIALIZE case, because all cases of
                // a switch share one scope.
                guestErrorCode = -1;
                if (resultCode != RESULT_CANCELED) {
                    int gameResultCode = data.getIntExtra("extrakeyResultCode", -1);
                    // GUEST_PLAY initialises the guest user from the four returned extras before
                    // completing; MEMBER_PLAY asks the user to upgrade; STORE_DATA_CLEAR restarts
                    // guest login.
                    if (gameResultCode == DmmGuest.ResultCode.Success.GUEST_PLAY) {
                        DmmSdkCore.guestInitializeUser(data.getStringExtra("extrakeyGuestId"), data.getStringExtra("extrakeyGuestOauthToken"), data.getStringExtra("extrakeyGuestOauthTokenSecret"), data.getStringExtra("extrakeyGuestSt"));
                        guestComplete();
                        return;
                    } else if (gameResultCode == DmmGuest.ResultCode.Success.MEMBER_PLAY) {
                        showUpgradeConfirmDialog();
                        return;
                    } else if (gameResultCode == DmmGuest.ResultCode.Failure.STORE_DATA_CLEAR) {
                        Intent intent = new Intent(this, DmmGuestLoginActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_GUEST);
                        DmmApi.clearRequestApi();
                        return;
                    } else {
                        return;
                    }
                } else if (data != null) {
                    guestErrorCode = data.getIntExtra("extrakeyErrorCode", -1);
                }
                // Same error split as REQUEST_CODE_GUEST: a positive code goes to onGuestFailed
                // and anything else to the generic auth dialog.
                if (guestErrorCode > 0) {
                    onGuestFailed(new DmmApiError(data.getIntExtra("extrakeyErrorCode", -1)));
                    return;
                } else {
                    showErrorDialog(getIdentifier("string", "dialog_error_title"), getIdentifier("string", "dialog_auth_error_message"));
                    return;
                }
            default:
                // Request codes not handled here are passed to DmmActivity.
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    @Override
    public void onDmmAuthSuccess(String id, String secret) {
        onAuthSuccess(id, secret);
    }

    @Override
    public void onDmmAuthFailed(String errcode) {
        onAuthFailed(errcode);
    }

    @Override
    public void onDmmAutoAuthFailed(String errcode) {
        onAuthFailed(errcode);
    }

    @Override
    public void onDmmAutoAuthSuccess(String id, String secret) {
        onAuthSuccess(id, secret);
    }

    /**
     * These overloads fill in null for the parts they lack; the Exception overloads always use
     * EVENT_ERROR.
     */
    protected void dispatchTaskEvent(int eventType) {
        dispatchTaskEvent(eventType, null, null);
    }

    protected void dispatchTaskEvent(int eventType, Map<String, Object> parameters) {
        dispatchTaskEvent(eventType, parameters, null);
    }

    protected void dispatchTaskEvent(Exception e) {
        dispatchTaskEvent(TaskEvent.EVENT_ERROR, null, e);
    }

    protected void dispatchTaskEvent(Map<String, Object> parameters, Exception e) {
        dispatchTaskEvent(TaskEvent.EVENT_ERROR, parameters, e);
    }

    /**
     * "__ACTIVITY" and "__EXCEPTION" are put first and the caller's map is merged afterwards, so a
     * caller key with either name replaces the built-in value.
     */
    private void dispatchTaskEvent(int eventType, Map<String, Object> parameters, Exception e) {
        TaskEvent event = new TaskEvent(getClassType(), eventType);
        event.getParameters().put("__ACTIVITY", this);
        if (e != null) {
            event.getParameters().put("__EXCEPTION", e);
        }
        if (parameters != null) {
            event.getParameters().putAll(parameters);
        }
        DmmSdk.dispatchTaskEvent(event);
    }

    /**
     * Looks a resource up by name in this package at runtime; the Android lookup returns 0 when no
     * resource has that name. The argument order (type, name) is the reverse of
     * Resources.getIdentifier.
     */
    protected int getIdentifier(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    /**
     * A long toast is shown only for the two sandbox modes; other modes show nothing.
     */
    private void checkDevelopmentMode() {
        if ("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
            Toast.makeText(getApplicationContext(), "サンドボックスモードです.", Toast.LENGTH_LONG).show();
        } else if ("guest_sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
            Toast.makeText(getApplicationContext(), "ゲスト対応サンドボックスモードです.", Toast.LENGTH_LONG).show();
        }
    }

    private void checkStoreAppVersion() {
        // The callback runs off the UI thread; onSuccess with true means the installed store app
        // is current or the version request itself failed.
        new StoreAppUpdateCheckJob().start(null, new JobCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result.booleanValue()) {
                    // In guest_release the guest-auth check runs before any member login; other
                    // modes go straight to member authentication.
                    if ("guest_release".equals(DmmSdk.getSettings().getDevelopmentMode())) {
                        AppStoreUtil.callCheckGuestAuth(DmmMainActivity.this);
                    } else {
                        DmmMainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DmmMainActivity.this.authToDmm();
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // This exception comes from the job's package lookup failing, meaning the store
                // app is not installed; the user is sent to its download page and the activity
                // finishes.
                if (e instanceof PackageManager.NameNotFoundException) {
                    DmmMainActivity.this.dispatchTaskEvent(e);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // The adult setting picks which of the two download pages opens.
                    if (DmmSdkCore.getSettings().isAdult()) {
                        intent.setData(Uri.parse("https://www." + "dmm" + ".co.jp/app/-/appstore/download/"));
                    } else {
                        intent.setData(Uri.parse("https://www." + "dmm" + ".com/app/-/appstore/download/"));
                    }
                    DmmMainActivity.this.startActivity(intent);
                    DmmMainActivity.this.finish();
                    return;
                }
                DmmMainActivity.this.dispatchTaskEvent(e);
                DmmMainActivity.this.showErrorDialog(DmmMainActivity.this.getIdentifier("string", "dialog_error_title"), DmmMainActivity.this.getIdentifier("string", "dialog_io_error_message"));
            }
        });
    }

    private void checkUser() {
        // The job resolves to one of three result codes; any other outcome arrives through
        // onError.
        new CheckUserJob().start(null, new JobCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                // On success the splash close event is sent before complete starts the game
                // activity and finishes.
                if (result.intValue() == CheckUserJob.RESULT_COMPLETE) {
                    TaskEvent event = new TaskEvent(TaskEvent.CLASS_SPLASH, TaskEvent.EVENT_CLOSE);
                    event.getParameters().put("__ACTIVITY", DmmMainActivity.this);
                    DmmSdk.dispatchTaskEvent(event);
                    DmmMainActivity.this.complete();
                } else if (result.intValue() == CheckUserJob.RESULT_PROFILE_NOT_FOUND) {
                    DmmMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(DmmMainActivity.this, DmmWebViewActivity.class);
                            intent.putExtra("PAGE", DmmWebViewActivity.PAGE_PROFILE);
                            DmmMainActivity.this.startActivityForResult(intent, DmmMainActivity.REQUEST_CODE_PROFILE);
                        }
                    });
                } else if (result.intValue() == CheckUserJob.RESULT_ERROR_EXPLOIT_ID) {
                    // An exploit-id result hands control to the inherited isAutoLogin with a null
                    // argument, on the UI thread.
                    DmmMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DmmMainActivity.this.isAutoLogin(null);
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                // The original exception is kept as the cause, and its message is added after the
                // prefix.
                DmmMainActivity.this.dispatchTaskEvent(new RuntimeException("ユーザー情報取得: " + e.getMessage(), e));
                DmmMainActivity.this.showErrorDialog(DmmMainActivity.this.getIdentifier("string", "dialog_error_title"), DmmMainActivity.this.getIdentifier("string", "dialog_io_error_message"));
            }
        });
    }

    private void guestComplete() {
        TaskEvent event = new TaskEvent(TaskEvent.CLASS_SPLASH, TaskEvent.EVENT_CLOSE);
        event.getParameters().put("__ACTIVITY", this);
        DmmSdk.dispatchTaskEvent(event);
        // Must be set before complete, which reads it when sending the page view.
        this.isGuestPlay = true;
        complete();
    }

    private void complete() {
        // A page view is sent only in the two release modes; sandbox modes skip it.
        if ("release".equals(DmmSdk.getSettings().getDevelopmentMode()) || "guest_release".equals(DmmSdk.getSettings().getDevelopmentMode())) {
            DmmSdk.sendPv(this.isGuestPlay);
        }
        Class<?> unityActivityClazz = null;
        try {
            // The game activity is loaded by name at runtime, so this class needs no compile-time
            // link to it; if it is missing, the AssertionError crashes the app.
            unityActivityClazz = Class.forName("com.galratix.asdk.unity.UnityPlayerProxyActivity");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        startActivity(new Intent(this, unityActivityClazz));
        // The first-start flag is cleared only after the game has launched, so the
        // GUEST_INITIALIZE branch no longer forces the guest login screen on later launches.
        if ("guest_release".equals(DmmSdk.getSettings().getDevelopmentMode())) {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("guest_pref", Context.MODE_PRIVATE);
            boolean isFirstGuestStart = prefs.getBoolean("IsFirstStartKey", true);
            if (isFirstGuestStart) {
                prefs.edit().putBoolean("IsFirstStartKey", false).apply();
            }
        }
        finish();
    }

    private void onAuthSuccess(String id, String secret) {
        // In guest_release a member login is recorded, so the next GUEST_INITIALIZE result reopens
        // the guest login screen.
        if ("guest_release".equals(DmmSdk.getSettings().getDevelopmentMode())) {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("guest_pref", Context.MODE_PRIVATE);
            boolean isMemberLogin = prefs.getBoolean("IsMemberLoginKey", false);
            if (!isMemberLogin) {
                prefs.edit().putBoolean("IsMemberLoginKey", true).apply();
            }
        }
        // Sets RESULT_OK and stores the returned id and secret as the unique and secure ids before
        // checkUser reads them.
        setResult(RESULT_OK);
        DmmSdkCore.getSettings().setUniqueId(id);
        DmmSdkCore.getSettings().setSecureId(secret);
        checkUser();
    }

    private void onAuthFailed(String errcode) {
        // The message includes the inherited getAuthStatus value and the error code from
        // authentication.
        dispatchTaskEvent(new Exception("DMM認証: ステータス [" + getAuthStatus() + "] " + errcode));
        showErrorDialog(getIdentifier("string", "dialog_error_title"), getIdentifier("string", "dialog_auth_error_message"));
    }

    private void onGuestFailed(DmmApiError e) {
        dispatchTaskEvent(new Exception("DMM認証: ステータス [" + e.getErrorCode() + "] " + e.getErrorMessage()));
        showErrorDialog(getIdentifier("string", "dialog_error_title"), getIdentifier("string", "dialog_auth_error_message"));
    }

    /**
     * Posted through the handler so worker-thread callers can use it; the dialog cannot be
     * cancelled, and OK finishes the activity, so each error ends the splash screen.
     */
    private void showErrorDialog(final int titleId, final int messageId) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(DmmMainActivity.this);
                builder.setTitle(titleId);
                builder.setMessage(messageId);
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DmmMainActivity.this.finish();
                    }
                });
                builder.show();
            }
        });
    }

    private void showMenteDialog() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(DmmMainActivity.this);
                builder.setTitle(DmmMainActivity.this.getIdentifier("string", "dialog_mente_title"));
                String message = DmmSdkCore.getMaintenanceConfig().getMessage();
                // A non-empty message from the maintenance config is shown; null or empty falls
                // back to the bundled string.
                if (message != null && message.length() > 0) {
                    builder.setMessage(message);
                } else {
                    builder.setMessage(DmmMainActivity.this.getIdentifier("string", "dialog_mente_message"));
                }
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DmmMainActivity.this.finish();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Built without the handler, so it must be called on the UI thread; onActivityResult, its only
     * caller, runs there.
     */
    private void showUpgradeConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Non-cancelable and with only a confirm button, so the only way on is member
        // authentication.
        builder.setCancelable(false);
        builder.setTitle(getString(getIdentifier("string", "guest_upgrade_confirm_title")));
        builder.setMessage(getString(getIdentifier("string", "guest_upgrade_confirm_msg")));
        builder.setPositiveButton(getString(getIdentifier("string", "guest_upgrade_confirm_btn")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DmmMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DmmMainActivity.this.authToDmm();
                    }
                });
            }
        });
        builder.create().show();
    }

    /**
     * Always the splash class, so every event from the private dispatchTaskEvent is tagged as
     * splash.
     */
    private int getClassType() {
        return TaskEvent.CLASS_SPLASH;
    }

    /**
     * start returns at once, and its outcome arrives later through the callback, possibly on
     * another thread.
     */
    private interface Job<T, TResult> {
        void start(T t, JobCallback<TResult> jobCallback);
    }

    private interface JobCallback<T> {
        void onError(Exception exc);

        void onSuccess(T t);
    }

    private class InitializeEndpointsJob implements Job<Object, Boolean> {
        @Override
        public void start(Object param, final JobCallback<Boolean> callback) {
            Log.d(DmmMainActivity.TAG, "InitializeEndpointsJob");
            // Endpoint initialisation runs on a new thread each time start is called.
            new Thread() {
                @Override
                public void run() {
                    try {
                        DmmSdkCore.initializeEndpoints();
                        if (callback != null) {
                            // The value passed is false.
                            callback.onSuccess(false);
                        }
                    } catch (IOException e) {
                        callback.onError(e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                }
            }.start();
        }
    }

    private class CheckUserJob implements Job<Object, Integer> {
        /**
         * Outcome codes that checkUser's callback switches on.
         */
        public static final int RESULT_COMPLETE = 0;
        public static final int RESULT_ERROR_EXPLOIT_ID = 2;
        public static final int RESULT_PROFILE_NOT_FOUND = 1;

        @Override
        public void start(Object param, final JobCallback<Integer> callback) {
            // The unique id is read on the calling thread before the worker starts, so the value
            // present at start time is used.
            final String uniqueId = DmmSdkCore.getSettings().getUniqueId();
            new Thread() {
                @Override
                public void run() {
                    DmmApiUserCheckResponse response = null;
                    try {
                        response = DmmSdkCore.initializeUser(uniqueId);
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                        return;
                    }
                    // Maps the response: success gives 0, an unregistered user gives 1, an exploit
                    // id gives 2, and any other error number becomes onError with an IOException
                    // carrying the server message.
                    if (response.isSuccess()) {
                        if (callback != null) {
                            callback.onSuccess(RESULT_COMPLETE);
                        }
                    } else if (response.getErrorNumber() == DmmApiUserCheckResponse.ERROR_NO_USER_UNREGISTERED) {
                        if (callback != null) {
                            callback.onSuccess(RESULT_PROFILE_NOT_FOUND);
                        }
                    } else if (response.getErrorNumber() == DmmApiUserCheckResponse.ERROR_EXPLOIT_ID) {
                        if (callback != null) {
                            callback.onSuccess(RESULT_ERROR_EXPLOIT_ID);
                        }
                    } else if (callback != null) {
                        callback.onError(new IOException("ユーザー情報取得: " + response.getErrorMessage()));
                    }
                }
            }.start();
        }
    }

    private class StoreAppUpdateCheckJob implements Job<Object, Boolean> {
        @Override
        public void start(Object param, final JobCallback<Boolean> callback) {
            Log.d(DmmMainActivity.TAG, "ストアアプリバージョンチェック");
            try {
                // The package lookup runs synchronously on the calling thread; if the store app is
                // not installed, the catch below reports NameNotFoundException to the callback.
                final PackageInfo info = AppStoreUtil.getStoreAppPackageInfo(DmmMainActivity.this);
                AppStoreUtil.requestStoreAppVersion(DmmApi.getBatchApi()).executeAsync(new DmmRequestEventListener<DmmAndroidApiGetVersionResponse>() {
                    @Override
                    public boolean onException(Exception e) {
                        return super.onException(e);
                    }

                    @Override
                    public void onSuccess(DmmAndroidApiGetVersionResponse response) {
                        if (response.isApiSuccess()) {
                            Log.d(DmmMainActivity.TAG, "Local Version:" + info.versionCode);
                            Log.d(DmmMainActivity.TAG, "Remote Version:" + response.getVersion());
                            // Compares versionCode numbers: local 10 against remote 12 shows the
                            // update dialog and never calls the callback; 12 against 12 calls
                            // onSuccess(true).
                            if (info.versionCode < response.getVersion()) {
                                StoreAppUpdateCheckJob.this.showStoreAppUpdateMessage(response.getMessage(), response.getRedirectUrl());
                            } else if (callback != null) {
                                callback.onSuccess(true);
                            }
                        } else {
                            // An API-level failure is handled here with an error event and the I/O
                            // error dialog, not through the callback, and only when a callback was
                            // given.
                            Log.d(DmmMainActivity.TAG, "API ERROR:" + response.getErrorCode());
                            if (callback != null) {
                                DmmMainActivity.this.dispatchTaskEvent(new Exception("ゲームストアバージョンチェック: ステータス [" + response.getErrorCode() + "] " + response.getErrorMessage()));
                                DmmMainActivity.this.showErrorDialog(DmmMainActivity.this.getIdentifier("string", "dialog_error_title"), DmmMainActivity.this.getIdentifier("string", "dialog_io_error_message"));
                            }
                        }
                    }

                    @Override
                    public void onError(DmmAndroidApiGetVersionResponse response) {
                        // A failed request still reports success, so a failed version check lets
                        // authentication go ahead.
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }
                }, DmmMainActivity.this.getApplicationContext());
            } catch (PackageManager.NameNotFoundException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }

        /**
         * OK opens the redirect URL and finishes, so the user cannot continue with an outdated
         * store app.
         */
        private void showStoreAppUpdateMessage(final String message, final String redirectUrl) {
            DmmMainActivity.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DmmMainActivity.this);
                    builder.setTitle("アップデート情報");
                    builder.setMessage(message);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(redirectUrl));
                            DmmMainActivity.this.startActivity(intent);
                            dialog.dismiss();
                            DmmMainActivity.this.finish();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            DmmMainActivity.this.finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            });
        }
    }
}
