/*
 * Helpers for the tracking calls. They read the URL scheme meta-data and the requested permissions
 * from the manifest, and they build the JSON request bodies and the sync query map. Each body or
 * map gets a fresh request id, the installation UUID and the version fields. The advertising ID is
 * added when one can be read, taken from secure settings on Amazon devices and from Play services
 * elsewhere. It also has small helpers for opening a browser, URL-encoding a query and reading a
 * stream into a string.
 */
package com.zaltavik;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AIADUtil {

    private static final String UTF_8 = "UTF-8";
    private static final String BRAND_AMAZON = "Amazon";
    private static final String META_KEY_URL_SCHEME = "com.zaltavik.url_scheme";

    /**
     * get url scheme. set from manifest meta-data 'com.zaltavik.url_scheme'.
     *
     * @param context context from MUST ApplicationContext
     * @return url scheme.
     */
    @Nullable
    public static String getUrlScheme(@NonNull Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The key is read from the application's meta-data bundle. The result is null when
            // there is no bundle, when the key is absent, or when the package lookup fails.
            if (applicationInfo.metaData == null) return null;
            return applicationInfo.metaData.getString(META_KEY_URL_SCHEME);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Checks against the permissions declared in the manifest, not against runtime grants. It
     * throws on the first required permission that is not declared. A null declared list is
     * treated as empty, so any non-empty requirement then fails.
     */
    public static void checkPermissions(@NonNull Context context, String... needPermissions) {
        if (needPermissions == null || needPermissions.length == 0) return;
        String[] registeredPermissions = getPermissionList(context);
        if (registeredPermissions == null) registeredPermissions = new String[0];
        for (String permission : needPermissions) {
            boolean registered = false;
            for (String p : registeredPermissions) {
                if (permission.equals(p)) {
                    registered = true;
                    break;
                }
            }
            if (!registered) throw new IllegalStateException("You MUST set Permission: " + permission);
        }
    }

    @Nullable
    private static String[] getPermissionList(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return pInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void openBrowser(@NonNull Context context, @NonNull String url) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // The context here can be the application context rather than an Activity, so a new task
        // flag is needed to start the browser from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    @NonNull
    public static String buildQuery(Map<String, String> map) {
        final StringBuilder temp = new StringBuilder();
        final String[] queryParams = new String[map.size()];
        int i = 0;
        for (final String key : map.keySet()) {
            try {
                temp.append(URLEncoder.encode(key, AIADUtil.UTF_8));
                temp.append("=");
                temp.append(URLEncoder.encode(map.get(key), AIADUtil.UTF_8));
                queryParams[i] = temp.toString();
                temp.setLength(0);
            } catch (UnsupportedEncodingException e) {
                // nop. the entry stays null.
            }
            i++;
        }
        String buildQuery = TextUtils.join("&", queryParams);
        __Log.v("query: " + buildQuery);
        return buildQuery;
    }

    /**
     * Reads the whole stream in 10240-char chunks using the platform default charset. The finally
     * block closes the writer and the input stream even when a read fails. A null stream is
     * reported as an IOException rather than returning an empty string.
     */
    public static String convertToString(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            throw new IOException();
        }

        final Writer writer = new StringWriter();

        final char[] buffer = new char[10240];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            writer.flush();
        } finally {
            writer.close();
            inputStream.close();
        }
        return writer.toString();
    }

    public static JSONObject createPostParameter(@NonNull Context context, List<Long> eventIds, @Nullable Map<String, Object> additional) throws JSONException {
        JSONObject json = createBasePostParameter(context);

        // In the list form, "eventId" is a JSON array of every id, for example [3,7]. The
        // single-id overload puts a plain number instead.
        JSONArray ids = new JSONArray(eventIds);
        json.put("eventId", ids);
        return putAdditionalParameter(context, json, additional);
    }

    public static JSONObject createPostParameter(@NonNull Context context, long eventId, @Nullable Map<String, Object> additional) throws JSONException {
        JSONObject json = createBasePostParameter(context);

        json.put("eventId", eventId);
        return putAdditionalParameter(context, json, additional);
    }

    /**
     * Additional entries are put last, so a key that matches a base field (such as "id" or "uuid")
     * replaces it. The two ad-id fields are added only when some ad id source returned a result.
     */
    private static JSONObject putAdditionalParameter(@NonNull Context context, @NonNull JSONObject json, @Nullable Map<String, Object> additional) throws JSONException {
        ADIDParam adIdParam = getAdId(context);

        if (adIdParam != null) {
            json.put("advertisingIdentifier", adIdParam.adid)
                    .put("advertisingIdentifierEnable", adIdParam.enabled);
        }

        if (additional != null) {
            for (String key : additional.keySet()) {
                json.put(key, additional.get(key));
            }
        }
        return json;
    }

    /**
     * Base body shared by both createPostParameter overloads: request id, installation UUID, app
     * version name and SDK version.
     */
    private static JSONObject createBasePostParameter(@NonNull Context context) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("id", generateRequestId())
                .put("uuid", AIADInstallation.id(context))
                .put("appVersion", getVersionName(context))
                .put("sdkVersion", BuildConfig.SDK_VERSION);
        return json;
    }

    /**
     * Builds the string map for the sync query. A non-empty urlScheme argument wins; otherwise the
     * manifest meta-data is used. The method throws if both are empty. The ad-tracking flag is
     * stored as the text "true" or "false".
     */
    public static Map<String, String> createVirginParameterAsMap(@NonNull Context context, @Nullable String urlScheme) {
        final Map<String, String> params = new HashMap<>();
        params.put("id", generateRequestId());
        params.put("uuid", AIADInstallation.id(context));

        ADIDParam adIdParam = getAdId(context);
        if (adIdParam != null) {
            params.put("advertisingIdentifier", adIdParam.adid);
            params.put("advertisingIdentifierEnable", String.valueOf(adIdParam.enabled));
        }

        if (TextUtils.isEmpty(urlScheme)) urlScheme = getUrlScheme(context);

        if (TextUtils.isEmpty(urlScheme)) {
            throw new IllegalStateException("URLスキームが設定されていません。");
        }
        params.put("urlScheme", urlScheme);
        params.put("appVersion", getVersionName(context));
        params.put("sdkVersion", BuildConfig.SDK_VERSION);
        return params;
    }

    /**
     * Form is "<current epoch millis>_<random UUID>", so two calls in the same millisecond still
     * differ.
     */
    private static String generateRequestId() {
        return String.valueOf(System.currentTimeMillis()) + "_" + UUID.randomUUID().toString();
    }

    /**
     * Picks the ad id source by device brand. Any exception from either source becomes null, so
     * callers just leave out the ad-id fields.
     */
    @Nullable
    public static ADIDParam getAdId(Context context) {
        try {
            if (isKindle(context)) {
                return getKindleAdId(context);
            } else {
                return getGoogleAdId(context);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isKindle(Context context) {
        // Exact, case-sensitive match of the device brand against "Amazon".
        return BRAND_AMAZON.equals(Build.BRAND);
    }

    @Nullable
    private static ADIDParam getGoogleAdId(final Context context) {
        try {
            // Play services lookup; "enabled" is the inverse of the user's limit-ad-tracking
            // choice. Each failure is logged and gives null.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo == null) return null;

            String adId = adInfo.getId();
            boolean enabled = !adInfo.isLimitAdTrackingEnabled();
            return new ADIDParam(adId, enabled);
        } catch (IOException e) {
            __Log.e("can not get Advertising Id: reason ->" + e.getMessage());
        } catch (GooglePlayServicesNotAvailableException e) {
            __Log.e("can not get Advertising Id: reason ->" + e.getMessage());
        } catch (GooglePlayServicesRepairableException e) {
            __Log.e("can not get Advertising Id: reason ->" + e.getMessage());
        } catch (Exception e) {
            __Log.e("can not get Advertising Id: reason ->" + e.getMessage());
        }
        return null;
    }

    @Nullable
    private static ADIDParam getKindleAdId(final Context context) {
        try {
            final ContentResolver cr = context.getContentResolver();
            // Amazon devices keep the values in secure settings, where limit_ad_tracking 0 means
            // tracking is allowed, so enabled is true. A missing limit_ad_tracking setting gives
            // null. advertising_id may itself be null.
            boolean enabled = Settings.Secure.getInt(cr, "limit_ad_tracking") == 0;
            String adId = Settings.Secure.getString(cr, "advertising_id");
            return new ADIDParam(adId, enabled);
        } catch (Settings.SettingNotFoundException e) {
            return null;
        }
    }

    @NonNull
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback version used when the app's own package cannot be looked up.
            return "1.0.0";
        }
    }

    /**
     * Immutable pair of the advertising ID and whether ad tracking is allowed; the fields are
     * package-private and read directly.
     */
    public static class ADIDParam {
        final String adid;
        final boolean enabled;

        public ADIDParam(String adid, boolean enabled) {
            this.adid = adid;
            this.enabled = enabled;
        }
    }
}
