/*
 * Checked exception thrown by HttpAgent.getServerCertificate when the TLS handshake fails with an
 * SSLException before a certificate is read, with that failure as its cause. Only the message-only
 * and cause-only constructors are public.
 */
package com.dalnono.elnero.certificates;

public class NoTrustedCertificateChainFoundException extends Exception {

    private NoTrustedCertificateChainFoundException() {
    }

    public NoTrustedCertificateChainFoundException(String message) {
        super(message);
    }

    private NoTrustedCertificateChainFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoTrustedCertificateChainFoundException(Throwable cause) {
        super(cause);
    }

    private NoTrustedCertificateChainFoundException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
