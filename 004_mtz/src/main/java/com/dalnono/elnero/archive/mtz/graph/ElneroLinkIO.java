/*
 * Reads and writes a link's XML element: a type attribute plus one Properties section of typed
 * Property children. Reading creates the link from the spec for that type, adds descriptors for
 * names the link lacks, then converts each stored string to its property's type. If conversion
 * fails, the property falls back to its type's default. Writing puts every property into that
 * single section, with no split by type and no image, weight or notes data.
 */
package com.dalnono.elnero.archive.mtz.graph;

import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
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
        String type = IOHelper.getRequiredAttribute(node, "type"); // NOI18N
        ElneroLink link = LinkFactory.createInstance(ElneroLinkSpec.getSpec(type));

        Element elem = IOHelper.findElement(node, "Properties"); // NOI18N
        if (elem != null) {
            attachProperties(link, elem);
        }
        return link;
    }

    /**
     * Unlike the entity reader, this method makes no display-property check, so every Property
     * child is converted and set. attachProperty either adds a missing name or throws Z, so the
     * descriptor is used without a null check.
     */
    private void attachProperties(ElneroLink link, Node container) throws Z {
        NodeList nodes = container.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                if ("Property".equals(node.getLocalName())) { // NOI18N
                    String name = IOHelper.getRequiredAttribute(node, "name"); // NOI18N
                    if (!link.getProperties().contains(name)) {
                        attachProperty(link, node);
                    }

                    String value = IOHelper.getValue(node);
                    PropertyDescriptor descriptor = link.getProperties().get(name);
                    try {
                        // Any conversion exception is logged and replaced by the registered type's
                        // default. If the type is not registered, the link keeps its current
                        // value.
                        Object typeValue = Converter.convertFrom(value, descriptor.getType());
                        link.setValue(descriptor, typeValue);
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);
                        TypeRegistry tr = TypeRegistry.getDefault();
                        TypeDescriptor typeDescriptor = tr.getType(descriptor.getType());
                        if(typeDescriptor != null){
                            link.setValue(descriptor, typeDescriptor.getDefaultValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * When absent, the flags default to hidden false, nullable true and readonly false. Unlike the
     * entity reader, an unregistered type aborts the whole read with Z naming the type.
     */
    private void attachProperty(ElneroLink link, Node node) throws Z {
        String name = IOHelper.getRequiredAttribute(node, "name"); // NOI18N
        String type = IOHelper.getRequiredAttribute(node, "type"); // NOI18N
        TypeRegistry tr = TypeRegistry.getDefault();
        TypeDescriptor typeDescriptor = tr.getType(type);
        if (typeDescriptor != null) {
            String displayName = IOHelper.getStringAttribute(node, "displayName"); // NOI18N
            PropertyDescriptor propertyDescriptor = new PropertyDescriptor(typeDescriptor.getType(), name, displayName);

            boolean hidden = IOHelper.getBooleanAttribute(node, "hidden", false); // NOI18N
            propertyDescriptor.setHidden(hidden);

            boolean nullable = IOHelper.getBooleanAttribute(node, "nullable", true); // NOI18N
            propertyDescriptor.setNullable(nullable);

            boolean readonly = IOHelper.getBooleanAttribute(node, "readonly", false); // NOI18N
            propertyDescriptor.setReadonly(readonly);

            link.getProperties().add(propertyDescriptor);
        } else {
            throw new Z("The data type " + type + " is not known.");
        }
    }

    public void write(H writer, ElneroLink entity) {
        writer.writeStartElement("mtg", "ElneroLink", "http://elnero.dalnono.com/xml/mtgx"); // NOI18N
        writer.writeAttribute("type", entity.getTypeName()); // NOI18N

        writeProperties(writer, entity);

        writer.writeEndElement();
    }

    /**
     * Every descriptor is written in collection order through IOHelper.writeProperty, so read gets
     * them all back from the one Properties section.
     */
    private void writeProperties(H writer, ElneroLink entity) {
        writer.writeStartElement("mtg", "Properties", "http://elnero.dalnono.com/xml/mtgx"); // NOI18N

        PropertyDescriptorCollection descriptors = entity.getProperties();
        for(PropertyDescriptor descriptor : descriptors){
            IOHelper.writeProperty(writer, entity, descriptor);
        }

        writer.writeEndElement();
    }
}
