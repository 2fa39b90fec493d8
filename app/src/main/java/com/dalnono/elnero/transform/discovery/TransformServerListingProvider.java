/*
 * Pluggable step, tagged with a protocol version, that fills a listing from a server detail;
 * getAll copies every provider registered in the global Lookup into a fresh list, so callers may
 * modify it.
 */
package com.dalnono.elnero.transform.discovery;

import com.dalnono.elnero.transform.descriptor.ProtocolVersion;

import java.util.ArrayList;
import java.util.Collection;

import org.openide.util.Lookup;

public abstract class TransformServerListingProvider {
    public abstract ProtocolVersion protocolVersion();
    public static synchronized Collection<TransformServerListingProvider> getAll(){
        Collection<? extends TransformServerListingProvider> c = Lookup.getDefault().lookupAll(TransformServerListingProvider.class);
        return new ArrayList<TransformServerListingProvider>(c);
    }

    public abstract void update(TransformServerDetail detail, TransformServerListing listing) throws Exception;
}
