/*
 * Converts XML input into RequestStub objects and ResponseStub objects into XML output by
 * delegating to XmlSerializer. The string methods wrap the stream methods with in-memory UTF-8
 * byte streams.
 */
package com.dalnono.elnero.graph.external.text.xml;

import com.dalnono.elnero.graph.external.text.stubs.RequestStub;
import com.dalnono.elnero.graph.external.text.stubs.ResponseStub;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XmlGraphXSerializer {
    public XmlGraphXSerializer() {
    }

    public RequestStub read(InputStream is) throws IOException {
        // A new XmlSerializer is created on each call instead of being kept in a field.
        XmlSerializer serializer = new XmlSerializer();
        return serializer.read(RequestStub.class, is);
    }
    
    public void write(ResponseStub response, OutputStream os) throws IOException {
        XmlSerializer serializer = new XmlSerializer();
        serializer.write(response, os);
    }

    public RequestStub fromXml(String xml) throws IOException {
        // Encodes the string as UTF-8 bytes before parsing, and a null xml throws
        // NullPointerException here.
        return read(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    public String toXml(ResponseStub response) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        write(response, baos);
        // Decodes the buffered bytes as UTF-8, the same charset fromXml uses for input.
        return baos.toString("UTF-8");
    }
}
