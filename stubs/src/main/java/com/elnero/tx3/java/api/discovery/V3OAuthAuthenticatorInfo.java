// Stand-in for the transform server API library (v3 JSON protocol): an OAuth provider a server declares.
package com.elnero.tx3.java.api.discovery;

public class V3OAuthAuthenticatorInfo {
    private String name;
    private String displayName;
    private String description;
    private String icon;
    private String oauthVersion;
    private String appKey;
    private String appSecret;
    private String authorizationUrl;
    private String accessTokenEndpoint;
    private String accessTokenInput;
    private String refreshTokenEndpoint;
    private String requestTokenEndpoint;
    private String requestTypeForAccessToken;
    private String requestTypeForAuthorizationUrl;
    private String requestTypeForRequestToken;
    private Integer callbackPort;
    private boolean useSSLHost;
    private boolean useClientAuthorizationHeader;

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getOauthVersion() {
        return oauthVersion;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }

    public String getAccessTokenEndpoint() {
        return accessTokenEndpoint;
    }

    public String getAccessTokenInput() {
        return accessTokenInput;
    }

    public String getRefreshTokenEndpoint() {
        return refreshTokenEndpoint;
    }

    public String getRequestTokenEndpoint() {
        return requestTokenEndpoint;
    }

    public String getRequestTypeForAccessToken() {
        return requestTypeForAccessToken;
    }

    public String getRequestTypeForAuthorizationUrl() {
        return requestTypeForAuthorizationUrl;
    }

    public String getRequestTypeForRequestToken() {
        return requestTypeForRequestToken;
    }

    public Integer getCallbackPort() {
        return callbackPort;
    }

    public boolean isUseSSLHost() {
        return useSSLHost;
    }

    public boolean isUseClientAuthorizationHeader() {
        return useClientAuthorizationHeader;
    }
}
