/*
 * Google Play 開発者サービス (com.google.android.gms.ads.identifier.AdvertisingIdClient) のスタンドイン。
 * この環境には Play 開発者サービスが無いので、広告 ID の取得は
 * GooglePlayServicesNotAvailableException になる。
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    /** Play 開発者サービスが入っていないことを表すエラーコード (ConnectionResult.SERVICE_MISSING) */
    private static final int SERVICE_MISSING = 1;

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // This stub always throws, unlike the library, which returns the advertising ID info when
        // Play services is present.
        throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
    }

    /** 広告 ID とトラッキング制限の設定 */
    public static final class Info {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        public Info(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
