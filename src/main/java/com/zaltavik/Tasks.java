/*
 * Builds runnables that send a JSON body through HttpDispatcher and retry on failure, sleeping a
 * little longer before each retry. The boot variant posts to /boot or /multi_boot. When the
 * server's reply sets doSync, it opens the browser on the sync URL with a fresh query built from
 * AIADUtil.
 */
package com.zaltavik;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * for async task.
 */
class Tasks {

    private Tasks() {
        // no instance
    }

    public static Runnable createSendTask(@NonNull final Context context, @NonNull final String path, @NonNull final String json) {
        return new SendTask(context, path, json);
    }

    public static Runnable createBootTask(@NonNull final Context context, @NonNull final String json, boolean isMulti) {
        return createBootTask(context, json, null, isMulti);
    }

    public static Runnable createBootTask(@NonNull final Context context, @NonNull final String json, @Nullable final String urlScheme, boolean isMulti) {
        // isMulti only selects the endpoint; the JSON body is sent as given.
        return new BootSendTask(context, isMulti ? "/multi_boot" : "/boot", json, urlScheme);
    }

    /**
     * retryCount lives on the instance and is never reset, so reusing one task object carries its
     * count over.
     */
    static class SendTask implements Runnable {

        // each retry sleeps one minute longer than the previous one.
        private static final int MAX_RETRY_COUNT = 6;
        protected final Context mContext;
        private final String mPath;
        private final String mJson;
        private int retryCount = 0;

        public SendTask(Context context, String path, String json) {
            mContext = context;
            mPath = path;
            mJson = json;
        }

        @Override
        public void run() {
            __Log.d("send start.");
            preAction();
            final ResponseModel responseModel = HttpDispatcher.dispatchPost(mContext, mPath, mJson);
            // A null response or a 5xx status triggers a retry. Retry n sleeps n minutes, then
            // calls run() again on the same object. With the cap of 6, a request is tried at most
            // 7 times, with 1+2+...+6 = 21 minutes of sleep in total.
            if (needRetry(responseModel)) {
                __Log.d("retry.");
                if (MAX_RETRY_COUNT <= retryCount) {
                    __Log.w("over retry count.");
                    return;
                }
                retryCount++;
                try {
                    __Log.d("sleep " + retryCount + "mins...");
                    // The sleep blocks the executor thread for the whole wait.
                    Thread.sleep(TimeUnit.MINUTES.toMillis(retryCount));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and gives up without calling postAction.
                    Thread.currentThread().interrupt();
                    return;
                }
                run();
            }
            if (responseModel != null) postAction(responseModel);
            __Log.d("send end.");
        }

        private static boolean needRetry(ResponseModel responseModel) {
            // Only a missing response or a status from 500 to 599 counts as retryable; for example
            // 503 retries and 404 does not.
            return responseModel == null || (500 <= responseModel.getResponseCode() && responseModel.getResponseCode() < 600);
        }

        /**
         * Empty hooks for subclasses; postAction is called only with a non-null response.
         */
        protected void preAction() {
        }

        protected void postAction(ResponseModel responseModel) {
        }
    }

    static class BootSendTask extends SendTask {

        @Nullable
        private String mUrlScheme;

        public BootSendTask(@NonNull Context context, @NonNull String path, @NonNull String json, @Nullable String urlScheme) {
            super(context, path, json);
            mUrlScheme = urlScheme;
        }

        @Override
        protected void postAction(ResponseModel responseModel) {
            // A new request id and the ad id are made for the query rather than reusing the POST
            // body. buildQuery encodes the map, and it is appended to the sync endpoint.
            if (responseModel.isDoSync()) {
                Map<String, String> params = AIADUtil.createVirginParameterAsMap(mContext, mUrlScheme);
                String urlString = BuildConfig.HOST + "/api/app/sync?" + AIADUtil.buildQuery(params);
                AIADUtil.openBrowser(mContext, urlString);
            }
        }
    }
}
