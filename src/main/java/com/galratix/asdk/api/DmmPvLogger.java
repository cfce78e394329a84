/*
 * Sends a page-view log as one HTTP GET that carries the current user and app ids, with a marker
 * added for guest play. sendLog records the guest flag, and sendPvAsync copies it and posts to the
 * main thread. There an AsyncTask runs sendPv off the main thread, and any failure is dropped
 * without notice.
 */
package com.galratix.asdk.api;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.galratix.asdk.core.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DmmPvLogger {

	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static DmmPvLogger instance;
	private static final String LOGTYPE_GUEST = "&logtype=guest";
	private static final String URL_FORMAT = "http://log.pvlog.example/freegame_app_access.php?user_id=%s&app_id=%s&device=android_app";
	private boolean isGuestPlay;

	public static DmmPvLogger getInstance() {
		if (instance == null) {
			instance = new DmmPvLogger();
		}
		return instance;
	}

	public void sendLog(final boolean isGuestPlay) {
		this.isGuestPlay = isGuestPlay;
		sendPvAsync();
	}
	
	private void sendPv(boolean isGuestPlay) {
		Log.d("com.galratix.asdk.api", "DmmPvLogger#Log send");
		// Nothing is sent when either id is null or empty.
		final String appId = DmmSdk.getSettings().getAppId();
		final String userId = DmmSdk.getSettings().getUserId();
		if (null == appId || appId.isEmpty()
				|| null == userId || userId.isEmpty()){
			return;
		}
		String urlStr = String.format(URL_FORMAT,
				URLEncoder.encode(userId), URLEncoder.encode(appId));
		if (isGuestPlay) {
			urlStr += LOGTYPE_GUEST;
		}
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				DmmSdk.getDefaultHttpClient();
			}
		} catch (IOException e) {
			return;
		} finally {
			if (null != conn) {
				conn.disconnect();
			}
		}
	}

	protected void sendPvAsync() {
		// Copied into a final local so the task keeps the value from this call, even if sendLog
		// runs again before the task starts.
		final boolean isGuestPlay = this.isGuestPlay;
		// The AsyncTask is created from the main looper, as AsyncTask requires on older Android
		// versions, and then does the network work on its background thread.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {

			public void run() {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							sendPv(isGuestPlay);
						} catch (Exception e) {
						}
						return null;
					}
				}.execute();
			}
		});
	}

}
