/*
 * Google Play 開発者サービス (com.google.android.gms.common.GooglePlayServicesRepairableException) のスタンドイン。
 * Play 開発者サービスが更新などで直せる状態のときに投げられる。
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String msg) {
        super(msg);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
