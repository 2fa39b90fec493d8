/*
 * Entry point for building OAuth authenticators: getDefault finds one registered implementation
 * through the NetBeans Lookup and caches it. Callers then chain the setter methods, each returning
 * a builder, and finish with build to get an OAuthAuthenticator. The setters mirror the
 * authenticator's getters, including the user-modified flags for the callback port and SSL host.
 */
package com.dalnono.elnero.pws.api;

import org.openide.util.Lookup;

public abstract class OAuthAuthenticatorBuilder {
    /**
     * Cached builder shared by all callers; it stays null until a Lookup succeeds.
     */
    private static OAuthAuthenticatorBuilder _default;
    /**
     * Gets an instance of an OAuth authenticator builder that can be used to
     * create new OAuth authenticators.
     *
     * @return The OAuthAuthenticatorBuilder instance.
     */
    public static synchronized OAuthAuthenticatorBuilder getDefault()
    {
        // The method is static synchronized, so concurrent first calls hold the class lock and
        // perform only one lookup between them.
        if(_default == null){
            _default = Lookup.getDefault().lookup(OAuthAuthenticatorBuilder.class);
            // When no implementation is registered, the exception leaves _default null, so a later
            // call tries the lookup again rather than failing for good.
            if (_default == null) {
                throw new IllegalStateException("OAuthAuthenticatorBuilder service not found.");
            }
        }
        return _default;
    }

    public abstract OAuthAuthenticator build();

    public abstract OAuthAuthenticatorBuilder accessTokenEndpoint(String endpoint);

    public abstract OAuthAuthenticatorBuilder accessTokenInput(String input);

    public abstract OAuthAuthenticatorBuilder accessTokenPublicKey(String publicKey);

    public abstract OAuthAuthenticatorBuilder appKey(String appKey);

    public abstract OAuthAuthenticatorBuilder appSecret(String appSecret);

    public abstract OAuthAuthenticatorBuilder authorizationUrl(String url);

    /**
     * The port and its user-modified flag are set separately; the flag is what later makes
     * isCallbackPortUserModified report true.
     */
    public abstract OAuthAuthenticatorBuilder callbackPort(final Integer port);

    public abstract OAuthAuthenticatorBuilder callbackPortUserModified(boolean userModified);

    public abstract OAuthAuthenticatorBuilder description(String description);

    public abstract OAuthAuthenticatorBuilder displayName(String displayName);

    public abstract OAuthAuthenticatorBuilder name(String name);

    public abstract OAuthAuthenticatorBuilder oAuthVersion(OAuthVersion version);

    public abstract OAuthAuthenticatorBuilder refreshTokenEndpoint(String endpoint);

    public abstract OAuthAuthenticatorBuilder requestTokenEndpoint(String endpoint);

    public abstract OAuthAuthenticatorBuilder requestTypeForAccessToken(String requestType);

    public abstract OAuthAuthenticatorBuilder requestTypeForAuthorizationUrl(String requestType);

    public abstract OAuthAuthenticatorBuilder requestTypeForRequestToken(String requestType);

    public abstract OAuthAuthenticatorBuilder useSSLHost(final boolean useSSLHost);

    public abstract OAuthAuthenticatorBuilder useSSLHostUserModified(boolean userModified);

    public abstract OAuthAuthenticatorBuilder useClientAuthorizationHeader(final boolean useClientAuthorizationHeader);

    /**
     * Picks the token format the server declares, either LEGACY or JWE, from the enum nested in
     * OAuthAuthenticator.
     */
    public abstract OAuthAuthenticatorBuilder tokenEncryptor(OAuthAuthenticator.TokenEncryptor tokenEncryptor);
}
