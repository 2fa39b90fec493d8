/*
 * Converts an entity to and from its XML element, including its typed properties, display
 * information, weight, notes, bookmark and attached files. Reading takes the element's type
 * attribute, creates the entity through the factory, then fills it section by section. For each
 * Property name the entity lacks, it builds a descriptor from that element's attributes. Writing
 * emits the same sections but flattens every Attachments property into nested elnero.File entities
 * under ElneroEntityList, and points the image attribute at one of them by position;
 * attachEntities and attachProperties turn these back into an Attachments value and a primary
 * image. Both directions recurse into nested entities.
 */
package com.dalnono.elnero.archive.mtz.graph;

import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.typing.types.InternalFile;
import com.dalnono.elnero.typing.types.TimeSpan;
import com.dalnono.elnero.util.FastURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Exceptions;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import dalrarel.A.H.B.A.H;
import dalrarel.A.H.B.B.Z;

/**
 * There are 3 property sections. <BR>
 * Properties are for the standard properties. <BR>
 * Properties2 is for date, time span and internal file properties. <BR>
 * AttachmentProperties is only read, never written. <BR>
 */
class ElneroEntityIO {

    /**
     * Read a single entity from an xml node.
     * 
     * @param node The XML node.
     * @param factory The entity factory instance.
     * @return The new entity instance.
     * @throws Z if the entity could not be read
     */
    public ElneroEntity read(Node node, EntityFactory factory) throws Z {
        String type = IOHelper.getRequiredAttribute(node, "type"); // NOI18N
        try {
            // The factory result is cast to ElneroEntity. A TypeInstantiationException from it is
            // rethrown below as Z carrying the type name.
            ElneroEntity entity = (ElneroEntity) factory.createInstance(type, false);

            Map<Integer, Attachment> imageMap = null;
            // The attachment list is read first so that imageMap exists when the Properties
            // section resolves its "ElneroEntityList#n" image reference.
            Element elem = IOHelper.findElement(node, "ElneroEntityList"); // NOI18N
            if (elem != null) {
                imageMap = attachEntities(entity, elem, factory);
            }

            // AttachmentProperties and Properties2 get a null map, so an image reference of the
            // ElneroEntityList# form in those sections is ignored.
            elem = IOHelper.findElement(node, "AttachmentProperties"); // NOI18N
            if (elem != null) {
                attachProperties(entity, elem, null);
            }

            // Properties2 holds the date, time span and internal file values that write splits
            // off. It is read before Properties, so those values are already in place when
            // isDependentSet checks linked properties there.
            elem = IOHelper.findElement(node, "Properties2"); // NOI18N
            if (elem != null) {
                attachProperties(entity, elem, null);
            }

            elem = IOHelper.findElement(node, "Properties"); // NOI18N
            if (elem != null) {
                attachProperties(entity, elem, imageMap);
            }

            elem = IOHelper.findElement(node, "DisplayInformation"); // NOI18N
            if (elem != null) {
                attachDisplayInformation(entity, elem);
            }

            elem = IOHelper.findElement(node, "Weight"); // NOI18N
            if (elem != null) {
                attachWeight(entity, elem);
            } else {
                // An absent Weight element means zero, which matches writeWeight omitting the
                // element for weight 0. A Weight element whose text does not parse leaves the
                // weight as the factory created it.
                entity.setWeight(0);
            }

            elem = IOHelper.findElement(node, "Notes"); // NOI18N
            if (elem != null) {
                attachNotes(entity, elem);
            }

            elem = IOHelper.findElement(node, "Bookmarks"); // NOI18N
            if (elem != null) {
                attachBookmarks(entity, elem);
            }
            
            return entity;
        } catch (TypeInstantiationException ex) {
            throw new Z("Could not instantiate entity of type " + type, ex); // NOI18N
        }
    }

    /**
     * Reads nested ElneroEntity children into one Attachments value stored under
     * "attachments_internal". That property is set even when no child has a file. Returns each
     * child's position mapped to its attachment.
     */
    private Map<Integer, Attachment> attachEntities(ElneroEntity entity, Element container, EntityFactory factory) throws Z {
        Map<Integer, Attachment> imageMap = new HashMap<Integer, Attachment>();
        Attachments attachments = new Attachments();
        NodeList nodes = container.getChildNodes();
        // index counts every ElneroEntity child, including ones without a file, so it stays
        // aligned with the positions written by writeContainedEntities. For example, children 0
        // and 2 with files give keys 0 and 2, and child 1 has no key.
        int index = 0;
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                if ("ElneroEntity".equals(node.getLocalName())) { // NOI18N
                    // Each nested element is read with this class's full read method. Its source
                    // and file values therefore come from its own Properties and Properties2
                    // sections.
                    ElneroEntity attEntity = read(node, factory);
                    PropertyDescriptorCollection props = attEntity.getProperties();
                    PropertyDescriptor sourceDescriptor = props.get("source"); // NOI18N
                    FastURL source = (FastURL) attEntity.getValue(sourceDescriptor);
                    PropertyDescriptor fdesc = props.get("file"); // NOI18N
                    InternalFile ifile = (InternalFile) attEntity.getValue(fdesc);
                    // Children without an InternalFile value add no attachment and no map key. The
                    // source is passed to Attachment as read and may be null.
                    if (ifile != null) {
                        Attachment attachment = new Attachment(ifile.fileStoreIndex, source);
                        attachments.add(attachment);
                        imageMap.put(index, attachment);
                    }
                    index++;
                }
            }
        }
        // A new descriptor is built here instead of being looked up by name. setAsEntityImage
        // later finds this value by its Attachments type, not by its name.
        PropertyDescriptor descriptor = new PropertyDescriptor(Attachments.class, "attachments_internal", "Attachments");
        entity.setValue(descriptor, attachments);

        return imageMap;
    }

    private void attachWeight(ElneroEntity entity, Element elem) {
        try {
            // Integer.valueOf rejects non-numeric or out-of-range text, such as "12a" or
            // "99999999999", and also text padded with whitespace such as a newline. In those
            // cases the weight stays unchanged.
            entity.setWeight(Integer.valueOf(elem.getTextContent()));
        } catch (NumberFormatException ex) {
            //ignore
        }
    }

    private void attachDisplayInformation(ElneroEntity entity, Element container) {
        NodeList nodes = container.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                if ("DisplayElement".equals(node.getLocalName())) { // NOI18N
                    // Only DisplayElement children that have CDATA content are added, and a
                    // missing name attribute becomes the empty string. The collection is fetched,
                    // extended and set back once per element.
                    String value = IOHelper.findCData(node);
                    if (value != null) {
                        DisplayInformationCollection diCollection = entity.getDisplayInformation();
                        String name = IOHelper.getOptionalAttribute(node, "name", "");
                        diCollection.add(name, value);
                        entity.setDisplayInformation(diCollection);
                    }
                }
            }
        }
    }

    private void attachProperties(ElneroEntity entity, Node container, Map<Integer, Attachment> imageMap) throws Z {
        NodeList nodes = container.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                if ("Property".equals(node.getLocalName())) { // NOI18N
                    String name = IOHelper.getRequiredAttribute(node, "name"); // NOI18N
                    // A name the entity does not have gets a descriptor built from the element's
                    // attributes. If its type is not registered, nothing is added, and the value
                    // is applied only if a descriptor is found below.
                    if (!entity.getProperties().contains(name)) {
                        attachProperty(entity, node);
                    }

                    String value = IOHelper.getValue(node);

                    PropertyDescriptor descriptor = entity.getProperties().get(name);
                    // A display property is skipped when any property it is linked to already
                    // holds a non-default value. The linked values read so far therefore take
                    // precedence over the stored display value.
                    if (descriptor != null && !isDependentSet(descriptor, entity)) {
                        try {
                            // Any conversion exception is logged. The property then gets its
                            // registered type's default, or keeps its current value when the type
                            // is not registered.
                            Object typeValue = Converter.convertFrom(value, descriptor.getType());
                            entity.setValue(descriptor, typeValue);
                        } catch (Exception ex) {
                            Exceptions.printStackTrace(ex);
                            TypeRegistry tr = TypeRegistry.getDefault();
                            TypeDescriptor typeDescriptor = tr.getType(descriptor.getType());
                            if (typeDescriptor != null) {
                                entity.setValue(descriptor, typeDescriptor.getDefaultValue());
                            }
                        }
                    }
                }
            }
        }

        // value and displayValue are looked up by name with no null check, so an unknown name
        // passes null to the setter.
        String propertyName = IOHelper.getStringAttribute(container, "value"); // NOI18N
        if (propertyName != null) {
            entity.setValueProperty(entity.getProperties().get(propertyName));
        }
        propertyName = IOHelper.getStringAttribute(container, "displayValue"); // NOI18N
        if (propertyName != null) {
            entity.setDisplayValueProperty(entity.getProperties().get(propertyName));
        }

        PropertyDescriptor imageProperty = null;
        propertyName = IOHelper.getStringAttribute(container, "image"); // NOI18N
        if (propertyName != null) {
            // For example, image="ElneroEntityList#2" selects the attachment read from the third
            // nested entity. A non-numeric suffix, or a position whose entity had no file, is
            // ignored.
            String prefix = "ElneroEntityList#"; // NOI18N
            if (propertyName.startsWith(prefix)) {
                if (imageMap != null) {
                    try {
                        int index = Integer.parseInt(propertyName.substring(prefix.length()));
                        setAsEntityImage(imageMap.get(index), entity);
                    } catch (NumberFormatException ex) {
                    }
                }
            } else {
                // Any other image value is taken as a property name and looked up the same way.
                entity.setImageProperty(entity.getProperties().get(propertyName));
            }
        }
    }

    /**
     * Marks the attachment as primary image in the first Attachments-typed property, in collection
     * order, that contains it, and makes that property the image property. A null attachment,
     * which comes from a position missing in imageMap, changes nothing.
     */
    private void setAsEntityImage(Attachment imgAttachment, ElneroEntity entity) {
        if (imgAttachment != null) {
            for (PropertyDescriptor property : entity.getProperties()) {
                if (Attachments.class.equals(property.getType())) {
                    Attachments attachments = (Attachments) entity.getValue(property);
                    if (attachments.contains(imgAttachment)) {
                        attachments.setPrimaryImage(imgAttachment);
                        entity.setImageProperty(property);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns true only for a DisplayDescriptor with at least one linked property whose current
     * value is non-null and differs from its type's default. Linked properties are looked up on
     * the entity by name. For example, with links a holding null and b holding a non-default
     * value, the result is true and the display value is not read.
     */
    private boolean isDependentSet(PropertyDescriptor descriptor, ElneroEntity entity) {
        if (descriptor instanceof DisplayDescriptor) {
            DisplayDescriptor display = (DisplayDescriptor) descriptor;
            for (PropertyDescriptor linked : display.getLinkedProperties()) {
                PropertyDescriptor linkedDesc = entity.getProperties().get(linked.getName());
                Object linkedValue = entity.getValue(linkedDesc);
                if (linkedValue != null) {
                    TypeRegistry tr = TypeRegistry.getDefault();
                    TypeDescriptor linkedTypeDesc = tr.getType(linkedDesc.getType());
                    if(!linkedValue.equals(linkedTypeDesc.getDefaultValue())){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds a descriptor from the name, type and displayName attributes and adds it to the
     * entity. When absent, the flags default to hidden false, nullable true and readonly false. An
     * unregistered type name is only printed, which leaves the entity without that property and
     * lets the read continue.
     */
    private void attachProperty(ElneroEntity entity, Node node) throws Z {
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

            entity.getProperties().add(propertyDescriptor);
        } else {
            System.out.println("Unknown type in loaded graph: " + type); // NOI18N
        }
    }

    private void attachNotes(ElneroEntity entity, Element elem) {
        // The notes come from the CDATA. Showing is enabled only by the exact text true, and a
        // missing show attribute counts as false; this matches writeNotes, which writes the
        // attribute only when it is true.
        entity.setNotes(IOHelper.findCData(elem));
        String value = IOHelper.getOptionalAttribute(elem, "show", "false"); // NOI18N
        entity.setShowNotes("true".equals(value)); // NOI18N
    }

    private void attachBookmarks(ElneroEntity entity, Element elem) {
        try {
            // Parsing works as in attachWeight: text that Integer.valueOf rejects leaves the
            // bookmark unchanged.
            entity.setBookmark(Integer.valueOf(elem.getTextContent()));
        } catch (NumberFormatException ex) {
            //ignore
        }
    }

    /**
     * Writes the entity to the xml writer.
     * 
     * @param writer The writer.
     * @param entity The entity to write.
     */
    public void write(H writer, ElneroEntity entity) {
        // Attachments are translated first because writeProperties needs the image position and
        // writeContainedEntities needs the file entities. Both come from one pass, so the position
        // matches the written order.
        AttachmentEntities attachments = translateAttachments(entity);

        writer.writeStartElement("mtg", "ElneroEntity", "http://elnero.dalnono.com/xml/mtgx"); // NOI18N
        writer.writeAttribute("type", entity.getTypeName()); // NOI18N

        writeProperties(writer, entity, attachments.imgIndex);
        writeProperties2(writer, entity);
        writeDisplayInformation(writer, entity.getDisplayInformation());
        writeWeight(writer, entity.getWeight());
        writeNotes(writer, entity.getNotes(), entity.isShowNotes());
        writeBookmarks(writer, entity.getBookmark());
        // Contained entities are written last, each through this same method, in list order. Their
        // positions thus match the imgIndex in the image attribute and the keys attachEntities
        // builds on read.
        writeContainedEntities(writer, entity, attachments.entities);

        writer.writeEndElement();
    }

    private void writeWeight(H writer, int weight) {
        // Zero is omitted, and read restores 0 when the element is missing.
        if (weight != 0) {
            writer.writeStartElement("mtg", "Weight", "http://elnero.dalnono.com/xml/mtgx");
            writer.writeText(String.valueOf(weight));
            writer.writeEndElement();
        }
    }

    private void writeDisplayInformation(H writer, DisplayInformationCollection diCollection) {
        // A null or empty collection writes nothing. Each entry becomes a DisplayElement with a
        // name attribute and a CDATA value, the form attachDisplayInformation reads.
        if (diCollection != null && !diCollection.isEmpty()) {
            writer.writeStartElement("mtg", "DisplayInformation", "http://elnero.dalnono.com/xml/mtgx");
            for (DisplayInformation information : diCollection) {
                writer.writeStartElement("mtg", "DisplayElement", "http://elnero.dalnono.com/xml/mtgx");
                writer.writeAttribute("name", information.getName());
                writer.writeCData(information.getValue());
                writer.writeEndElement();
            }
            writer.writeEndElement();
        }
    }

    private void writeProperties(H writer, ElneroEntity entity, Integer imgIndex) {
        // The Properties element is written even when no property qualifies, because it also
        // carries the value, displayValue and image attributes.
        writer.writeStartElement("mtg", "Properties", "http://elnero.dalnono.com/xml/mtgx"); // NOI18N

        writePropertyName(writer, "value", entity.getValueProperty()); // NOI18N
        writePropertyName(writer, "displayValue", entity.getDisplayValueProperty()); // NOI18N

        // When an image attachment was found, the attribute holds a position reference instead of
        // a property name; for example, imgIndex 4 gives ElneroEntityList#4. With a null imgIndex
        // and no image property, no image attribute is written.
        if (imgIndex == null) {
            writePropertyName(writer, "image", entity.getImageProperty()); // NOI18N
        } else {
            writer.writeAttribute("image", "ElneroEntityList#" + imgIndex);
        }

        PropertyDescriptorCollection descriptors = entity.getProperties();
        for (PropertyDescriptor descriptor : descriptors) {
            // DateTime, TimeSpan and InternalFile properties go to Properties2 instead, and
            // Attachments properties are carried only by the contained entity list.
            if (!isProperties2Property(descriptor) && !Attachments.class.equals(descriptor.getType())) {
                IOHelper.writeProperty(writer, entity, descriptor);
            }
        }

        writer.writeEndElement();
    }

    private boolean isProperties2Property(PropertyDescriptor descriptor) {
        return DateTime.class.equals(descriptor.getType()) || TimeSpan.class.equals(descriptor.getType()) || InternalFile.class.equals(descriptor.getType());
    }

    private void writeProperties2(H writer, ElneroEntity entity) {
        List<PropertyDescriptor> properties2 = new ArrayList<PropertyDescriptor>();
        for (PropertyDescriptor descriptor : entity.getProperties()) {
            if (isProperties2Property(descriptor) && !Attachments.class.equals(descriptor.getType())) {
                properties2.add(descriptor);
            }
        }
        // Properties2 is omitted when no property qualifies, and read skips the section when it is
        // absent.
        if (!properties2.isEmpty()) {
            writer.writeStartElement("mtg", "Properties2", "http://elnero.dalnono.com/xml/mtgx"); // NOI18N
            for (PropertyDescriptor descriptor : properties2) {
                IOHelper.writeProperty(writer, entity, descriptor);
            }
            writer.writeEndElement();
        }
    }

    private void writePropertyName(H writer, String attName, PropertyDescriptor prop) {
        if (prop != null) {
            writer.writeAttribute(attName, prop.getName());
        }
    }

    private void writeNotes(H writer, String notes, boolean show) {
        // Null or empty notes write nothing, so the show flag is not written either. The show
        // attribute is written only when it is true.
        if (notes != null && !notes.isEmpty()) {
            writer.writeStartElement("mtg", "Notes", "http://elnero.dalnono.com/xml/mtgx"); // NOI18N
            if (show) {
                writer.writeAttribute("show", show);
            }
            writer.writeCData(notes);
            writer.writeEndElement();
        }
    }

    private void writeBookmarks(H writer, Integer bookmark) {
        // A null bookmark writes nothing, and read then leaves the bookmark as the factory created
        // it.
        if (bookmark != null) {
            writer.writeStartElement("mtg", "Bookmarks", "http://elnero.dalnono.com/xml/mtgx"); // NOI18N
            writer.writeText(bookmark.toString());
            writer.writeEndElement();
        }
    }

    private void writeContainedEntities(H writer, ElneroEntity entity, List<ElneroEntity> list) {
        // The list cannot be null here because translateAttachments always creates it. An empty
        // list writes no ElneroEntityList element.
        if (!list.isEmpty()) {
            writer.writeStartElement("mtg", "ElneroEntityList", "http://elnero.dalnono.com/xml/mtgx"); // NOI18N
            for (ElneroEntity e : list) {
                write(writer, e);
            }
            writer.writeEndElement();
        }
    }

    /**
     * Flattens every Attachments property, in property order, into one list. Each attachment
     * becomes a elnero.File entity with "source" and "file" properties, the names attachEntities
     * reads back. imgIndex is the list position of the primary image of the entity's image
     * property. For example, 3 attachments in property A and then 2 in image property B, with B's
     * primary second, give imgIndex 4.
     */
    private AttachmentEntities translateAttachments(ElneroEntity entity) {
        PropertyDescriptor imgProp = entity.getImageProperty();
        Attachment imgAttachment = null;
        List<Attachment> attachments = new ArrayList<Attachment>();
        for (PropertyDescriptor property : entity.getProperties()) {
            if (Attachments.class.equals(property.getType())) {
                Attachments atts = (Attachments) entity.getValue(property);
                if (atts != null) {
                    for (Object a : atts) {
                        Attachment at = (Attachment) a;
                        attachments.add(at);
                    }
                }
                // The primary image is taken only from the property equal to the image property. A
                // null Attachments value contributes neither attachments nor an image.
                if (atts != null && imgProp != null && imgProp.equals(property)) {
                    imgAttachment = atts.getPrimaryImage();
                }
            }
        }

        AttachmentEntities entities = new AttachmentEntities();
        entities.entities = new ArrayList<ElneroEntity>();
        int index = 0;
        for (Attachment attachment : attachments) {
            ElneroEntity attachEntity = new GenericEntity("elnero.File");
            PropertyDescriptor sourceDescriptor = new PropertyDescriptor(FastURL.class, "source", "Source");
            attachEntity.setValue(sourceDescriptor, attachment.getSource());
            PropertyDescriptor fileDescriptor = new PropertyDescriptor(InternalFile.class, "file", "File");
            attachEntity.setValue(fileDescriptor, new InternalFile(attachment.getId()));
            // The file property becomes the image property of each file entity, so that entity's
            // own Properties element names file as its image.
            attachEntity.setImageProperty(fileDescriptor);
            entities.entities.add(attachEntity);
            // Every position is compared without stopping, so if the image attachment appears more
            // than once the last position wins; for example, equal attachments at 1 and 3 give
            // imgIndex 3. imgIndex stays null when there is no image property or no primary image.
            if (attachment.equals(imgAttachment)) {
                entities.imgIndex = index;
            }
            index++;
        }
        return entities;
    }

    /**
     * translateAttachments always sets entities. imgIndex stays null when no position matched the
     * primary image.
     */
    private static class AttachmentEntities {

        public List<ElneroEntity> entities;
        public Integer imgIndex;
    }
}
