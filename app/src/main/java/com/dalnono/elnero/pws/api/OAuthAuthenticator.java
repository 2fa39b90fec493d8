/*
 * Describes the settings of one OAuth service as callers read them: display text, endpoints, app
 * credentials, request types, protocol version and callback details. Two settings, the callback
 * port and the SSL host flag, can be overridden by the user, with matching flags that record
 * whether an override has been made.
 */
package com.dalnono.elnero.pws.api;

public interface OAuthAuthenticator {
    String TYPE = "OAuth";

    /**
     * The format a server declares for the access tokens sent to it.
     */
    enum TokenEncryptor { LEGACY, JWE }

    /**
     * Compares against another authenticator; the rule that makes one a copy of another is left to
     * each implementation.
     */
    boolean isCopyOf(final OAuthAuthenticator other);

    String getName();

    String getDisplayName();

    String getAccessTokenEndpoint();

    String getAccessTokenInput();

    String getAccessTokenPublicKey();

    String getAppKey();

    String getAppSecret();

    String getAuthorizationUrl();

    Integer getCallbackPort();

    /**
     * Returns an authenticator so that calls can be chained; whether it is this instance or a new
     * one depends on the implementation.
     */
    OAuthAuthenticator setUserModifiedCallbackPort(final Integer callbackPort);

    boolean isCallbackPortUserModified();

    String getDescription();

    String getIcon();

    OAuthVersion getOAuthVersion();

    String getRefreshTokenEndpoint();

    String getRequestTokenEndpoint();

    String getRequestTypeForAccessToken();

    String getRequestTypeForAuthorizationUrl();

    String getRequestTypeForRequestToken();

    boolean useSSLHost();

    OAuthAuthenticator setUserModifiedUseSSLHost(final boolean useSSLHost);

    boolean isUseSSLHostUserModified();

    boolean useClientAuthorizationHeader();
}
