package com.dalnono.elnero.transform.protocol.api.proxy;

import com.dalnono.elnero.licensing.LicenseManager;

import java.util.Collections;
import java.util.Map;

/**
 * The credentials sent with a request to a transform server or seed: the signed-in user's access
 * token, and any further authorization headers.
 */
public class TransformsAuthHeaders {

    private final String accessToken;
    private final Map<String, String> additionalAuthHeaders;

    private TransformsAuthHeaders(String accessToken, Map<String, String> additionalAuthHeaders) {
        this.accessToken = accessToken;
        this.additionalAuthHeaders = additionalAuthHeaders;
    }

    /**
     * The headers for a request to the given URL; none beyond the access token, which is null when
     * nobody is signed in.
     */
    public static TransformsAuthHeaders getAuthHeaders(String url) {
        // The token is read once, here, so a later sign-in or sign-out does not change headers
        // already built. The extra headers are the immutable empty map.
        return new TransformsAuthHeaders(LicenseManager.getInstance().getAccessToken(), Collections.emptyMap());
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Callers must not add to or change the returned map.
     */
    public Map<String, String> getAdditionalAuthHeaders() {
        return additionalAuthHeaders;
    }
}
