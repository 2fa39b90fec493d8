/*
 * Base class for sources that fetch discovery information from a remote location. Subclasses
 * implement getDiscoveryInfo and can call replaceMacros to resolve host placeholders in a response
 * before translating it.
 */
package com.dalnono.elnero.transform.protocol.v2api.remote;

import com.dalnono.elnero.certificates.CertificateNeedValidationException;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.protocol.api.DiscoveryInfo;
import com.dalnono.elnero.transform.protocol.api.TransformFindException;
import com.dalnono.elnero.transform.protocol.v2api.messaging.DiscoveryResponse;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class RemoteTransformSource {
    public abstract DiscoveryInfo getDiscoveryInfo(String seedUrl, String sourceDescription, boolean httpsOnly, int timeout, ProtocolVersion version)
            throws TransformFindException, CertificateNeedValidationException;

    protected void replaceMacros(DiscoveryResponse response, String sourceDescription) {
        MacroExpander expander = new MacroExpander();
        // The host of sourceDescription becomes the value of the THIS macro; if sourceDescription
        // is not a valid URL, the response is left unchanged.
        try {
            URL url = new URL(sourceDescription);
            expander.add(MacroExpander.THIS, url.getHost());
            expander.expand(response);
        } catch (MalformedURLException ignore) {
        }
    }
}
