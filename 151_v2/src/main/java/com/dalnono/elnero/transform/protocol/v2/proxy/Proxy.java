/*
 * Declares the four remote operations of a transform server proxy, each reporting failure through
 * ProxyException; HttpProxy implements them over HTTP.
 */
package com.dalnono.elnero.transform.protocol.v2.proxy;

import com.dalnono.elnero.transform.protocol.v2.messaging.ElneroMessageWrapper;

public interface Proxy {

    ElneroMessageWrapper getDiscoveryInfo() throws ProxyException;

    ElneroMessageWrapper listTransforms() throws ProxyException;

    ElneroMessageWrapper doTransform(String transform, ElneroMessageWrapper request, String gameid) throws ProxyException;

    int getLoad() throws ProxyException;
}
