/*
 * Serves as the V2 transform source by forwarding discovery and listing to one remote source that
 * each instance creates for itself. The protocol version given to the constructor is only stored
 * and returned by getProtocolVersion.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.certificates.CertificateNeedValidationException;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.protocol.api.DiscoveryInfo;
import com.dalnono.elnero.transform.protocol.api.TransformFindException;
import com.dalnono.elnero.transform.protocol.api.TransformListInfo;
import com.dalnono.elnero.transform.protocol.api.TransformSource;
import com.dalnono.elnero.transform.protocol.v2api.remote.V2RemoteTransformSource;

public class V2TransformSource implements TransformSource {
    /**
     * Discovery and listing are both delegated to the remote V2 source.
     */
    private final V2RemoteTransformSource source = new V2RemoteTransformSource();
    private final ProtocolVersion _version;


    /**
     * The version is stored as given; nothing here checks it.
     */
    public V2TransformSource(ProtocolVersion version) {
        _version = version;
    }
    
    public ProtocolVersion getProtocolVersion() {
        return _version;
    }

    @Override
    public DiscoveryInfo getDiscoveryInfo(String seedUrl, String sourceDescription, boolean httpsOnly, int timeout) throws TransformFindException, CertificateNeedValidationException {
      // Discovery always asks for protocol V2_0, whatever version this source was built with.
      return source.getDiscoveryInfo(seedUrl, sourceDescription, httpsOnly, timeout, ProtocolVersion.V2_0);
    }

    @Override
    public TransformListInfo getTransforms(String sourceDescription, int timeout) throws TransformFindException, CertificateNeedValidationException {
      // Listing sends the description and timeout only, with no protocol version, so the stored
      // version affects neither remote call.
      return source.getTransforms(sourceDescription, timeout);
    }
}
