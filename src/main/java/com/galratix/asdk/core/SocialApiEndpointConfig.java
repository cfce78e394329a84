/*
 * Copies endpoint, host and scheme from a map when constructed, and fills in a scheme when the map
 * gives none or an empty one.
 */
package com.galratix.asdk.core;

import com.galratix.asdk.api.DmmSdk;

import java.io.Serializable;
import java.util.Map;

/**
 * SOCIAL API エンドポイントの設定です。
 *
 */
public final class SocialApiEndpointConfig implements Serializable {

    private static final long serialVersionUID = -6622842389289778982L;

    private String endpoint;

    private String host;

    private String scheme;

    public SocialApiEndpointConfig(final Map<String, String> endpoints) {
        this.endpoint = endpoints.get("endpoint");
        this.host = endpoints.get("host");
        String scheme = endpoints.get("scheme");
        if (scheme == null || scheme.isEmpty()) {
            // Only the exact development mode "sandbox" yields http; "guest_sandbox" or any other
            // mode with no scheme gets https. DmmSdk.getSettings must be usable at this point
            // whenever the map lacks a scheme.
            if ("sandbox".equals(DmmSdk.getSettings().getDevelopmentMode())) {
                scheme = "http";
            } else {
                scheme = "https";
            }
        }
        this.scheme = scheme;
    }

    public String getEndpoint() {
        return this.endpoint;
    }

    public String getHost() {
        return this.host;
    }

    public String getScheme() {
        return this.scheme;
    }

}
