/*
 * Writes entity specs to output streams and reads them back from input streams. getDefault takes a
 * serializer from the NetBeans Lookup. When none is registered it returns NullSerializer, whose
 * read and write both throw XmlSerializationException. Callers therefore get an exception on first
 * use rather than a null serializer.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.InputStream;
import java.io.OutputStream;

import org.openide.util.Lookup;

public abstract class EntitySpecSerializer
{
    public static EntitySpecSerializer getDefault()
    {
        EntitySpecSerializer ser = Lookup.getDefault().lookup(EntitySpecSerializer.class);
        if(ser == null)
        {
            ser = new NullSerializer();
        }
        return ser;
    }
    
    public abstract void write(ElneroEntitySpec entityInfo, OutputStream out) throws XmlSerializationException;
    public abstract ElneroEntitySpec read(InputStream in) throws XmlSerializationException, TypeInstantiationException;
    
    /**
     * Fallback so getDefault never returns null; any real use reports that no serializer is
     * registered.
     */
    private static class NullSerializer extends EntitySpecSerializer
    {
        @Override
        public void write(ElneroEntitySpec entityInfo, OutputStream out) throws XmlSerializationException
        {
            throw new XmlSerializationException("No entity spec serializer registered");
        }

        @Override
        public ElneroEntitySpec read(InputStream in) throws XmlSerializationException, TypeInstantiationException
        {
            throw new XmlSerializationException("No entity spec serializer registered");
        }
    }
}
