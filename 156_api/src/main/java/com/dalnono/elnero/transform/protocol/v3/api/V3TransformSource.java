package com.dalnono.elnero.transform.protocol.v3.api;

import com.dalnono.elnero.certificates.CertificateNeedValidationException;
import com.dalnono.elnero.transform.protocol.api.DiscoveryInfo;
import com.dalnono.elnero.transform.protocol.api.TransformFindException;
import com.dalnono.elnero.transform.protocol.api.TransformListInfo;
import com.dalnono.elnero.transform.protocol.api.TransformSource;
import com.dalnono.elnero.transform.protocol.v3.api.remote.V3RemoteTransformSource;

/**
 * Passes discovery and listing calls straight to a V3RemoteTransformSource. Each instance creates
 * its own remote source when it is constructed.
 */
public class V3TransformSource implements TransformSource {

    private final V3RemoteTransformSource source = new V3RemoteTransformSource();

    @Override
    public DiscoveryInfo getDiscoveryInfo(String seedUrl, String sourceDescription, boolean httpsOnly) throws TransformFindException, CertificateNeedValidationException {
        return source.getDiscoveryInfo(seedUrl, sourceDescription, httpsOnly);
    }

    @Override
    public TransformListInfo getTransforms(String sourceDescription) throws TransformFindException, CertificateNeedValidationException {
        return source.getTransforms(sourceDescription);
    }
}
