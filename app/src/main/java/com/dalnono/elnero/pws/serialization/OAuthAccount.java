package com.dalnono.elnero.pws.serialization;

/**
 * One signed-in account of a web service: the encrypted access token that identifies it, with
 * the expiry time and refresh token when the provider uses refresh tokens.
 */
public class OAuthAccount {
    private final String _service;
    private final String _accessToken;
    private final Long _expireAtTime;
    private final String _refreshToken;

    /**
     * The values are stored as given, with no checks. The expiry is a boxed Long, so it may be
     * null.
     */
    public OAuthAccount(String service, String accessToken, Long expireAtTime, String refreshToken) {
        _service = service;
        _accessToken = accessToken;
        _expireAtTime = expireAtTime;
        _refreshToken = refreshToken;
    }

    public String getService() {
        return _service;
    }

    public String getAccessToken() {
        return _accessToken;
    }

    public Long getExpireAtTime() {
        return _expireAtTime;
    }

    public String getRefreshToken() {
        return _refreshToken;
    }
}
