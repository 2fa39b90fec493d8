package com.dalnono.elnero.transform.protocol.v2api.messaging;

import com.dalnono.elnero.certificates.CertificateNeedValidationException;
import com.dalnono.elnero.transform.protocol.v2.proxy.ProxyException;

/**
 * The Proxy interface is a contract for making transform calls and receiving the resulting data as objects.
 *
 */
public interface Proxy {
    /**
     * Used to fetch the server's transform list; the flag lets certificate checks be skipped, and
     * otherwise a certificate needing approval is reported as its own exception.
     */
    public ElneroMessageWrapper listTransforms(boolean skipSSLCertificateValidation, int timeout, boolean processingEnabled) throws ProxyException, CertificateNeedValidationException;
    public ElneroMessageWrapper doTransform(String serverUrl, ElneroMessageWrapper request, String transformName, int timeOut) throws ProxyException;
    public byte[] getMtzConfig() throws ProxyException;
    public int getLoad() throws ProxyException;
}
