/*
 * Reads and writes links as mtg:ElneroLink elements using DOM nodes. read takes the type and the
 * optional id and reversed attributes and builds the link through LinkFactory. It then hands the
 * Properties element to attachProperties, which declares missing properties through attachProperty
 * and converts each value from text. write emits the type, the id and a filtered set of properties
 * through the writer it is given.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;

import org.openide.util.Exceptions;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import dalrarel.A.H.B.A.H;
import dalrarel.A.H.B.B.Z;

public class ElneroLinkIO {
    public ElneroLink read(Node node) throws Z {
        String type = IOHelper.getRequiredAttribute(node, "type");
        String id = IOHelper.getOptionalAttribute(node, "id", null);
        String reversed = IOHelper.getOptionalAttribute(node, "reversed", null);
        // Without an id attribute, the factory overload that takes no LinkID is used; with one,
        // the parsed id is passed on.
        LinkID guid = (id != null ? LinkID.parse(id) : null);

        ElneroLink link = (guid != null ? LinkFactory.getDefault().createInstance(type, guid, false) : LinkFactory.getDefault().createInstance(type, false));

        Element properties = IOHelper.findElement(node, "Properties");
        if (properties != null) {
            this.attachProperties(link, properties);
        }
        
        // The match ignores case, so "TRUE" also reverses the link; any other value, or no
        // attribute, leaves the link as the factory made it.
        if(reversed != null && reversed.toLowerCase().equals("true")) {
            link.setReversed(true);
        }
        
        // In DOM, setting text content to null removes every child of the node, so after read the
        // element is empty and its Properties cannot be read a second time.
        node.setTextContent(null);
        return link;
    }

    private void attachProperties(ElneroLink link, Node properties) throws Z {
        NodeList children = properties.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i) {
            Node child = children.item(i);
            // Text, whitespace and other elements are skipped.
            if (child.getNodeType() != Node.ELEMENT_NODE || !"Property".equals(child.getLocalName())) {
                continue;
            }
            String name = IOHelper.getRequiredAttribute(child, "name");
            // A property the link does not yet have is declared from the element's attributes
            // before its value is set, so a file can carry properties beyond the link type's own.
            if (!link.getProperties().contains(name)) {
                this.attachProperty(link, child);
            }
            String valueString = IOHelper.getValue(child);
            PropertyDescriptor pd = link.getProperties().get(name);
            // If conversion or setValue throws, the stack trace is printed and the type's default
            // value is set instead. When no type descriptor is registered, the property keeps its
            // current value.
            try {
                Object value = Converter.convertFrom(valueString, pd.getType());
                link.setValue(pd, value);
                continue;
            } catch (Exception ex) {
                Exceptions.printStackTrace((Throwable)ex);
                TypeDescriptor type = TypeRegistry.getDefault().getType(pd.getType());
                if (type == null) continue;
                link.setValue(pd, type.getDefaultValue());
            }
        }
    }

    private void attachProperty(ElneroLink link, Node property) throws Z {
        String name = IOHelper.getRequiredAttribute(property, "name");
        String type = IOHelper.getRequiredAttribute(property, "type");
        TypeDescriptor td = TypeRegistry.getDefault().getType(type);
        // An unregistered type name ends the read by throwing Z with the type name in its message.
        // A bad value, by contrast, is recovered from in attachProperties.
        if (td == null) {
            throw new Z("The data type " + type + " is not known.");
        }
        String displayName = IOHelper.getStringAttribute(property, "displayName");
        PropertyDescriptor pd = new PropertyDescriptor(td.getType(), name, displayName);
        // Absent attributes give a visible, nullable, writable property.
        pd.setHidden(IOHelper.getBooleanAttribute(property, "hidden", false));
        pd.setNullable(IOHelper.getBooleanAttribute(property, "nullable", true));
        pd.setReadonly(IOHelper.getBooleanAttribute(property, "readonly", false));
        link.getProperties().add(pd);
    }

    /**
     * Writes an mtg:ElneroLink element with type and id but without the reversed attribute that
     * read() accepts.
     */
    public void write(H writer, ElneroLink link) {
        writer.A("mtg", "ElneroLink", "http://elnero.dalnono.com/xml/mtgx");
        writer.B("type", link.getTypeName());
        writer.B("id", link.getID().toString());
        this.writeProperties(writer, link);
        writer.C();
    }

    private void writeProperties(H writer, ElneroLink link) {
        writer.A("mtg", "Properties", "http://elnero.dalnono.com/xml/mtgx");
        ElneroLinkSpec spec = LinkRegistry.getDefault().get(link.getTypeName());
        for (PropertyDescriptor pd : link.getProperties()) {
            DisplayDescriptor dd;
            boolean shouldWrite = true;
            // A null value is dropped only when the link spec has a display descriptor for the
            // property whose default is also null; with no spec or no descriptor, the null is
            // written. Style or thickness equal to -1 is also dropped, so a thickness of -1 is
            // skipped while 2 is written.
            if (link.getValue(pd) == null && spec != null && (dd = spec.getProperties().get(pd.getName())) != null && dd.getDefaultValue() == null) {
                shouldWrite = false;
            }
            if (("elnero.link.style".equals(pd.getName()) || "elnero.link.thickness".equals(pd.getName())) && Integer.valueOf(-1).equals(link.getValue(pd))) {
                shouldWrite = false;
            }
            if (!shouldWrite) continue;
            IOHelper.writeProperty(writer, link, pd);
        }
        writer.C();
    }
}
