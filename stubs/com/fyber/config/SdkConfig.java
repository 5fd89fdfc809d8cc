/*
 * Stand-in for the mediation SDK's configuration (Fyber, an ad service): the app's id, its user's
 * id and its security token.
 */
package com.fyber.config;

public final class SdkConfig {

    private final String appId;
    private final String userId;
    private final String token;

    public SdkConfig(String appId, String userId, String token) {
        this.appId = appId;
        this.userId = userId;
        this.token = token;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
