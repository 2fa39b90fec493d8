/*
 * Abstract entry point for writing and reading entities as XML, with getDefault choosing the
 * implementation at run time. Callers get either the implementation registered in the NetBeans
 * Lookup or a fallback whose every method throws. A missing registration therefore shows up as an
 * XmlSerializationException on first use, never as a null serializer.
 */
package com.dalnono.entity.serializer;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.InputStream;
import java.io.OutputStream;

import org.openide.util.Lookup;

public abstract class EntitySerializer
{
    public static EntitySerializer getDefault()
    {
        // The lookup runs again on every call; the result is not cached.
        EntitySerializer serializer = Lookup.getDefault().lookup(EntitySerializer.class);
        if (serializer == null)
            serializer = new NullSerializer();

        return serializer;
    }

    public abstract void write(ElneroEntity entity, OutputStream os) throws XmlSerializationException;

    public abstract ElneroEntity read(InputStream is) throws XmlSerializationException;

    private static class NullSerializer extends EntitySerializer
    {
        public void write(ElneroEntity entity, OutputStream os) throws XmlSerializationException
        {
            throw new XmlSerializationException("No entity spec serializer registered");
        }

        public ElneroEntity read(InputStream is) throws XmlSerializationException
        {
            throw new XmlSerializationException("No entity spec serializer registered");
        }
    }
}
