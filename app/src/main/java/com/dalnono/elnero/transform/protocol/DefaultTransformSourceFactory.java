package com.dalnono.elnero.transform.protocol;

import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.protocol.api.TransformServerSeedInfo;
import com.dalnono.elnero.transform.protocol.api.TransformSource;
import com.dalnono.elnero.transform.protocol.api.TransformSourceFactory;
import com.dalnono.elnero.transform.protocol.v2api.V2TransformSource;
import com.dalnono.elnero.transform.protocol.v3.api.V3ProtocolEnabledProcessor;
import com.dalnono.elnero.transform.protocol.v3.api.V3TransformSource;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory that creates a transform source based on the protocol version
 */
public class DefaultTransformSourceFactory implements TransformSourceFactory {

    private static final Logger LOG = Logger.getLogger(DefaultTransformSourceFactory.class.getName());
    
    /**
     * Creates the transformSource specific to the server version. If V3 protocol is disabled it always
     * returns a V2 transform source.
     *
     * @param seedUrl the url of the server.
     * @param errors list that receives errors raised while detecting the protocol
     * @return transformSource specific to the server version
     */
    @Override
    public TransformSource get(String seedUrl, List<Exception> errors) {
        if (V3ProtocolEnabledProcessor.V3_PROTOCOL_ENABLED) {
            final TransformServerSeedInfo ss = new TransformServerSeedInfo();
            // Protocol detection reports problems into errors rather than throwing, and the
            // returned version picks the source.
            final ProtocolVersion protocolVersion = ss.getProtocolVersion(seedUrl, true, "", errors);
            LOG.log(Level.INFO, "Detected transfom protocol {0} for server {1}", new Object[]{protocolVersion, seedUrl});
            
            return get(protocolVersion);
        } else {
            LOG.log(Level.INFO, "Using default protocol {0} for server {1} (V3 protocol disabled)", new Object[]{ProtocolVersion.V2_0, seedUrl});
            return get(ProtocolVersion.V2_0);
        }
    }

    @Override
    public TransformSource get(ProtocolVersion protocolVersion) {
        // Each call creates a new source; versions other than V2_0 and V3_0 throw
        // IllegalArgumentException.
        if (protocolVersion.equals(ProtocolVersion.V2_0)) {
            return new V2TransformSource(protocolVersion);
        }
        if (protocolVersion.equals(ProtocolVersion.V3_0)) {
            return new V3TransformSource();
        }
        throw  new IllegalArgumentException(String.format("Failed to create a TransformSource for unsupported protocol version %s", protocolVersion));
    }
}
