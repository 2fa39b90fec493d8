/*
 * Lets the exchange code show or clear a token-expired notification through whatever
 * implementation the global Lookup provides. getDefault falls back to a do-nothing instance when
 * none is registered, so callers never get null.
 */
package com.dalnono.elnero.transform.protocol.api.proxy.upstream;

import org.openide.util.Lookup;

public interface TokenExpiredNotifier {

    void showNotification();
    void clearNotification();

    static TokenExpiredNotifier getDefault() {
        TokenExpiredNotifier prompt = Lookup.getDefault().lookup(TokenExpiredNotifier.class);
        if (prompt == null) {
            prompt = new TokenExpiredNotifier() {
                @Override
                public void showNotification() {
                    //do nothing
                }
                @Override
                public void clearNotification() {
                    //do nothing
                }
            };
        }
        return prompt;
    }
}
