package com.dalnono.elnero.util.http;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Thrown when a server presents a different certificate from the one stored for its address.
 */
public class CertificateMismatchException extends CertificateException {

    private final String _url;
    private final X509Certificate _oldCertificate;
    private final X509Certificate _newCertificate;

    /**
     * Keeps the address together with both the stored certificate and the one the server
     * presented.
     */
    public CertificateMismatchException(String message, String url, X509Certificate oldCertificate, X509Certificate newCertificate) {
        super(message);
        _url = url;
        _oldCertificate = oldCertificate;
        _newCertificate = newCertificate;
    }
}
