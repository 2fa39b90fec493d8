/*
 * Defines fetching transform metadata from a server address, either as discovery info or as a
 * transform list; a call may fail or ask for certificate validation.
 */
package com.dalnono.elnero.transform.protocol.api;

import com.dalnono.elnero.certificates.CertificateNeedValidationException;

public interface TransformSource
{
    DiscoveryInfo getDiscoveryInfo(String source, String elneroApiKey, boolean deliverPartialTransforms, int timeout) throws TransformFindException, CertificateNeedValidationException;
    TransformListInfo getTransforms(String source, int timeout) throws TransformFindException, CertificateNeedValidationException;
}
