/*
 * Copies six web page endpoint strings (profile, setting, invite, inquiry, support and point) out
 * of a map when constructed, and exposes each through a getter. Keys are read by exact name, so a
 * missing or misspelled key leaves that field null. DmmSdkCore.getWebViewEndpoints returns the
 * instance taken from the config response.
 */
package com.galratix.asdk.core;

import java.io.Serializable;
import java.util.Map;

/**
 * WebView エンドポイントの設定です。
 *
 */
public final class WebViewEndpointConfig implements Serializable {

    private static final long serialVersionUID = 2494071796840751598L;

    private String profile;

    private String setting;

    private String invite;

    private String inquiry;

    private String support;

    private String point;

    /**
     * The map is read only here, so later changes to it do not reach this object.
     */
    public WebViewEndpointConfig(final Map<String, String> endpoints) {
        this.profile = endpoints.get("profile");
        this.setting = endpoints.get("setting");
        this.invite = endpoints.get("invite");
        this.inquiry = endpoints.get("inquiry");
        this.support = endpoints.get("support");
        this.point = endpoints.get("point");
    }

    public String getProfile() {
        return this.profile;
    }

    public String getSetting() {
        return this.setting;
    }

    public String getInvite() {
        return this.invite;
    }

    public String getInquiry() {
        return this.inquiry;
    }

    public String getSupport() {
        return this.support;
    }

    public String getPoint() {
        return this.point;
    }
}
