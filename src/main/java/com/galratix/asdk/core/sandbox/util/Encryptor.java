/*
 * Encrypts and decrypts bytes and strings with AES. generateKey turns the ID held in SaveLoginInfo
 * into a 16-byte key, first storing a random UUID when no ID is saved. The string helpers use that
 * key with unpadded Base64, so text encrypted here decrypts only where the same ID is saved.
 * getKey builds a key straight from raw bytes instead.
 */
package com.galratix.asdk.core.sandbox.util;

import android.content.Context;
import android.util.Base64;

import com.galratix.asdk.core.Log;
import com.galratix.asdk.core.sandbox.entity.SaveLoginInfo;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号化/復号を行うヘルパークラス.
 */
public final class Encryptor {

    /** このクラスに割り当てられたロガータグ */
    private static final String TAG = "com.galratix.asdk.core.sandbox.util";
    /**
     * Passing only the algorithm name to Cipher.getInstance leaves mode and padding to the
     * provider default, so encrypt and decrypt must share that default.
     */
    private static final String ALGO_AES = "AES";
    private static final int KEY_LENGTH_BITS = 128;
    /**
     * 128 / 8 gives 16 bytes; both key builders cut or pad to this length.
     */
    private static final int KEY_LENGTH_BYTES = KEY_LENGTH_BITS / Byte.SIZE;

    /**
     * private constructor.
     */
    private Encryptor() {
        // インスタンス化させない.
    }

    /**
     * 保存されたIDから固有キーを生成.
     *
     * @param context
     *            Context
     * @return 鍵
     */
    public static Key generateKey(Context context) {
        try {
            SaveLoginInfo login = new SaveLoginInfo(context);
            String password = login.getId();

            // An empty saved ID is replaced by a stored UUID, so later calls derive the same key.
            if (DmmCommonUtil.isEmpty(password)) {
                password = UUID.randomUUID().toString();
                login.setId(password);
            }

            byte[] passwordBytes = password.getBytes("UTF-8");
            byte[] keyBytes = MessageDigest.getInstance("SHA-1").digest(passwordBytes);
            // SHA-1 yields 20 bytes; only bytes 0 to 15 become the key.
            return new SecretKeySpec(keyBytes, 0, KEY_LENGTH_BYTES, ALGO_AES);
        } catch (Exception e) {
            // Any failure, including reading or saving the ID, surfaces as an unchecked exception,
            // which the string helpers do not catch.
            throw new RuntimeException(e);
        }
    }

    /**
     * 先頭16バイトを鍵として使う(不足分は0で埋める).
     */
    public static Key getKey(byte[] plain) {
        // Copies up to 16 bytes of plain: a 5-byte input gives its 5 bytes then 11 zeros, and
        // bytes past index 15 are ignored.
        byte[] keyBytes = new byte[KEY_LENGTH_BYTES];
        for (int i = 0; i < keyBytes.length; i++) {
            if (i < plain.length) {
                keyBytes[i] = plain[i];
            } else {
                keyBytes[i] = 0;
            }
        }
        return new SecretKeySpec(keyBytes, ALGO_AES);
    }


    /**
     * データの暗号化.
     *
     * @param plainData
     *            [対象]平文
     * @param encryptKey
     *            [対象]暗号化鍵
     * @return 暗号データ
     * @throws GeneralSecurityException
     *             暗号化例外
     */
    public static byte[] encrypt(byte[] plainData, Key encryptKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(ALGO_AES);
        cipher.init(Cipher.ENCRYPT_MODE, encryptKey);
        return cipher.doFinal(plainData);
    }

    /**
     * データの復号.
     *
     * @param encryptedData
     *            [対象]暗号データ
     * @param decryptKey
     *            [対象]復号化鍵
     * @return 平文データ
     */
    public static byte[] decrypt(byte[] encryptedData, Key decryptKey) {
        try {
            Cipher cipher = Cipher.getInstance(ALGO_AES);
            cipher.init(Cipher.DECRYPT_MODE, decryptKey);
            return cipher.doFinal(encryptedData);
        } catch (BadPaddingException e) {
            Log.d(TAG, "鍵の不一致");
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 暗号化して文字列にして返す
     * @param context
     * @param plainString
     * @return 暗号化された文字列
     */
    public static String getEncryptString(Context context, String plainString) {
        String ret = null;
        if (!DmmCommonUtil.isEmpty(plainString)) {
            Key key = generateKey(context);
            try {
                // getBytes and new String both use the platform default charset, so the round trip
                // matches.
                byte[] encrypted = encrypt(plainString.getBytes(), key);
                // NO_PADDING drops trailing '=' characters, so decoding must also pass NO_PADDING,
                // as getDecryptedString does.
                ret = Base64.encodeToString(encrypted, Base64.NO_PADDING);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 暗号化された文字列を復号して返す
     * @param context
     * @param encrypted
     * @return 復号された文字列
     */
    public static String getDecryptedString(Context context, String encrypted) {
        String ret = null;
        if (!DmmCommonUtil.isEmpty(encrypted)) {
            Key key = Encryptor.generateKey(context);
            try {
                // A Base64 decode error, or decrypt returning null so that new String throws,
                // lands in the catch and leaves ret null.
                byte[] decrypted = Encryptor.decrypt(Base64.decode(encrypted, Base64.NO_PADDING), key);
                ret = new String(decrypted);
            } catch (Exception e) {
                // デコード失敗時
                e.printStackTrace();
            }
        }
        return ret;
    }
}
