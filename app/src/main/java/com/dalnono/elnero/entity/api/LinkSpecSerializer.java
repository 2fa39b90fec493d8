/*
 * Reads and writes link specs through streams, with the implementation found in the NetBeans
 * Lookup on every call to getDefault. When none is registered, a fallback is returned whose read
 * and write both throw XmlSerializationException, so callers never get null.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.InputStream;
import java.io.OutputStream;

import org.openide.util.Lookup;

public abstract class LinkSpecSerializer {
    public static LinkSpecSerializer getDefault() {
        LinkSpecSerializer serializer = Lookup.getDefault().lookup(LinkSpecSerializer.class);
        // No result is cached, so a serializer registered later is picked up on the next call.
        if (serializer == null) {
            serializer = new NullSerializer();
        }
        return serializer;
    }
    
    public abstract void write(ElneroLinkSpec spec, OutputStream stream) throws XmlSerializationException;
    
    public abstract ElneroLinkSpec read(InputStream stream) throws XmlSerializationException, TypeInstantiationException;
    
    private static class NullSerializer extends LinkSpecSerializer {
        @Override
        public void write(ElneroLinkSpec spec, OutputStream stream) throws XmlSerializationException {
            throw new XmlSerializationException("No link spec serializer registered");
        }

        @Override
        public ElneroLinkSpec read(InputStream stream) throws XmlSerializationException, TypeInstantiationException {
            throw new XmlSerializationException("No link spec serializer registered");
        }
    }
}
