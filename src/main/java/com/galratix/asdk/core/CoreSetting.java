/*
 * Holds constants for request headers and cookies, plus the mutable state the core keeps about the
 * service and the current user. DmmSdkCore writes the adult and mente flags from the server
 * config, and the user id and st value when a user is initialized. Those package-access setters
 * can be called only from the core package. The unique id, secure id, st and its update time also
 * have public setters.
 */
package com.galratix.asdk.core;

import java.util.Date;

/**
 * SDKコアが保有するいくつかの状態を管理します。
 *
 */
public class CoreSetting {

    public static final String CUSTOM_HEADER_KEY = "NATIVE_APP_TYPE";

    public static final String CUSTOM_HEADER_PACKAGE_NAME = "DMMSDK";

    public static final String CUSTOM_HEADER_OS_NAME = "Android";

    public static final String CUSTOM_HEADER_SP_KEY = "SMARTPHONE_APP";

    public static final String CUSTOM_HEADER_SP_VALUE = "DMM-APP";

    public static final String COOKIE_UNIQUEID = "dmm_app_uid";

    public static final String COOKIE_SECUREID = "secid";

    public static final String COOKIE_DVAL = "DVAL";

    public static final CharSequence[] COOKIE_DOMAINS = {"dmm.co.jp", "galratix.com"};

    /**
     * Copied from the config response by DmmSdkCore.initializeEndpoints; it stays false until that
     * call succeeds.
     */
    private boolean adult;

    /**
     * Copied from the config response by DmmSdkCore.initializeEndpoints together with the adult
     * flag.
     */
    private boolean mente;

    /** ユーザーを一意に特定するID */
    private String userId;

    private String uniqueId;

    private String secureId;

    private String st;

    /**
     * DmmSdkCore.guestInitializeUser sets this to the current time only when it is given a
     * non-empty st; otherwise it stays null until setStUpdateTime is called.
     */
    private Date stUpdateTime;

    /**
     * Get the adult flag
     *
     * @return the adult flag
     */
    public boolean isAdult() {
        return this.adult;
    }

    /**
     * Set the adult flag
     *
     * @param adult the adult flag to set
     */
    void setAdult(final boolean adult) {
        this.adult = adult;
    }

    public boolean isMente() {
        return mente;
    }

    void setMente(boolean mente) {
        this.mente = mente;
    }

    /**
     * ユーザーを一意に特定するIDを返します。
     *
     * @return ユーザーを一意に特定するID
     */
    public String getUserId() {
        return this.userId;
    }

    /**
     * ユーザーを一意に特定するIDをセットします。
     *
     * @param userId ユーザーを一意に特定するID
     */
    void setUserId(final String userId) {
        this.userId = userId;
    }

    /**
     * ユニークIDを返します。
     *
     * @return ユニークID
     */
    public String getUniqueId() {
        return this.uniqueId;
    }

    /**
     * ユニークIDをセットします。
     *
     * @param uniqueId ユニークID
     */
    public void setUniqueId(final String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getSecureId() {
        return this.secureId;
    }

    public void setSecureId(final String secureId) {
        this.secureId = secureId;
    }

    public String getSt() {
        return this.st;
    }

    public void setSt(final String st) {
        this.st = st;
    }

    public Date getStUpdateTime() {
        return this.stUpdateTime;
    }

    public void setStUpdateTime(final Date stUpdateTime) {
        this.stUpdateTime = stUpdateTime;
    }

}
