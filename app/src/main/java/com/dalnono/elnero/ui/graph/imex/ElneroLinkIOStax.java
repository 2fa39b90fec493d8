/*
 * Writes a link to StAX as an mtg:ElneroLink element with id, type, an optional reversed flag and
 * a Properties element whose entries go through IOHelper.writeProperty. This covers every
 * attribute that ElneroLinkIO.read looks for, including the reversed flag that the DOM write in
 * ElneroLinkIO leaves out.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class ElneroLinkIOStax {
    public static void write(XMLStreamWriter writer, ElneroLink link) throws XMLStreamException {
        writer.writeStartElement("mtg", "ElneroLink", "http://elnero.dalnono.com/xml/mtgx");
        // The id is written before the type here, while ElneroLinkIO.write writes the type first.
        writer.writeAttribute("id", link.getID().toString());
        
        writer.writeAttribute("type", link.getTypeName());
        
        // The flag is written only when true, as the text "true", which ElneroLinkIO.read accepts.
        // A link that is not reversed gets no attribute.
        if (Boolean.TRUE.equals(link.isReversed())) {
            writer.writeAttribute("reversed", Boolean.toString(link.isReversed()));
        }
        
        writeProperties(writer, link);
        writer.writeEndElement();
    }
    
    private static void writeProperties(XMLStreamWriter writer, ElneroLink link) throws XMLStreamException {
        writer.writeStartElement("mtg", "Properties", "http://elnero.dalnono.com/xml/mtgx");
        ElneroLinkSpec spec = LinkRegistry.getDefault().get(link.getTypeName());
        for (PropertyDescriptor pd : link.getProperties()) {
            DisplayDescriptor dd;
            boolean shouldWrite = true;
            // Property filtering must match ElneroLinkIO.writeProperties: null values without a
            // spec default, and style or thickness of -1, are left out.
            if (link.getValue(pd) == null && spec != null && (dd = spec.getProperties().get(pd.getName())) != null && dd.getDefaultValue() == null) {
                shouldWrite = false;
            }
            if (("elnero.link.style".equals(pd.getName()) || "elnero.link.thickness".equals(pd.getName())) && Integer.valueOf(-1).equals(link.getValue(pd))) {
                shouldWrite = false;
            }
            if (shouldWrite) {
                IOHelper.writeProperty(writer, link, pd);
            }
        }
        writer.writeEndElement();
    }
}
