/*
 * Sends one JSON POST to the tracker host and turns the reply into a ResponseModel. It returns
 * null for an empty path or body, when there is no active connection, on any I/O error, or when
 * the reply lacks a string "id" or a boolean "doSync".
 */
package com.zaltavik;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * for Http request.
 */
class HttpDispatcher {

    private static final int TIMEOUT_MILLI_SEC = 5000;

    /**
     * @param context context.
     * @param path    api path.
     * @param json    post content.
     */
    @Nullable
    public static ResponseModel dispatchPost(@NonNull Context context, @NonNull String path, @NonNull String json) {
        // Empty inputs are dropped before any network check or connection is made.
        if (path.isEmpty() || json.isEmpty()) return null;
        if (!isConnected(context)) {
            __Log.w("connection was not arrive.");
            return null;
        }
        // The path is appended to a fixed prefix, so "/sign_up" becomes HOST +
        // "/api/app/ev/sign_up".
        String urlString = BuildConfig.HOST + "/api/app/ev" + path;

        __Log.d("URL:" + urlString);
        __Log.d("json:\n" + json);

        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Zero asks for the default chunk length, so the body is streamed without a
                // Content-Length header.
                connection.setChunkedStreamingMode(0);
                // Connect and read each get 5 seconds on their own, so one call can wait about 10
                // seconds before failing.
                connection.setConnectTimeout(TIMEOUT_MILLI_SEC);
                connection.setReadTimeout(TIMEOUT_MILLI_SEC);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream stream = new BufferedOutputStream(connection.getOutputStream());
                stream.write(json.getBytes());
                stream.flush();

                connection.connect();

                int responseCode = connection.getResponseCode();

                __Log.d("response code: " + responseCode);
                String response = AIADUtil.convertToString(connection.getInputStream());
                try {
                    __Log.d("response: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Both fields are required; if either is missing or has the wrong type, a
                    // JSONException is thrown, logged, and the method returns null.
                    return new ResponseModel(responseCode, jsonObject.getString("id"), jsonObject.getBoolean("doSync"));
                } catch (JSONException e) {
                    __Log.e("JSON PARSE EXCEPTION:" + e.getMessage());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is released on every path once it is open, including after a
                // parse failure.
                connection.disconnect();
            }
        } catch (IOException e) {
            // nop.
        }
        return null;
    }

    private static boolean isConnected(Context context) {
        // Needs ACCESS_NETWORK_STATE. A null active network counts as offline.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
