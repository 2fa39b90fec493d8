package com.dalnono.elnero.pws.oauth;

import com.dalnono.elnero.pws.api.OAuthAuthenticator;
import com.dalnono.elnero.pws.api.OAuthVersion;
import com.dalnono.elnero.util.StringUtilities;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.builder.api.DefaultApi10a;
import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.httpclient.jdk.JDKHttpClientConfig;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.oauth.OAuthService;
import com.github.scribejava.core.oauth2.clientauthentication.ClientAuthentication;
import com.github.scribejava.core.oauth2.clientauthentication.HttpBasicAuthenticationScheme;
import com.github.scribejava.core.oauth2.clientauthentication.RequestBodyAuthenticationScheme;

/**
 * The OAuth service for one authenticator, calling back to this machine on the given port; a
 * negative timeout keeps the HTTP client's default.
 */
class OAuthModel {
    private final OAuthAuthenticator _authenticator;
    private final int _port;
    private final OAuthService _service;

    OAuthModel(OAuthAuthenticator authenticator, int port, int connectTimeout, int readTimeout) {
        _authenticator = authenticator;
        // Must be set before the service is built, because getCallbackUrl() reads it.
        _port = port;
        // A null timeout leaves the JDK client's default in place. Zero is passed through
        // unchanged.
        JDKHttpClientConfig config = JDKHttpClientConfig.defaultConfig()
                .withConnectTimeout(connectTimeout < 0 ? null : connectTimeout)
                .withReadTimeout(readTimeout < 0 ? null : readTimeout);
        ServiceBuilder builder = new ServiceBuilder(authenticator.getAppKey())
                .apiSecret(authenticator.getAppSecret())
                .callback(getCallbackUrl())
                .httpClientConfig(config);
        // Any version other than V2, including null, builds an OAuth 1.0a service.
        _service = authenticator.getOAuthVersion() == OAuthVersion.V2
                ? builder.build(new Api20()) : builder.build(new Api10a());
    }

    OAuthAuthenticator getAuthenticator() {
        return _authenticator;
    }

    int getPort() {
        return _port;
    }

    String getCallbackUrl() {
        return "http://localhost:" + _port + "/";
    }

    OAuthService getService() {
        return _service;
    }

    private static Verb verb(String requestType) {
        // A null or empty type means POST. Any other text is upper-cased and must name a Verb
        // constant, or valueOf throws IllegalArgumentException.
        return StringUtilities.isNullOrEmpty(requestType) ? Verb.POST : Verb.valueOf(requestType.toUpperCase());
    }

    /**
     * Inner, not static, so each method reads the current authenticator of this model.
     */
    private class Api20 extends DefaultApi20 {
        @Override
        public String getAccessTokenEndpoint() {
            return _authenticator.getAccessTokenEndpoint();
        }

        @Override
        public String getRefreshTokenEndpoint() {
            String endpoint = _authenticator.getRefreshTokenEndpoint();
            // With no refresh endpoint of its own, refreshes go to the access token endpoint.
            return StringUtilities.isNullOrEmpty(endpoint) ? getAccessTokenEndpoint() : endpoint;
        }

        @Override
        protected String getAuthorizationBaseUrl() {
            return _authenticator.getAuthorizationUrl();
        }

        @Override
        public Verb getAccessTokenVerb() {
            return verb(_authenticator.getRequestTypeForAccessToken());
        }

        @Override
        public ClientAuthentication getClientAuthentication() {
            // Either the client key and secret go in an HTTP Basic Authorization header, or both
            // are sent in the request body.
            return _authenticator.useClientAuthorizationHeader()
                    ? HttpBasicAuthenticationScheme.instance() : RequestBodyAuthenticationScheme.instance();
        }
    }

    private class Api10a extends DefaultApi10a {
        @Override
        public String getRequestTokenEndpoint() {
            return _authenticator.getRequestTokenEndpoint();
        }

        @Override
        public String getAccessTokenEndpoint() {
            return _authenticator.getAccessTokenEndpoint();
        }

        @Override
        protected String getAuthorizationBaseUrl() {
            return _authenticator.getAuthorizationUrl();
        }

        @Override
        public Verb getRequestTokenVerb() {
            return verb(_authenticator.getRequestTypeForRequestToken());
        }

        @Override
        public Verb getAccessTokenVerb() {
            return verb(_authenticator.getRequestTypeForAccessToken());
        }
    }
}
