/*
 * Routes install, boot, sign-up and purchase events to AIADSDK through one static delegate chosen
 * at init. In production builds the delegate calls AIADSDK and swallows its exceptions. In other
 * builds an anonymous delegate only logs each call, so no events are sent. init must run before
 * the other static methods, because they use the delegate without a null check. Event ids come
 * from DmmSdk settings: both boot calls are skipped when no event id is set, and sign-up and spend
 * fan out to each configured id.
 */
package com.galratix.asdk.api.dmp;

import android.content.Context;
import android.util.Log;

import com.zaltavik.AIADSDK;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.util.Util;

public final class AiadSdkWrapper {
    /**
     * Shared delegate. It is null until generateInstance runs, and null again after clearInstance.
     */
    private static AiadSdkWrapperBase sAiadSdkWrapperInstance = null;

    private static final long BROWSER_COMMON_SPEND_ID  = 984L;     // ブラウザのCommon枠
    private static final long GAME_STORE_COMMON_SPEND_ID = 1474L;  // GameStoreのCommon枠

    /**
     * Replaces any existing delegate, so calling it twice discards the first one. The build type
     * is checked through Util.isProductionRelease.
     */
    public static void generateInstance() {
        if (Util.isProductionRelease()) {
            sAiadSdkWrapperInstance = new AiadSdkWrapperForProductionRelease();
        } else {
            sAiadSdkWrapperInstance = new AiadSdkWrapperBase() {

                @Override
                public void init(Context context) {
                    Log.d("AIADSDK", "#### AIAD init(dry run)");
                }

                @Override
                public void firstBoot() {
                    Log.d("AIADSDK", "#### AIAD (first)boot(dry run)");
                }

                @Override
                public void boot() {
                    Log.d("AIADSDK", "#### AIAD boot(dry run)");
                }

                @Override
                public void signUp(long eventId, String memberId) {
                    Log.d("AIADSDK", "#### AIAD signUp(dry run), eventId=" + eventId + "memberId=" + memberId);
                }

                @Override
                public void spend(long eventId, String memberId, double amount) {
                    Log.d("AIADSDK", "#### AIAD spend(dry run), eventId=" + eventId + " memberId=" + memberId + " amount=" + amount);
                }
            };
        }
    }

    /**
     * After this, only init recreates the delegate. Calling firstBoot, boot, signUp or spend
     * before that would dereference null.
     */
    public static void clearInstance() {
        sAiadSdkWrapperInstance = null;
    }

    /**
     * Creates the delegate lazily on the first call, then forwards the context to it.
     */
    public static void init(Context context) {
        if (sAiadSdkWrapperInstance == null) {
            generateInstance();
        }
        sAiadSdkWrapperInstance.init(context);
    }

    /**
     * Guarded by isSetAiadEventId. The production delegate then reads the first-boot id list
     * itself.
     */
    public static void firstBoot() {
        if (!DmmSdk.getSettings().isSetAiadEventId()) return;
        sAiadSdkWrapperInstance.firstBoot();
    }

    public static void boot() {
        if (!DmmSdk.getSettings().isSetAiadEventId()) return;
        sAiadSdkWrapperInstance.boot();
    }

    public static void signUp(String memberId) {
        for (Long eventid : DmmSdk.getSettings().getSignUpEventIds()) {
            sAiadSdkWrapperInstance.signUp(eventid, memberId);
        }
    }

    /**
     * The member id is read once and reused for every call. Each configured spend id gets one
     * call, and then the two common ids follow unconditionally, so with two configured ids one
     * purchase produces four spend calls.
     */
    public static void spend(double amount) {
        String memberId = DmmSdkCore.getSettings().getUserId();
        for (Long eventid : DmmSdk.getSettings().getSpendEventIds()) {
            sAiadSdkWrapperInstance.spend(eventid, memberId, amount);
        }

        sAiadSdkWrapperInstance.spend(GAME_STORE_COMMON_SPEND_ID, memberId, amount);
        sAiadSdkWrapperInstance.spend(BROWSER_COMMON_SPEND_ID, memberId, amount);
    }

    private interface AiadSdkWrapperBase {
        void init(Context context);
        void firstBoot();
        void boot();
        void signUp(long eventId, String memberId);
        void spend(long eventId, String memberId, double amount);
    }

    /**
     * Each method wraps one AIADSDK call in try/catch and prints the stack trace, so an SDK
     * failure never reaches the static wrapper's caller.
     */
    private static class AiadSdkWrapperForProductionRelease implements AiadSdkWrapperBase {
        @Override
        public void init(Context context) {
            try {
                AIADSDK.init(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void firstBoot() {
            try {
                AIADSDK.boot(DmmSdk.getSettings().getFirstBootEventIds());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void boot() {
            try {
                AIADSDK.boot(DmmSdk.getSettings().getBootEventIds());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void signUp(long eventId, String memberId) {
            try {
                AIADSDK.signUp(eventId, memberId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void spend(long eventId, String memberId, double amount) {
            try {
                AIADSDK.spend(eventId, memberId, amount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
