package com.dalnono.elnero.pws.oauth;

import com.dalnono.elnero.pws.api.OAuthAuthenticator;
import com.dalnono.elnero.pws.api.OAuthAuthenticatorBuilder;
import com.dalnono.elnero.pws.api.OAuthVersion;

/**
 * Collects the settings set so far; each build() gives an authenticator of those settings.
 */
public class DefaultOAuthAuthenticatorBuilder extends OAuthAuthenticatorBuilder {
    /**
     * One mutable authenticator holds the settings, and every setter writes straight into it.
     * Fields never set stay null or false.
     */
    private DefaultOAuthAuthenticator _values = new DefaultOAuthAuthenticator();

    @Override
    public OAuthAuthenticator build() {
        // Returns a copy, so later setter calls do not change authenticators already built. The
        // settings carry over to the next build().
        return _values.copy();
    }

    @Override
    public OAuthAuthenticatorBuilder name(String value) {
        _values._name = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder displayName(String value) {
        _values._displayName = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder accessTokenEndpoint(String value) {
        _values._accessTokenEndpoint = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder accessTokenInput(String value) {
        _values._accessTokenInput = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder accessTokenPublicKey(String value) {
        _values._accessTokenPublicKey = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder appKey(String value) {
        _values._appKey = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder appSecret(String value) {
        _values._appSecret = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder authorizationUrl(String value) {
        _values._authorizationUrl = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder callbackPort(Integer value) {
        _values._callbackPort = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder callbackPortUserModified(boolean value) {
        // Sets only the flag and leaves the port as it is, unlike setUserModifiedCallbackPort,
        // which changes both.
        _values._callbackPortUserModified = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder description(String value) {
        _values._description = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder oAuthVersion(OAuthVersion value) {
        _values._oAuthVersion = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder refreshTokenEndpoint(String value) {
        _values._refreshTokenEndpoint = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder requestTokenEndpoint(String value) {
        _values._requestTokenEndpoint = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder requestTypeForAccessToken(String value) {
        _values._requestTypeForAccessToken = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder requestTypeForAuthorizationUrl(String value) {
        _values._requestTypeForAuthorizationUrl = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder requestTypeForRequestToken(String value) {
        _values._requestTypeForRequestToken = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder useSSLHost(boolean value) {
        _values._useSSLHost = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder useSSLHostUserModified(boolean value) {
        _values._useSSLHostUserModified = value;
        return this;
    }

    @Override
    public OAuthAuthenticatorBuilder useClientAuthorizationHeader(boolean value) {
        _values._useClientAuthorizationHeader = value;
        return this;
    }

    /**
     * Every authenticator built from this builder shares this one encryptor object, because copies
     * are shallow.
     */
    @Override
    public OAuthAuthenticatorBuilder tokenEncryptor(OAuthAuthenticator.TokenEncryptor value) {
        _values._tokenEncryptor = value;
        return this;
    }
}
