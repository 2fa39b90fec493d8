/*
 * Fetches discovery data or transform lists from a location string, failing with
 * TransformFindException.
 */
package com.dalnono.elnero.transform.protocol.v2api.api;

import java.util.Collection;

public interface TransformSource {
    DiscoveryInfo getDiscoveryInfo(String wsdlLoc) throws TransformFindException;
    Collection<TransformInfo> getTransforms(String wsdlLoc) throws TransformFindException;
}
