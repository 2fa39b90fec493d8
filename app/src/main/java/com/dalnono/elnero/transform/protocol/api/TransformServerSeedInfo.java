package com.dalnono.elnero.transform.protocol.api;

import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.protocol.api.proxy.DefaultHttpProxy;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class retrieves the transform server seed info by calling the server seed
 * address specified on the protocol layer.
 *
 */
public class TransformServerSeedInfo {

    private static final String PROTOCOL_VERSION_HEADER_KEY = "elnero-protocol-version";
    private static final Logger LOG = Logger.getLogger(TransformServerSeedInfo.class.getName());
    /**
     * Get the protocol version from url.
     *
     * @param source The transform server url.
     * @param httpsOnly Not used.
     * @param elneroApiKey The elnero api key.
     * @param errors The errors to be returned.
     * @return The protocol version.
     */
    public ProtocolVersion getProtocolVersion(final String source, final boolean httpsOnly,
        final String elneroApiKey, List<Exception> errors) {
        try {
            final DefaultHttpProxy proxy = new DefaultHttpProxy(source);
            final Map serverOptions = proxy.getSeedInfo(false, elneroApiKey);
            String configuredProtocolVersion = null;
            // The first matching entry wins; null entries and null keys are skipped. A non-String
            // key or value throws here and ends in the fallback.
            for (Map.Entry option : (Set<Map.Entry>) serverOptions.entrySet()) {
                if (option != null && option.getKey() != null
                        && ((String) option.getKey()).equalsIgnoreCase(PROTOCOL_VERSION_HEADER_KEY)) {
                    configuredProtocolVersion = (String) option.getValue();
                    break;
                }
            }

            if (configuredProtocolVersion == null) {
                return ProtocolVersion.V2_0;
            }

            return ProtocolVersion.get(configuredProtocolVersion);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Failed to retrieve the protocol version from url {0} with exception message: {1}", new Object[]{source, ex.getMessage()});
            errors.add(ex);

            // If we are unable to get the protocol version from the server, we set version to the default one: 2.0.
            return ProtocolVersion.V2_0;
        }
    }
}
