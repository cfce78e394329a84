/*
 * Google Play 開発者サービス (com.google.android.gms.common.GooglePlayServicesNotAvailableException) のスタンドイン。
 * Play 開発者サービスが使えないときに投げられる。
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: error code " + errorCode);
        this.errorCode = errorCode;
    }
}
