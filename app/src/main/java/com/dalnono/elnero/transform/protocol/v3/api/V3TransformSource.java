package com.dalnono.elnero.transform.protocol.v3.api;

import com.dalnono.elnero.certificates.CertificateNeedValidationException;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.protocol.api.DiscoveryInfo;
import com.dalnono.elnero.transform.protocol.api.TransformFindException;
import com.dalnono.elnero.transform.protocol.api.TransformListInfo;
import com.dalnono.elnero.transform.protocol.api.TransformSource;
import com.dalnono.elnero.transform.protocol.v3.api.remote.V3RemoteTransformSource;

/**
 * Passes discovery and listing calls straight to a V3RemoteTransformSource. Each instance creates
 * its own remote source when it is constructed. The timeout is the proxy's own.
 */
public class V3TransformSource implements TransformSource {

    private final V3RemoteTransformSource source = new V3RemoteTransformSource();

    @Override
    public DiscoveryInfo getDiscoveryInfo(String seedUrl, String sourceDescription, boolean httpsOnly, int timeout) throws TransformFindException, CertificateNeedValidationException {
        return source.getDiscoveryInfo(seedUrl, sourceDescription, httpsOnly, timeout, ProtocolVersion.V3_0);
    }

    @Override
    public TransformListInfo getTransforms(String sourceDescription, int timeout) throws TransformFindException, CertificateNeedValidationException {
        return source.getTransforms(sourceDescription);
    }
}
