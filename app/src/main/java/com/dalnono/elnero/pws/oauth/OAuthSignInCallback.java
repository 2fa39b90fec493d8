package com.dalnono.elnero.pws.oauth;

import com.github.scribejava.core.model.Token;

/**
 * Told how a browser sign-in ended: with the access token, or with the reason it failed.
 */
interface OAuthSignInCallback {
    void success(Token accessToken);

    /**
     * Not called when the sign-in was ended by cancel().
     */
    void failed(Exception ex);
}
