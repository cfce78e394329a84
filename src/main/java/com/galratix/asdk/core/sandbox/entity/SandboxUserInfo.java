/*
 * Keeps a regular sandbox user's unique id and secure id in a private SharedPreferences file,
 * storing each value only after Encryptor has encrypted it and handing it back only after
 * decrypting it. SandboxUserInfo is a thin front whose methods each delegate to the single
 * UserInfoEntity created in its constructor, and that entity reads the outer instance's Context
 * for every preferences access. No value is kept in fields, so two instances built on the same
 * Context see the same stored ids.
 */
package com.galratix.asdk.core.sandbox.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.galratix.asdk.core.sandbox.util.Encryptor;

public class SandboxUserInfo {

  private Context context;
  private UserInfoEntity userInfoEntity;

  public SandboxUserInfo(Context context) {
    this.context = context;
    userInfoEntity = new UserInfoEntity();
  }

  public UserInfoEntity getUserInfoEntity() {
    return userInfoEntity;
  }

  public String getUniqueId() {
    return userInfoEntity.getUniqueId();
  }

  public void setUniqueId(String uniqueIdString) {
    userInfoEntity.setUniqueId(uniqueIdString);
  }

  public String getSecureId() {
    return userInfoEntity.getSecureId();
  }

  public void setSecureId(String secureIdString) {
    userInfoEntity.setSecureId(secureIdString);
  }

  public void clearUserInfo() {
    userInfoEntity.clearUserInfo();
  }

  public class UserInfoEntity {

    private static final String SANDBOX_UNIQUEID_KEY = "uniqueId";
    private static final String SANDBOX_SECUREID_KEY = "secureId";
    private static final int PREF_MODE = Context.MODE_PRIVATE;
    /**
     * Differs from the guest file name, which keeps these ids apart from the guest ones while the
     * keys inside stay the same.
     */
    private static final String PREF_NAME = "SandboxDmmUserInfo";

    public String getUniqueId() {
      SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, PREF_MODE);
      // A missing key yields an empty string before decryption, so what comes back for an unset id
      // depends on Encryptor's handling of that input.
      return Encryptor.getDecryptedString(context,
              prefs.getString(SANDBOX_UNIQUEID_KEY,
                      ""));
    }

    public void setUniqueId(String uniqueId) {
      SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, PREF_MODE);
      // commit() is synchronous; the call returns only after the write has finished.
      prefs.edit()
          .putString(SANDBOX_UNIQUEID_KEY, Encryptor.getEncryptString(context, uniqueId)).commit();
    }

    public String getSecureId() {
      SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, PREF_MODE);
      return Encryptor.getDecryptedString(context,
          prefs.getString(SANDBOX_SECUREID_KEY, ""));
    }

    public void setSecureId(String secureId) {
      SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, PREF_MODE);
      prefs.edit()
          .putString(SANDBOX_SECUREID_KEY, Encryptor.getEncryptString(context, secureId)).commit();
    }

    public void clearUserInfo() {
      SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, PREF_MODE);
      // Two separate commits are used, one per key, so the file briefly holds only the secure id
      // between them.
      prefs.edit().remove(SANDBOX_UNIQUEID_KEY).commit();
      prefs.edit().remove(SANDBOX_SECUREID_KEY).commit();
    }
  }
}
