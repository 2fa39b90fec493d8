/*
 * Fetches discovery information or the transform list from a remote server through a Proxy from
 * the default ProxyFactory. Both paths call listTransforms and expect the returned wrapper to hold
 * either the typed response or an ExceptionResponse, which becomes a RemoteTransformFindException.
 * Discovery responses have their URL macros expanded before translation, and list responses are
 * translated into authenticators and transforms. ProxyException and translation errors are
 * rethrown as TransformFindException with the cause attached.
 */
package com.dalnono.elnero.transform.protocol.v2api.remote;

import com.dalnono.elnero.certificates.CertificateNeedValidationException;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.protocol.api.DiscoveryInfo;
import com.dalnono.elnero.transform.protocol.v2.proxy.ProxyException;
import com.dalnono.elnero.transform.protocol.api.TransformFindException;
import com.dalnono.elnero.transform.protocol.api.TransformListInfo;
import com.dalnono.elnero.transform.protocol.v2api.messaging.DiscoveryResponse;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ExceptionResponse;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ElneroMessageWrapper;
import com.dalnono.elnero.transform.protocol.v2api.messaging.Proxy;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ProxyFactory;
import com.dalnono.elnero.transform.protocol.v2api.messaging.TransformListResponse;

import org.openide.util.Exceptions;

public class V2RemoteTransformSource extends RemoteTransformSource {

    @Override
    public DiscoveryInfo getDiscoveryInfo(String seedUrl, String sourceDescription, boolean httpsOnly, int timeout, ProtocolVersion version) throws TransformFindException, CertificateNeedValidationException {
        try {
            Proxy p = getProxy(sourceDescription);
            DiscoveryInfoTranslator tt = new DiscoveryInfoTranslator(seedUrl);

            ElneroMessageWrapper wrapper = p.listTransforms(httpsOnly, timeout, false);
            // A null wrapper is treated like a wrapper holding neither response, which leads to
            // the NULL response error.
            DiscoveryResponse response = wrapper == null ? null : wrapper.getDiscoveryResponse();
            // Without a discovery response, the remote exception report becomes the error; if
            // there is none, a generic message is used.
            if (response == null) {
                ExceptionResponse exception = wrapper == null ? null : wrapper.getExceptionResponse();
                if (exception == null) {
                    throw new RemoteTransformFindException("NULL response received");
                } else {
                    throw new RemoteTransformFindException(exception);
                }
            }

            // Placeholders are resolved against the host in sourceDescription before translation,
            // so the translated descriptors carry the expanded URLs.
            replaceMacros(response, sourceDescription);
            try {
                return tt.translate(response);
            } catch (Exception ex) {//bad format
                throw new TransformFindException("Invalid message format: " + ex.getMessage(), ex);
            }
        } catch (ProxyException ex) {
            throw new TransformFindException("Error during remote execution: " + ex.getMessage(), ex);
        }
    }

    public TransformListInfo getTransforms(String sourceDescription, int timeout) throws TransformFindException, CertificateNeedValidationException {
        try {
            Proxy p = getProxy(sourceDescription);
            // Unlike getDiscoveryInfo, httpsOnly is always true here and the third flag is true.
            ElneroMessageWrapper wrapper = p.listTransforms(true, timeout, true);
            TransformListResponse response = wrapper.getListResponse();
            if (response == null) {
                ExceptionResponse exception = wrapper.getExceptionResponse();
                if (exception == null) {
                    throw new RemoteTransformFindException("NULL response received");
                } else {
                    throw new RemoteTransformFindException(exception);
                }
            }

            try {
                TransformListInfo info = new TransformListInfo();
                AuthenticatorTranslator at = new AuthenticatorTranslator();
                // Authenticators are added before transforms; a failure in either translation
                // discards the partly filled info, and the failure is printed before it is
                // rethrown.
                info.getOAuthAuthenticators().addAll(at.translateOAuth(response.getAuthenticators()));
                RemoteTransformTranslator tt = new RemoteTransformTranslator();
                info.getTransforms().addAll(tt.translate(response.getTransforms()));
                return info;
            } catch (Exception ex) {//bad format
                Exceptions.printStackTrace(ex);
                throw new TransformFindException("Invalid message format", ex);
            }
        } catch (ProxyException ex) {
            throw new TransformFindException("Error during remote execution", ex);
        }
    }

    /**
     * Package-private point of proxy creation, shared by both fetch methods.
     */
    Proxy getProxy(String source) {
        return ProxyFactory.getDefault().createProxy(source);
    }
}
