package com.dalnono.elnero.pws.oauth;

import com.dalnono.elnero.pws.api.OAuthAuthenticator;
import com.dalnono.elnero.pws.api.OAuthVersion;

import java.util.Objects;

/**
 * An OAuth provider as a transform server declares it; the user's changes give a modified copy.
 */
class DefaultOAuthAuthenticator implements OAuthAuthenticator, Cloneable {
    /**
     * Package-private so DefaultOAuthAuthenticatorBuilder in the same package writes the fields
     * directly, with no setters.
     */
    String _name;
    String _displayName;
    String _accessTokenEndpoint;
    String _accessTokenInput;
    String _accessTokenPublicKey;
    String _appKey;
    String _appSecret;
    String _authorizationUrl;
    Integer _callbackPort;
    /**
     * True only once the user has chosen the port through setUserModifiedCallbackPort or the
     * builder; the server's own value leaves it false.
     */
    boolean _callbackPortUserModified;
    String _description;
    String _icon;
    OAuthVersion _oAuthVersion;
    String _refreshTokenEndpoint;
    String _requestTokenEndpoint;
    String _requestTypeForAccessToken;
    String _requestTypeForAuthorizationUrl;
    String _requestTypeForRequestToken;
    boolean _useSSLHost;
    boolean _useSSLHostUserModified;
    boolean _useClientAuthorizationHeader;
    /**
     * The token format the server declared; OAuthWebService sends the legacy format
     * (TokenEncrypter), the only one written here.
     */
    TokenEncryptor _tokenEncryptor;

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getDisplayName() {
        return _displayName;
    }

    @Override
    public String getAccessTokenEndpoint() {
        return _accessTokenEndpoint;
    }

    @Override
    public String getAccessTokenInput() {
        return _accessTokenInput;
    }

    @Override
    public String getAccessTokenPublicKey() {
        return _accessTokenPublicKey;
    }

    @Override
    public String getAppKey() {
        return _appKey;
    }

    @Override
    public String getAppSecret() {
        return _appSecret;
    }

    @Override
    public String getAuthorizationUrl() {
        return _authorizationUrl;
    }

    @Override
    public Integer getCallbackPort() {
        return _callbackPort;
    }

    @Override
    public boolean isCallbackPortUserModified() {
        return _callbackPortUserModified;
    }

    @Override
    public String getDescription() {
        return _description;
    }

    @Override
    public String getIcon() {
        return _icon;
    }

    @Override
    public OAuthVersion getOAuthVersion() {
        return _oAuthVersion;
    }

    @Override
    public String getRefreshTokenEndpoint() {
        return _refreshTokenEndpoint;
    }

    @Override
    public String getRequestTokenEndpoint() {
        return _requestTokenEndpoint;
    }

    @Override
    public String getRequestTypeForAccessToken() {
        return _requestTypeForAccessToken;
    }

    @Override
    public String getRequestTypeForAuthorizationUrl() {
        return _requestTypeForAuthorizationUrl;
    }

    @Override
    public String getRequestTypeForRequestToken() {
        return _requestTypeForRequestToken;
    }

    @Override
    public boolean useSSLHost() {
        return _useSSLHost;
    }

    @Override
    public boolean isUseSSLHostUserModified() {
        return _useSSLHostUserModified;
    }

    @Override
    public boolean useClientAuthorizationHeader() {
        return _useClientAuthorizationHeader;
    }

    @Override
    public OAuthAuthenticator setUserModifiedCallbackPort(Integer callbackPort) {
        // Works on a copy and leaves this instance unchanged. The flag is set even when the new
        // port equals the old one.
        DefaultOAuthAuthenticator copy = copy();
        copy._callbackPort = callbackPort;
        copy._callbackPortUserModified = true;
        return copy;
    }

    @Override
    public OAuthAuthenticator setUserModifiedUseSSLHost(boolean useSSLHost) {
        DefaultOAuthAuthenticator copy = copy();
        copy._useSSLHost = useSSLHost;
        copy._useSSLHostUserModified = true;
        return copy;
    }

    /**
     * A shallow clone. The copy and the original share the same token encryptor object.
     */
    DefaultOAuthAuthenticator copy() {
        try {
            return (DefaultOAuthAuthenticator) clone();
        } catch (CloneNotSupportedException ex) {
            // Cannot happen, because the class implements Cloneable; the catch only satisfies the
            // checked signature of clone().
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Same settings as the other; the user's own changes (flagged as modified) are left out, so an
     * update from the server does not count as a change for them.
     */
    @Override
    public boolean isCopyOf(OAuthAuthenticator other) {
        // A null other gives false. Callback port, SSL host and both user-modified flags are not
        // compared, and neither is the token encryptor. The other side is read through its
        // getters, so any OAuthAuthenticator implementation can be compared.
        return other != null
                && Objects.equals(getName(), other.getName())
                && Objects.equals(getDisplayName(), other.getDisplayName())
                && Objects.equals(getAccessTokenEndpoint(), other.getAccessTokenEndpoint())
                && Objects.equals(getAccessTokenInput(), other.getAccessTokenInput())
                && Objects.equals(getAccessTokenPublicKey(), other.getAccessTokenPublicKey())
                && Objects.equals(getAppKey(), other.getAppKey())
                && Objects.equals(getAppSecret(), other.getAppSecret())
                && Objects.equals(getAuthorizationUrl(), other.getAuthorizationUrl())
                && Objects.equals(getDescription(), other.getDescription())
                && Objects.equals(getIcon(), other.getIcon())
                && Objects.equals(getOAuthVersion(), other.getOAuthVersion())
                && Objects.equals(getRefreshTokenEndpoint(), other.getRefreshTokenEndpoint())
                && Objects.equals(getRequestTokenEndpoint(), other.getRequestTokenEndpoint())
                && Objects.equals(getRequestTypeForAccessToken(), other.getRequestTypeForAccessToken())
                && Objects.equals(getRequestTypeForAuthorizationUrl(), other.getRequestTypeForAuthorizationUrl())
                && Objects.equals(getRequestTypeForRequestToken(), other.getRequestTypeForRequestToken())
                && useClientAuthorizationHeader() == other.useClientAuthorizationHeader();
    }

    @Override
    public String toString() {
        // Only the name, version and authorization URL are shown. The app key and secret stay out
        // of the text.
        return "OAuthAuthenticator{" + _name + ", " + _oAuthVersion + ", " + _authorizationUrl + "}";
    }
}
