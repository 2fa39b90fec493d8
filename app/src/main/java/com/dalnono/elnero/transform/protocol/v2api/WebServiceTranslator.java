/*
 * Turns an OAuth authenticator description into a public web service paired with its icon.
 * translateAuthenticator copies each setting from the info onto the default OAuth builder and
 * builds the authenticator. translate then has the web service factory wrap it and returns a
 * one-entry map from that service to the info's icon.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.pws.api.OAuthAuthenticator;
import com.dalnono.elnero.pws.api.OAuthAuthenticatorBuilder;
import com.dalnono.elnero.pws.api.OAuthVersion;
import com.dalnono.elnero.pws.api.PublicWebService;
import com.dalnono.elnero.pws.api.PublicWebServiceFactory;
import com.dalnono.elnero.transform.protocol.api.OAuthAuthenticatorInfo;

import java.util.Collections;
import java.util.Map;

public class WebServiceTranslator {
    public Map<PublicWebService, String> translate(OAuthAuthenticatorInfo info) {
        OAuthAuthenticator authenticator = translateAuthenticator(info);
        PublicWebService service = PublicWebServiceFactory.getDefault().create(authenticator, true);
        String icon = info.getIcon();
        // The map is immutable and holds exactly one entry.
        return Collections.singletonMap(service, icon);
    }
    
    private OAuthAuthenticator translateAuthenticator(OAuthAuthenticatorInfo info) {
        OAuthAuthenticatorBuilder builder = OAuthAuthenticatorBuilder.getDefault();
        builder.accessTokenEndpoint(info.getAccessTokenEndpoint());
        builder.accessTokenInput(info.getAccessTokenInput());
        builder.accessTokenPublicKey(info.getAccessTokenPublicKey());
        // Only JWE selects JWE encryption; any other encryption type, including null, falls back
        // to the legacy encryptor.
        if (OAuthAuthenticatorInfo.EncryptionType.JWE.equals(info.getEncryptionType())) {
            builder.tokenEncryptor(OAuthAuthenticator.TokenEncryptor.JWE);
        } else {
            builder.tokenEncryptor(OAuthAuthenticator.TokenEncryptor.LEGACY);
        }
        
        builder.appKey(info.getAppKey());
        builder.appSecret(info.getAppSecret());
        builder.authorizationUrl(info.getAuthorizationUrl());
        builder.callbackPort(info.getCallbackPort());
        builder.description(info.getDescription());
        builder.displayName(info.getDisplayName());
        builder.name(info.getName());
        // The version arrives as text and is parsed into an OAuthVersion here.
        builder.oAuthVersion(OAuthVersion.parse(info.getOAuthVersion()));
        builder.refreshTokenEndpoint(info.getRefreshTokenEndpoint());
        builder.requestTokenEndpoint(info.getRequestTokenEndpoint());
        builder.requestTypeForAccessToken(info.getRequestTypeForAccessToken());
        builder.requestTypeForAuthorizationUrl(info.getRequestTypeForAuthorizationUrl());
        builder.requestTypeForRequestToken(info.getRequestTypeForRequestToken());
        builder.useSSLHost(info.useSSLHost());
        builder.useClientAuthorizationHeader(info.useClientAuthorizationHeader());
        
        // Every setting is applied before build is called; settings left null in the info are
        // passed on to the builder as null.
        return builder.build();
    }
}
