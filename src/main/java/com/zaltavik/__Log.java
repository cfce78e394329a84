package com.zaltavik;

import android.util.Log;

/**
 * Wraps the platform logger with the fixed tag "AIADSDK". Verbose, debug and info messages appear
 * only while AIADSDK.sDebug is true; warnings and errors are always written.
 */
public class __Log {

    private static final String TAG = "AIADSDK";

    private __Log() {
        // nop
    }

    public static void v(String message) {
        if (AIADSDK.sDebug) {
            Log.v(TAG, message);
        }
    }

    public static void d(String message) {
        if (AIADSDK.sDebug) {
            Log.d(TAG, message);
        }
    }

    public static void i(String message) {
        if (AIADSDK.sDebug) {
            Log.i(TAG, message);
        }
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
