/*
 * Keeps sandbox login data in one private SharedPreferences file. Every method reopens that file
 * by name, so instances share their state. The saved login ID is stored encrypted through
 * Encryptor, while the key-source ID and the checkbox state are stored as plain values. Each
 * setter uses commit(), which writes synchronously before returning.
 */
package com.galratix.asdk.core.sandbox.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.galratix.asdk.core.sandbox.util.Encryptor;

/**
 * ログイン情報の保存クラス.
 */
public class SaveLoginInfo {

    private static final String ID_KEY = "id";
    private static final String SAVE_LOGIN_ID_KEY = "saveLoginId";
    private static final String SAVE_LOGIN_ID_CHECK_KEY = "saveLoginIdCheck";
    /**
     * Private mode, so only this app can read the file.
     */
    private static final int PREF_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "SandboxDmmSaveLoginInfo";

    private Context context;

    public SaveLoginInfo(Context context) {
        this.context = context;
    }

    /**
     * 暗号化鍵の元となるIDを取得.
     */
    public String getId() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, PREF_MODE);
        // Returns an empty string when no ID has been saved.
        return prefs.getString(ID_KEY, "");
    }

    /**
     * 暗号化鍵の元となるIDを保存.
     */
    public void setId(String id) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, PREF_MODE);
        // commit() blocks until the write finishes, so a read made right after sees the new value.
        prefs.edit().putString(ID_KEY, id).commit();
    }

    /**
     * 保存されたログインIDを取得.
     */
    public String getSaveLoginId() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, PREF_MODE);
        // The stored text is ciphertext, so it always goes through getDecryptedString before being
        // returned.
        return Encryptor.getDecryptedString(context, prefs.getString(SAVE_LOGIN_ID_KEY, ""));
    }

    /**
     * ログインIDを保存(nullの場合は削除).
     */
    public void setSaveLoginId(String saveLoginId) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, PREF_MODE);
        prefs.edit()
                .putString(SAVE_LOGIN_ID_KEY, Encryptor.getEncryptString(context, saveLoginId)).commit();
    }

    /**
     * 「ログインIDを保存する」のチェック状態を取得.
     */
    public boolean getSaveLoginIdCheck() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, PREF_MODE);
        // False until the checkbox state has been saved once.
        return prefs.getBoolean(SAVE_LOGIN_ID_CHECK_KEY, false);
    }

    /**
     * 「ログインIDを保存する」のチェック状態を保存.
     */
    public void setSaveLoginIdCheck(boolean saveLoginIdCheck) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, PREF_MODE);
        prefs.edit().putBoolean(SAVE_LOGIN_ID_CHECK_KEY, saveLoginIdCheck).commit();
    }
}
