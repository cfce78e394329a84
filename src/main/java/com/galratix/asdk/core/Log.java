/*
 * Sends debug messages to the platform log only when Util.isProductionRelease reports false. If
 * that check throws DmmSdkNotInitializedException, the message is dropped without error.
 */
package com.galratix.asdk.core;

import com.galratix.asdk.api.DmmSdkNotInitializedException;
import com.galratix.asdk.core.util.Util;

public final class Log {
    private Log() {
        super();
    }

    public static void d(final String tag, final String msg) {
        try {
            if (!Util.isProductionRelease()) {
                android.util.Log.d(tag, msg);
            }
        } catch (DmmSdkNotInitializedException e) {
            /* do nothing */
        }
    }
}
