/*
 * Callback handed the exception when a sign-in attempt fails.
 */
package com.dalnono.elnero.pws.api;

public interface SignInFailedCallback {
    void failed(final Exception ex);
}
