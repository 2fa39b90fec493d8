package com.dalnono.elnero.util.http;

import com.dalnono.elnero.util.StringUtilities;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Helper methods used to identify network-layer failures.
 */
public final class NetworkUtils {

    /**
     * Caps how far the cause chain is walked, which also stops cyclic cause chains from looping
     * forever.
     */
    private static final int MAX_CAUSE_DEPTH = 10;

    private NetworkUtils() {
    }

    /**
     * Determines whether the throwable chain represents a transport-layer
     * failure such as DNS resolution problems, connectivity drops, or stale
     * TLS sockets.
     *
     * @param throwable the exception to inspect
     * @param includeStaleSocketMessages whether to treat stale socket errors as
     * transport failures
     * @return true when the chain represents a network failure
     */
    public static boolean isTransportFailure(Throwable throwable, boolean includeStaleSocketMessages) {
        int depth = 0;
        // Both the throwable and each of its causes are checked, up to ten links deep. A null
        // throwable gives false.
        for (Throwable cause = throwable; cause != null && depth < MAX_CAUSE_DEPTH; cause = cause.getCause(), depth++) {
            if (cause instanceof UnknownHostException
                    || cause instanceof SocketTimeoutException
                    || cause instanceof SocketException) {
                return true;
            }

            // SSLException is matched only by message text, so a change in the JDK's message
            // wording would stop it from matching.
            if (includeStaleSocketMessages && cause instanceof SSLException) {
                String message = cause.getMessage();
                if (!StringUtilities.isNullOrEmpty(message)
                        && (message.contains("Socket is not connected")
                        || message.contains("Socket closed")
                        || message.contains("Broken pipe")
                        || message.contains("Connection reset"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
