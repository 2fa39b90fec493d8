/*
 * Fetches the transform listing and the seed discovery data from a remote V3 transform server and
 * turns them into protocol-neutral listing and discovery types. Each public method builds a new
 * V3HttpProxy from the source description and makes one request. It then translates the response:
 * transform definitions and OAuth authenticators go through RemoteTransformTranslator, and seed
 * applications become application descriptors. Transport failures and failures while reading a
 * response are both rethrown as TransformFindException with different messages, and the original
 * exception is kept as the cause.
 */
package com.dalnono.elnero.transform.protocol.v3.api.remote;

import com.elnero.tx3.java.api.discovery.V3SeedResponse;
import com.elnero.tx3.java.api.discovery.V3TransformApplication;
import com.elnero.tx3.java.api.discovery.V3Transforms;
import com.dalnono.elnero.certificates.CertificateNeedValidationException;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.protocol.api.DiscoveryInfo;
import com.dalnono.elnero.transform.protocol.v2.proxy.ProxyException;
import com.dalnono.elnero.transform.protocol.api.TransformApplicationDescriptor;
import com.dalnono.elnero.transform.protocol.api.TransformFindException;
import com.dalnono.elnero.transform.protocol.api.TransformListInfo;
import com.dalnono.elnero.transform.protocol.v2api.remote.RemoteTransformSource;
import com.dalnono.elnero.transform.protocol.v3.api.proxy.V3HttpProxy;

import java.util.logging.Logger;

import org.openide.util.Exceptions;

public class V3RemoteTransformSource extends RemoteTransformSource {
    
    private static final Logger LOG = Logger.getLogger(V3RemoteTransformSource.class.getName());
    
    public TransformListInfo getTransforms(final String sourceDescription) throws TransformFindException, CertificateNeedValidationException {
       try {
            V3HttpProxy proxy = getProxy(sourceDescription);
            V3Transforms transformsDiscoveryResponse = proxy.listTransforms(true);
            try {
                TransformListInfo info = new TransformListInfo();
                
                RemoteTransformTranslator tt = new RemoteTransformTranslator();
                // Translation happens per discovery call, and both transforms and authenticators
                // are appended to lists that start out empty.
                info.getTransforms().addAll(tt.translate(transformsDiscoveryResponse.getTransforms()));
                // A null oauth list in the response makes translateOAuth throw, which surfaces as
                // the format error below.
                info.getOAuthAuthenticators().addAll(tt.translateOAuth(transformsDiscoveryResponse.getOauth()));
                
                return info;
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
                throw new TransformFindException("Invalid message format", ex);
            }
        } catch (ProxyException ex) {
            throw new TransformFindException("Error during remote execution", ex);
        }
    }

    public DiscoveryInfo getDiscoveryInfo(String seedUrl, final String sourceDescription, final boolean httpsOnly, int timeout, ProtocolVersion version) throws TransformFindException, CertificateNeedValidationException {
        try {
            V3HttpProxy proxy = getProxy(sourceDescription);
            // The seed request runs before any parsing, so its failures count as remote errors.
            // The httpsOnly flag is passed straight to the proxy.
            V3SeedResponse seed = proxy.getDiscoveryInfo(httpsOnly);

            try {
                DiscoveryInfo discoveryInfo = new DiscoveryInfo(sourceDescription);

                // Every application from the seed is tagged as protocol V3_0 and keeps the seed
                // URL it was found through.
                for (V3TransformApplication transformApp : seed.getTransformApplications()) {
                    TransformApplicationDescriptor appDescriptor = new TransformApplicationDescriptor(
                            transformApp.getName(), transformApp.getUrl(), seedUrl, transformApp.getVersion(), transformApp.getDisclaimer(), ProtocolVersion.V3_0
                    );
                    
                    // The key requirement, the overwrite setting and the V3 URL are not
                    // constructor arguments, so each is copied separately.
                    appDescriptor.setRequiresKey(transformApp.isRequireApiKey());
                    appDescriptor.setOverwriteConfig(transformApp.isOverwriteConfig());
                    appDescriptor.setV3Url(transformApp.getV3Url());
                    discoveryInfo.getApplications().add(appDescriptor);
                }

                return discoveryInfo;
            } catch (Exception ex) {
                org.openide.util.Exceptions.printStackTrace(ex);
                throw new TransformFindException("Invalid message format", ex);
            }
        } catch (ProxyException ex) {
            throw new TransformFindException("Error during remote execution", ex);
        }
    }

    /**
     * A new proxy is created for each call, so no connection state is shared between discovery
     * requests.
     */
    private V3HttpProxy getProxy(String url) {
        return new V3HttpProxy(url);
    }
}
