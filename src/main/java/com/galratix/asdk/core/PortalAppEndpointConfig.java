/*
 * Copies the rule and community endpoint strings out of a map when constructed; a missing key
 * leaves that field null. No setter changes them later, and DmmSdkCore.getPortalAppEndpoints hands
 * out the instance supplied by the config response.
 */
package com.galratix.asdk.core;

import java.io.Serializable;
import java.util.Map;

/**
 * ポータルアプリエンドポイントの設定です。
 *
 */
public class PortalAppEndpointConfig implements Serializable {

    private static final long serialVersionUID = -669921201590956735L;

    private String rule;

    private String community;

    public PortalAppEndpointConfig(final Map<String, String> portalAppEndpoints) {
        this.rule = portalAppEndpoints.get("rule");
        this.community = portalAppEndpoints.get("community");
    }

    public String getRule() {
        return this.rule;
    }

    public String getCommunity() {
        return this.community;
    }

}
