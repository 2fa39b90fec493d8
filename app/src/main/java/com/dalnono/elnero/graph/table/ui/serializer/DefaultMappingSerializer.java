/*
 * Reads and writes a TabularGraph as XML by passing it through TabularGraphStub. On read, the
 * stream is parsed into a stub and the stub is translated into a graph. On write, the graph is
 * translated into a stub and the stub is serialized.
 */
package com.dalnono.elnero.graph.table.ui.serializer;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;

public class DefaultMappingSerializer extends MappingSerializer {
    @Override
    public TabularGraph read(InputStream is) throws XmlSerializationException {
        // A new serializer is made on every call, and none is kept in a field.
        XmlSerializer serializer = new XmlSerializer();
        TabularGraphStub stub = serializer.read(TabularGraphStub.class, is);
        return TabularGraphTranslator.translate(stub);
        
    }

    @Override
    public void write(TabularGraph mapping, OutputStream os) throws XmlSerializationException {
        XmlSerializer serializer = new XmlSerializer();
        TabularGraphStub stub = TabularGraphTranslator.translate(mapping);
        serializer.write(stub, os);
    }
}
