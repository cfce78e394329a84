/*
 * Keeps the SDK's global state in static fields: one OAuth consumer, the CoreSetting instance, and
 * the endpoint, title and maintenance configs fetched from the server. initializeConsumer must run
 * before initializeUser or guestInitializeUser, which put the user's token on that consumer; those
 * two calls are what set the initialized flag. Each config getter throws
 * DmmSdkNotInitializedException until initializeEndpoints has stored a non-null value. getConsumer
 * and newConsumer throw the same exception until initializeConsumer has run.
 */
package com.galratix.asdk.core;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmSdkInitializationException;
import com.galratix.asdk.api.DmmSdkNotInitializedException;
import com.galratix.asdk.core.api.DmmApiConfigGetRequest;
import com.galratix.asdk.core.api.DmmApiConfigGetResponse;
import com.galratix.asdk.core.api.DmmApiUserCheckRequest;
import com.galratix.asdk.core.api.DmmApiUserCheckResponse;

import java.io.IOException;
import java.util.Date;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public final class DmmSdkCore {

    /**
     * Set only by a successful initializeUser or by guestInitializeUser, and reset by
     * clearInitialized.
     */
    private static Boolean INITIALIZED = false;

    /**
     * Created eagerly, so getSettings never returns null, even before any initialization.
     */
    private static CoreSetting SETTINGS = new CoreSetting();

    private static SocialApiEndpointConfig SOCIAL_API_ENDPOINTS;

    private static WebViewEndpointConfig WEB_VIEW_ENDPOINTS;

    private static WebViewTitleConfig WEB_VIEW_TITLE;

    private static PortalAppEndpointConfig PORTAL_APP_ENDPOINTS;

    private static MaintenanceConfig MAINTENANCE_CONFIG;

    private static OAuthConsumer CONSUMER;

    private DmmSdkCore() {
        super();
    }

    /**
     * Initialize DmmSdkCore for each settings.
     *
     * @param consumerKey the OAuth Consumer Key
     * @param consumerSecret the OAuth Consumer Secret
     */
    public static void initializeConsumer(final String consumerKey, final String consumerSecret) {
        CONSUMER = new CommonsHttpOAuthConsumer(consumerKey,consumerSecret);
        // Each consumer made here or in newConsumer writes its signature into an Authorization
        // header through DmmSigningStrategy.
        CONSUMER.setSigningStrategy(new DmmSigningStrategy());
    }

    /**
     * Get the settings from DMM-SDK server.
     *
     * @exception IOException occurs when HTTP connection is failed.
     */
    public static void initializeEndpoints() throws IOException {
        final DmmApiConfigGetRequest request = new DmmApiConfigGetRequest(DmmApi.getBatchApi());
        final DmmApiConfigGetResponse response = request.execute(null);

        if (!response.isSuccess()) {
            // On failure nothing below runs, so configs stored by an earlier successful call stay
            // in place.
            throw new DmmSdkInitializationException(response.getErrorMessage());
        }

        SETTINGS.setAdult(response.isAdult());
        SETTINGS.setMente(response.isMente());
        // If any of these values is null, the matching getter keeps throwing
        // DmmSdkNotInitializedException.
        WEB_VIEW_ENDPOINTS = response.getWebViewEndpoints();
        WEB_VIEW_TITLE = response.getWebViewTitle();
        SOCIAL_API_ENDPOINTS = response.getSocialApiEndpoints();
        PORTAL_APP_ENDPOINTS = response.getPortalAppEndpoints();
        MAINTENANCE_CONFIG = response.getMaintenanceConfig();
    }

    public static SocialApiEndpointConfig getSocialApiEndpoints() {
        if (SOCIAL_API_ENDPOINTS != null) {
            return SOCIAL_API_ENDPOINTS;
        } else {
            throw new DmmSdkNotInitializedException();
        }
    }

    public static WebViewEndpointConfig getWebViewEndpoints() {
        if (WEB_VIEW_ENDPOINTS != null) {
            return WEB_VIEW_ENDPOINTS;
        } else {
            throw new DmmSdkNotInitializedException();
        }
    }

    public static WebViewTitleConfig getWebViewTitleConfig() {
        if (WEB_VIEW_TITLE != null) {
            return WEB_VIEW_TITLE;
        } else {
            throw new DmmSdkNotInitializedException();
        }
    }

    public static CoreSetting getSettings() {
        return SETTINGS;
    }

    public static DmmApiUserCheckResponse initializeUser(final String exploitId) throws IOException {
        final DmmApiUserCheckRequest request = new DmmApiUserCheckRequest(DmmApi.getBatchApi());
        request.setExploitId(exploitId);

        final DmmApiUserCheckResponse response = request.execute(null);

        // On failure the consumer token, the settings and the flag all stay as they were, and the
        // caller reads the error from the returned response.
        if (response.isSuccess()) {
            // CONSUMER must already exist from initializeConsumer, or this throws
            // NullPointerException.
            CONSUMER.setTokenWithSecret(response.getToken(), response.getTokenSecret());
            SETTINGS.setUserId(response.getUserId());
            SETTINGS.setSt(response.getSt());
            INITIALIZED = true;
        }

        return response;
    }

    public static void guestInitializeUser(final String userId, final String token, final String tokenSecret, final String st) {
        CONSUMER.setTokenWithSecret(token, tokenSecret);
        SETTINGS.setUserId(userId);
        SETTINGS.setSt(st);
        // A null st throws NullPointerException here, after setSt has already run. An empty st
        // leaves the previous update time untouched.
        if (!st.isEmpty()) {
            SETTINGS.setStUpdateTime(new Date());
        }
        // Unlike initializeUser, this sets the flag without any server check.
        INITIALIZED = true;
    }

    public static OAuthConsumer getConsumer() {
        if (CONSUMER != null) {
            return CONSUMER;
        } else {
            throw new DmmSdkNotInitializedException();
        }
    }

    public static OAuthConsumer newConsumer() {
        if (CONSUMER != null) {
            // Only the key and secret are copied, so the new consumer carries no user token,
            // unlike the shared one from getConsumer.
            final OAuthConsumer consumer = new CommonsHttpOAuthConsumer(CONSUMER.getConsumerKey(), CONSUMER.getConsumerSecret());
            consumer.setSigningStrategy(new DmmSigningStrategy());
            return consumer;
        } else {
            throw new DmmSdkNotInitializedException();
        }
    }

    public static Boolean isInitialized() {
        return INITIALIZED;
    }

    /**
     * Only the flag is reset; the consumer, token and settings keep their values.
     */
    public static void clearInitialized() {
        INITIALIZED = false;
    }

    public static PortalAppEndpointConfig getPortalAppEndpoints() {
        if (PORTAL_APP_ENDPOINTS != null) {
            return PORTAL_APP_ENDPOINTS;
        } else {
            throw new DmmSdkNotInitializedException();
        }
    }

    public static MaintenanceConfig getMaintenanceConfig() {
        if (MAINTENANCE_CONFIG != null) {
            return MAINTENANCE_CONFIG;
        } else {
            throw new DmmSdkNotInitializedException();
        }
    }

}
