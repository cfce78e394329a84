/*
 * Google Play 開発者サービス (com.google.android.gms.common.GooglePlayServicesRepairableException) のスタンドイン。
 * Play 開発者サービスが更新などで直せる状態のときに投げられる (この機械には Play 開発者サービスが無いため投げられない)。
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
