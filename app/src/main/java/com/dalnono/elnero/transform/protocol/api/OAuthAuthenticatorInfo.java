/*
 * Mutable holder for one OAuth authenticator's settings: naming and display fields, OAuth version,
 * endpoint and authorization URLs, a request type per token step, app key and secret, callback
 * port, token input and public key, and flags for SSL host and client authorization header. Each
 * setter stores its argument as given with no checks, and each getter returns it unchanged, so any
 * field can be null apart from the two booleans, which start false. toString lays the fields out
 * one per indented line.
 */
package com.dalnono.elnero.transform.protocol.api;

public class OAuthAuthenticatorInfo {
    
    /**
     * Chooses between the LEGACY and JWE variants; it is null until set, and toString then prints
     * null.
     */
    private EncryptionType encryptionType;
    private String appKey;
    private String appSecret;
    /**
     * Stored as free text; nothing here checks these against any set of values.
     */
    private String requestTypeForAuthorizationUrl;
    private String requestTypeForAccessToken;
    private String requestTypeForRequestToken;

    /**
     * Declared inside the class, so outside code refers to it as
     * OAuthAuthenticatorInfo.EncryptionType.
     */
    public enum EncryptionType {LEGACY, JWE}

    /**
     * Outside of toString, this class only touches these fields through the matching getters and
     * setters.
     */
    private String name;
    private String displayName;
    private String description;
    private String oauthVersion;
    private String accessTokenEndpoint;
    private String refreshTokenEndpoint;
    private String requestTokenEndpoint;
    private String authorizationUrl;
    private String icon;
    private String accessTokenInput;
    /**
     * Opaque strings here; nothing in this class parses or validates the token input or the public
     * key.
     */
    private String accessTokenPublicKey;

    /**
     * A boxed Integer, so an unset port is null rather than 0, and callers that unbox it must
     * check for null first.
     */
    private Integer callbackPort;
    /**
     * Primitive booleans default to false when never set.
     */
    private boolean useSSLHost;
    private boolean useClientAuthorizationHeader;
    


    public String getAccessTokenEndpoint() {
        return accessTokenEndpoint;
    }

    public void setAccessTokenEndpoint(String accessTokenEndpoint) {
        this.accessTokenEndpoint = accessTokenEndpoint;
    }

    public EncryptionType getEncryptionType() {
        return encryptionType;
    }

    public void setEncryptionType(EncryptionType encryptionType) {
        this.encryptionType = encryptionType;
    }

    public String getAccessTokenInput() {
        return accessTokenInput;
    }

    public void setAccessTokenInput(String accessTokenInput) {
        this.accessTokenInput = accessTokenInput;
    }

    public String getAccessTokenPublicKey() {
        return accessTokenPublicKey;
    }

    public void setAccessTokenPublicKey(String accessTokenPublicKey) {
        this.accessTokenPublicKey = accessTokenPublicKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }

    public void setAuthorizationUrl(String authorizationUrl) {
        this.authorizationUrl = authorizationUrl;
    }

    public Integer getCallbackPort() {
        return callbackPort;
    }

    /**
     * Accepts null, which clears the port back to unset.
     */
    public void setCallbackPort(Integer callbackPort) {
        this.callbackPort = callbackPort;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOAuthVersion() {
        return oauthVersion;
    }

    public void setOAuthVersion(String oauthVersion) {
        this.oauthVersion = oauthVersion;
    }

    public String getRefreshTokenEndpoint() {
        return refreshTokenEndpoint;
    }

    public void setRefreshTokenEndpoint(String refreshTokenEndpoint) {
        this.refreshTokenEndpoint = refreshTokenEndpoint;
    }

    public String getRequestTokenEndpoint() {
        return requestTokenEndpoint;
    }

    public void setRequestTokenEndpoint(String requestTokenEndpoint) {
        this.requestTokenEndpoint = requestTokenEndpoint;
    }

    public String getRequestTypeForAccessToken() {
        return requestTypeForAccessToken;
    }

    public void setRequestTypeForAccessToken(String requestTypeForAccessToken) {
        this.requestTypeForAccessToken = requestTypeForAccessToken;
    }

    public String getRequestTypeForAuthorizationUrl() {
        return requestTypeForAuthorizationUrl;
    }

    public void setRequestTypeForAuthorizationUrl(String requestTypeForAuthorizationUrl) {
        this.requestTypeForAuthorizationUrl = requestTypeForAuthorizationUrl;
    }

    public String getRequestTypeForRequestToken() {
        return requestTypeForRequestToken;
    }

    public void setRequestTypeForRequestToken(String requestTypeForRequestToken) {
        this.requestTypeForRequestToken = requestTypeForRequestToken;
    }

    /**
     * Returns the stored flag, which stays false until setUseSSLHost(true) is called.
     */
    public boolean useSSLHost() {
        return useSSLHost;
    }

    public void setUseSSLHost(boolean useSSLHost) {
        this.useSSLHost = useSSLHost;
    }

    /**
     * Returns the stored flag, which stays false until setUseClientAuthorizationHeader(true) is
     * called.
     */
    public boolean useClientAuthorizationHeader() {
        return useClientAuthorizationHeader;
    }

    public void setUseClientAuthorizationHeader(boolean useClientAuthorizationHeader) {
        this.useClientAuthorizationHeader = useClientAuthorizationHeader;
    }

    @Override
    public String toString() {
        // Builds a multi-line dump with one field per line indented six spaces and the closing
        // brace indented three. encryptionType prints by its enum name, or null when unset, and
        // any other null field prints as null through string concatenation.
        return "OAuthAuthenticatorInfo{" +
                "\n      name=" + name +
                ",\n      displayName=" + displayName +
                ",\n      description=" + description +
                ",\n      oauthVersion=" + oauthVersion +
                ",\n      encryptionType=" + (encryptionType != null ? encryptionType.name() : null) +
                ",\n      callbackPort=" + callbackPort +
                ",\n      accessTokenEndpoint=" + accessTokenEndpoint +
                ",\n      refreshTokenEndpoint=" + refreshTokenEndpoint +
                ",\n      requestTokenEndpoint=" + requestTokenEndpoint +
                ",\n      requestTypeForAccessToken=" + requestTypeForAccessToken +
                ",\n      requestTypeForAuthorizationUrl=" + requestTypeForAuthorizationUrl +
                ",\n      requestTypeForRequestToken=" + requestTypeForRequestToken +
                ",\n      useSSLHost=" + useSSLHost +
                ",\n      useClientAuthorizationHeader=" + useClientAuthorizationHeader +
                ",\n      authorizationUrl=" + authorizationUrl +
                ",\n      appKey=" + appKey +
                ",\n      appSecret=" + appSecret +
                ",\n      icon=" + icon +
                ",\n      accessTokenInput=" + accessTokenInput +
                ",\n      accessTokenPublicKey=" + accessTokenPublicKey +
                "\n   }";
    }
}
