/*
 * Static helpers shared by the graph and entity readers: attribute lookup with Unicode unescaping
 * and defaults, tests of the current event by local name, and forward scans. Attribute helpers
 * must be called while the reader is on a start tag, and the scanning helpers leave the reader at
 * the event where they stop.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.util.XMLEscapeUtils;

import java.io.IOException;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import dalrarel.A.H.B.B.Z;

public class StaxHelper {
    private StaxHelper() {
    }
    
    /**
     * The value is unescaped first and then checked; when the result is null, an exception naming
     * the attribute is thrown.
     */
    public static String getRequiredAttribute(XMLStreamReader reader, String name) throws IOException {
        String attr = XMLEscapeUtils.unescapeUnicode(reader.getAttributeValue(null, name));
        if (attr == null) {
            throw new Z("Mandatory attribute does not exist: " + name);
        }
        return attr;
    }
    
    public static String getOptionalAttribute(XMLStreamReader reader, String name, String defaultValue) {
        String attr = XMLEscapeUtils.unescapeUnicode(reader.getAttributeValue(null, name));
        if (attr == null) {
            attr = defaultValue;
        }
        return attr;
    }
    
    /**
     * No unescaping is applied. Any value other than a case-insensitive "true" gives false: "TRUE"
     * gives true, while "yes" gives false.
     */
    public static boolean getBooleanAttribute(XMLStreamReader reader, String name, boolean defaultValue) {
        String attr = reader.getAttributeValue(null, name);
        return attr == null ? defaultValue : attr.equalsIgnoreCase("true");
    }
    
    public static boolean isStartElement(XMLStreamReader reader, String name){
        return reader.isStartElement() && name.equals(reader.getLocalName());
    }
    
    public static boolean isEndElement(XMLStreamReader reader, String name){
        return reader.isEndElement() && name.equals(reader.getLocalName());
    }
    
    /**
     * Consumes events until a start tag with this local name appears at any depth and leaves the
     * reader on it. Returns false once the stream is exhausted.
     */
    public static boolean skipToElement(XMLStreamReader reader, String name) throws XMLStreamException {
        while (reader.hasNext()) {
            if (reader.next() == XMLStreamConstants.START_ELEMENT) {
                if (name.equals(reader.getLocalName())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Joins only CDATA events up to the end tag of nodeName; plain text is ignored, so
     * <Notes>a<![CDATA[b]]></Notes> gives "b". Returns "" when there is no CDATA.
     */
    public static String readCData(XMLStreamReader reader, String nodeName) throws XMLStreamException {
        StringBuilder sb = new StringBuilder();
        
        do{
            int event = reader.next();
            if(event == XMLStreamConstants.CDATA) {
                sb.append(XMLEscapeUtils.unescapeUnicode(reader.getText()));
            }
        }while(!isEndElement(reader, nodeName));
        
        return sb.toString();
    }
}
