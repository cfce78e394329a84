/*
 * Builds the payload sent to the API and its signature. getJson turns a string map into a JSON
 * string with Gson. getHash signs a JSON string with HMAC-SHA256 under a string key and returns
 * the lowercase hex digest. The hash covers the exact bytes of the string passed in, so it must be
 * computed over the same string that is sent. Both the key and the JSON are turned into bytes with
 * the platform default charset.
 */
package com.galratix.asdk.core.sandbox.login;

import com.google.gson.Gson;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * APIに送信するパラメータの生成クラス.
 */
public final class DmmApiParams {

    /** ハッシュアルゴリズム */
    private static final String AUTH_METHOD = "HmacSHA256";

    /** [a-f0-9]の16進数文字列への変換に使う文字 */
    private static final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();

    /**
     * private constructor.
     */
    private DmmApiParams() {
        // インスタンス化させない.
    }

    /**
     * パラメータをJSON文字列にする.
     *
     * @param params
     *            送信パラメータマップ
     * @return JSON文字列
     */
    public static String getJson(Map<String, String> params) {
        return new Gson().toJson(params);
    }

    /**
     * パラメータJSON文字列のハッシュ(HMAC-SHA256の16進数文字列)を生成する.
     *
     * @param paramsJson
     *            パラメータJSON文字列
     * @param key
     *            ハッシュキー
     * @return ハッシュ文字列
     */
    public static String getHash(String paramsJson, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), AUTH_METHOD);
            Mac mac = Mac.getInstance(AUTH_METHOD);
            mac.init(keySpec);
            // A SHA-256 MAC is 32 bytes, so the returned string is always 64 hex characters.
            return bytesToHex(mac.doFinal(paramsJson.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked, so callers need no catch block.
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    // バイトを16進数に
    private static String bytesToHex(byte[] bytes) {
        // Each byte takes two hex characters, and an empty array gives an empty string.
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF undoes sign extension; without it a negative byte would shift to
            // an index past the 16-entry table. Example: byte 0x3A gives v=58, 58>>>4=3 gives '3',
            // 58&0x0F=10 gives 'a', so the output is "3a".
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }
}
