/*
 * Converts an entity spec to and from XML by way of an intermediate EntitySpecStub. Writing has
 * EntitySpecTranslator turn the spec into a stub and then hands the stub to XmlSerializer. Reading
 * runs the same two steps in reverse. Each call builds its own translator and serializer, so no
 * state carries over between calls.
 */
package com.dalnono.elnero.entity.registry.serializer;

import com.dalnono.elnero.entity.api.EntitySpecSerializer;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Entity type serializer that reads and writes the default format.
 *
 */
public class DefaultEntitySpecSerializer extends EntitySpecSerializer {
    
    /**
     * Spec to stub to XML; the stub classes fix the element and attribute names.
     */
    @Override
    public void write(ElneroEntitySpec spec, OutputStream stream) throws XmlSerializationException {
        EntitySpecTranslator trans = new EntitySpecTranslator();
        EntitySpecStub stub = trans.translate(spec);
        XmlSerializer serializer = new XmlSerializer();
        serializer.write(stub, stream);
    }

    /**
     * Reverse of write: the XML becomes a stub first, then the translator builds the spec. Only
     * this direction also declares TypeInstantiationException.
     */
    @Override
    public ElneroEntitySpec read(InputStream stream) throws XmlSerializationException, TypeInstantiationException {
        XmlSerializer serializer = new XmlSerializer();
        EntitySpecStub stub = serializer.read(EntitySpecStub.class, stream);
        EntitySpecTranslator trans = new EntitySpecTranslator();
        return trans.translate(stub);
    }
}
