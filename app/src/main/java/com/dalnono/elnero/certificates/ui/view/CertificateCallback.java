package com.dalnono.elnero.certificates.ui.view;

import java.security.cert.X509Certificate;

/**
 * Download certificate callback from the CertificateDownloader.
 */
public interface CertificateCallback {
    /**
     * Runs on the Swing event thread; only one of these two methods is called per download.
     */
    public void onCertificate(X509Certificate cert);
    /**
     * msg is null unless the failure was a non-SSL IOException.
     */
    public void onCertificateMissingOrInvalid(String msg);
}
