/*
 * IOException for upstream tokens that cannot be obtained without a re-login. logSilently is true
 * only when exchangeToken raised it during the user's "don't ask" period, and it defaults to
 * false.
 */
package com.dalnono.elnero.transform.protocol.api.proxy.upstream;

import java.io.IOException;

public class UpstreamTokenException extends IOException {

    private boolean logSilently;

    public UpstreamTokenException(final String message) {
        this(message, false);
    }

    public UpstreamTokenException(final String message, final boolean logSilently) {
        super(message);
        this.logSilently = logSilently;
    }

    public boolean logSilently() {
        return logSilently;
    }
}
