/*
 * Serializes link specs to and from XML through a LinkSpecStub, with LinkSpecTranslator converting
 * between spec and stub and XmlSerializer handling the stub itself. It mirrors the entity
 * serializer and creates fresh helper objects on every read and write.
 */
package com.dalnono.elnero.entity.registry.serializer;

import com.dalnono.elnero.entity.api.LinkSpecSerializer;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;

public class DefaultLinkSpecSerializer extends LinkSpecSerializer {
    /**
     * Same two-step path as the entity serializer: spec to stub to XML.
     */
    public void write(ElneroLinkSpec spec, OutputStream stream) throws XmlSerializationException {
        LinkSpecTranslator trans = new LinkSpecTranslator();
        LinkSpecStub stub = trans.translate(spec);
        XmlSerializer serializer = new XmlSerializer();
        serializer.write(stub, stream);
    }

    /**
     * Reads a stub first, then builds the link spec from it.
     */
    public ElneroLinkSpec read(InputStream stream) throws XmlSerializationException, TypeInstantiationException {
        XmlSerializer serializer = new XmlSerializer();
        // The stub class passed here tells the serializer which type to build from the stream. If
        // parsing throws, read stops before any translation happens.
        LinkSpecStub stub = serializer.read(LinkSpecStub.class, stream);
        LinkSpecTranslator trans = new LinkSpecTranslator();
        return trans.translate(stub);
    }
}
