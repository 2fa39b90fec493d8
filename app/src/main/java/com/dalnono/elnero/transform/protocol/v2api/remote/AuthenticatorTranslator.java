/*
 * Converts the OAuth authenticator entries of a transform list response into
 * OAuthAuthenticatorInfo objects. translateOAuth walks the descriptor's OAuth list and hands each
 * entry to the private translate. That method copies the descriptor's fields one to one onto a
 * fresh info object and sets the encryption type itself. A null descriptor yields an empty list
 * rather than an error, so a caller can addAll the result without checking.
 */
package com.dalnono.elnero.transform.protocol.v2api.remote;

import com.dalnono.elnero.transform.protocol.api.OAuthAuthenticatorInfo;
import com.dalnono.elnero.transform.protocol.v2api.messaging.TransformListResponse;

import java.util.ArrayList;
import java.util.Collection;

public class AuthenticatorTranslator {
    /**
     * Returns a new ArrayList on every call, in the order of the descriptor's OAuth list, with one
     * output entry per input entry, duplicates included.
     */
    public Collection<OAuthAuthenticatorInfo> translateOAuth(TransformListResponse.AuthenticatorsDescriptor authDescriptor){
        Collection<OAuthAuthenticatorInfo> info = new ArrayList<>();
        if(authDescriptor != null){
            for(TransformListResponse.OAuthDescriptor descriptor : authDescriptor.getOAuthAuthenticators()){
                info.add(translate(descriptor));
            }
        }
        return info;
    }

    private OAuthAuthenticatorInfo translate(TransformListResponse.OAuthDescriptor descriptor){
        OAuthAuthenticatorInfo info = new OAuthAuthenticatorInfo();
        info.setAccessTokenEndpoint(descriptor.getAccessTokenEndpoint());
        info.setAccessTokenInput(descriptor.getAccessTokenInput());
        info.setAccessTokenPublicKey(descriptor.getAccessTokenPublicKey());
        // The encryption type is not read from the descriptor, so every authenticator produced
        // here is marked LEGACY.
        info.setEncryptionType(OAuthAuthenticatorInfo.EncryptionType.LEGACY);
        info.setAppKey(descriptor.getAppKey());
        info.setAppSecret(descriptor.getAppSecret());
        info.setAuthorizationUrl(descriptor.getAuthorizationUrl());
        info.setCallbackPort(descriptor.getCallbackPort());
        info.setDescription(descriptor.getDescription());
        info.setDisplayName(descriptor.getDisplayName());
        info.setIcon(descriptor.getIcon());
        info.setName(descriptor.getName());
        info.setOAuthVersion(descriptor.getOAuthVersion());
        info.setRefreshTokenEndpoint(descriptor.getRefreshTokenEndpoint());
        info.setRequestTokenEndpoint(descriptor.getRequestTokenEndpoint());
        info.setRequestTypeForAccessToken(descriptor.getRequestTypeForAccessToken());
        info.setRequestTypeForAuthorizationUrl(descriptor.getRequestTypeForAuthorizationUrl());
        info.setRequestTypeForRequestToken(descriptor.getRequestTypeForRequestToken());
        info.setUseSSLHost(descriptor.useSSLHost());
        info.setUseClientAuthorizationHeader(descriptor.useClientAuthorizationHeader());
        return info;
    }
}
