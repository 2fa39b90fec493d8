/*
 * Converts an ElneroEntity to and from mtgx XML. read builds the entity from a DOM node. It reads
 * the nested ElneroEntityList first, turning each nested file entity into an Attachment and noting
 * its position, then applies the property blocks, display information, weight, notes and
 * bookmarks. write works the other way. It first flattens every Attachments property into
 * generated "elnero.File" entities, so the image attribute of Properties can name one by index,
 * then emits the sections and recurses for the nested entities. IOHelper supplies the DOM lookups
 * and the per-property output for both directions.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.EntityID;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import dalrarel.A.H.B.A.H;
import dalrarel.A.H.B.B.Z;

/**
 * Reads and writes ElneroEntity XML. Attachments are written as nested file entities and rebuilt
 * into an Attachments property on read.
 */
public class ElneroEntityIO {

    /**
     * Used only when setAsEntityImage meets an Attachments property whose value is null.
     */
    private static final Logger LOG = Logger.getLogger(ElneroEntityIO.class.getName());

    /**
     * Namespace passed for every element this class writes; read ignores namespaces and matches on
     * local names only.
     */
    private static final String NS = "http://elnero.dalnono.com/xml/mtgx";

    /**
     * Called recursively for nested entities through attachEntities. A missing type attribute
     * makes getRequiredAttribute throw before any entity exists, and a TypeInstantiationException
     * from the factory is rethrown as Z with the type in its message.
     */
    public ElneroEntity read(Node node, EntityFactory factory) throws Z {
        final String type = IOHelper.getRequiredAttribute(node, "type");
        final String id = IOHelper.getOptionalAttribute(node, "id", null);

        try {
            // With an id the entity is created with it; without one the factory overload without
            // an id is used.
            EntityID guid = id != null ? EntityID.parse(id) : null;
            ElneroEntity entity = guid != null
                    ? factory.createInstance(type, false, guid, false)
                    : factory.createInstance(type, false, false);
            // Stays null unless an ElneroEntityList is present, and then Properties cannot resolve
            // an ElneroEntityList#n image reference.
            Map<Integer, Attachment> attIndexes = null;

            {   //extract ElneroEntityList
                // Must run before the Properties block, because the image attribute there refers
                // to attachments by index and attIndexes is filled only here.
                Element entities = IOHelper.findElement(node, "ElneroEntityList");
                if (entities != null) {
                    attIndexes = attachEntities(entity, entities, factory);
                }
            }
            {   //extract AttachmentProperties
                // AttachmentProperties and Properties2 get null indexes, so an ElneroEntityList#n
                // image given on them is dropped.
                Element attachmentProperties = IOHelper.findElement(node, "AttachmentProperties");
                if (attachmentProperties != null) {
                    attachProperties(entity, attachmentProperties, null);
                }
            }
            {   //extract Properties2
                Element properties2 = IOHelper.findElement(node, "Properties2");
                if (properties2 != null) {
                    attachProperties(entity, properties2, null);
                }
            }
            {   // extract Properties
                // Each attachProperties call resets the display value expression, even to null, so
                // Properties being read last among the three blocks means its displayValue is the
                // one kept.
                Element properties = IOHelper.findElement(node, "Properties");
                if (properties != null) {
                    attachProperties(entity, properties, attIndexes);
                }
            }
            {   //extract DisplayInformation
                Element displayInfo = IOHelper.findElement(node, "DisplayInformation");
                if (displayInfo != null) {
                    attachDisplayInformation(entity, displayInfo);
                }
            }
            {   // Weight
                Element weight = IOHelper.findElement(node, "Weight");
                if (weight != null) {
                    attachWeight(entity, weight);
                }else{
                    // write omits Weight when it is 0, so a missing element explicitly restores 0.
                    entity.setWeight(0);
                }
            }
            {   // Notes
                Element notes = IOHelper.findElement(node, "Notes");
                if (notes != null) {
                    attachNotes(entity, notes);
                }
            }
            {   // Bookmarks
                Element bookmarks = IOHelper.findElement(node, "Bookmarks");
                if (bookmarks != null) {
                    attachBookmarks(entity, bookmarks);
                }
            }
            return entity;
        } catch (TypeInstantiationException ex) {
            throw new Z("Could not instantiate entity of type " + type, ex);
        } finally {
            // Runs after the return value is computed and also on failure; setting text content to
            // null removes the node's children. For a nested entity only its own children go, so
            // the loop in attachEntities still walks the outer list normally.
            node.setTextContent(null);
        }
    }

    /**
     * Nested entities are read recursively. Each child's index is its position among ElneroEntity
     * children, counting children that yield no attachment. For example, if the second child has
     * no file, the third child still maps to index 2.
     */
    private Map<Integer, Attachment> attachEntities(ElneroEntity entity, Element entities, EntityFactory factory) throws Z {
        Map<Integer, Attachment> indexes = new HashMap<Integer, Attachment>();

        Attachments atts = new Attachments();
        // Advanced for every ElneroEntity child, with or without a file, so positions match the
        // writer's list; text nodes and other elements don't advance it.
        int attNum = 0;
        NodeList children = entities.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if ("ElneroEntity".equals(child.getLocalName())) {
                    ElneroEntity attEntity = read(child, factory);
                    Attachment att = attachmentFromEntity(attEntity);
                    if (att != null) {
                        atts.add(att);
                        indexes.put(attNum, att);
                    }
                    attNum++;
                }
            }
        }
        // setValue is called even when no attachment was found, in which case the Attachments
        // value is empty.
        PropertyDescriptor attsPd = new PropertyDescriptor(Attachments.class, "attachments_internal", "Attachments");
        entity.setValue(attsPd, atts);

        return indexes;
    }

    /**
     * Mirrors translateAttachments: the writer stores the attachment id in the file property and
     * the source URL in source, and these come back as fileStoreIndex and source. Returns null
     * when the entity has no file value, and the caller still counts that position.
     */
    static Attachment attachmentFromEntity(ElneroEntity attEntity) {
        Attachment att = null;
        final PropertyDescriptorCollection pds = attEntity.getProperties();
        final PropertyDescriptor sourcePd = pds.get("source");
        final FastURL source = (FastURL) attEntity.getValue(sourcePd);
        final PropertyDescriptor filePd = pds.get("file");
        final InternalFile file = (InternalFile) attEntity.getValue(filePd);
        if (file != null) {
            att = new Attachment(file.fileStoreIndex, source);
        }
        return att;
    }

    private void attachWeight(ElneroEntity entity, Element weight) {
        try {
            // Surrounding whitespace in the element text, such as " 5 ", makes Integer.valueOf
            // throw, so such a weight is ignored.
            entity.setWeight(Integer.valueOf(weight.getTextContent()));
        } catch (NumberFormatException nfe) {
            // keep the default weight, don't fail
        }
    }

    /**
     * Each DisplayElement child with a CDATA section adds one name/value pair, with a missing name
     * becoming the empty string; elements without CDATA are skipped. The collection is fetched and
     * stored back for every element, so pairs are added in document order.
     */
    private void attachDisplayInformation(ElneroEntity entity, Element displayInfo) {
        NodeList children = displayInfo.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if ("DisplayElement".equals(child.getLocalName())) {
                    String value = IOHelper.findCData(child);
                    if(value != null) {
                        DisplayInformationCollection displayInformation = entity.getOrCreateDisplayInformation();
                        displayInformation.add(IOHelper.getOptionalAttribute(child, "name", ""), value);
                        entity.setDisplayInformation(displayInformation);
                    }
                }
            }
        }
    }

    /**
     * Applies one block of Property children, then the block's own value, displayValue and image
     * attributes. attIndexes is non-null only for the Properties block.
     */
    private void attachProperties(ElneroEntity entity, Node properties, Map<Integer, Attachment> attIndexes) throws Z {
        {
            NodeList children = properties.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    if ("Property".equals(child.getLocalName())) {
                        final String name = IOHelper.getRequiredAttribute(child, "name");
                        // A descriptor built from the XML is added only when the entity doesn't
                        // already have the name; an existing property keeps its descriptor and
                        // only its value is read.
                        if (!entity.getProperties().contains(name)) {
                            attachProperty(entity, child);
                        }
                        // Null when the Property has no Value child.
                        final String valueString = IOHelper.getValue(child);
                        final PropertyDescriptor pd = entity.getProperties().get(name);
                        // pd is null when the property had an unknown type
                        if (pd != null && !isDependentSet(pd, entity)) {
                            // isDependentSet skips a display property whose linked properties
                            // already hold non-default values, so a value set earlier is not
                            // overwritten; this is why the order of the blocks in read matters.
                            try {
                                Object value = Converter.convertFrom(valueString, pd.getType());
                                entity.setValue(pd, value);
                            } catch (Exception ex) {
                                //fallback to default value for the type:
                                Exceptions.printStackTrace(ex);
                                // On a failed conversion the type's registered default is used; if
                                // the type isn't registered the property keeps its current value.
                                TypeDescriptor type = TypeRegistry.getDefault().getType(pd.getType());
                                if (type != null) {
                                    entity.setValue(pd, type.getDefaultValue());
                                }
                            }
                        }
                    }
                }
            }
        }
        {
            // Each of these is null when its attribute is missing; setSpecialProperties then skips
            // value and image but still sets the display value expression to null.
            String value = IOHelper.getStringAttribute(properties, "value");
            String displayValue = IOHelper.getStringAttribute(properties, "displayValue");
            String image = IOHelper.getStringAttribute(properties, "image");
            setSpecialProperties(entity, value, displayValue, image, attIndexes);
        }
    }

    /**
     * Always sets the display value expression, even to null. An "image" value of the form
     * "ElneroEntityList#n" picks attachment n. Any other image text is used as an image
     * expression.
     */
    static void setSpecialProperties(ElneroEntity entity, String value, String displayValue, String image, Map<Integer, Attachment> attIndexes) {
        if(value != null) {
            PropertyDescriptor pd = entity.getProperties().get(value);
            entity.setValueProperty(pd);
        }
        entity.setDisplayValueExpression(displayValue);

        if (image != null) {
            final String imgEntityText = "ElneroEntityList#";
            if (image.startsWith(imgEntityText)) {
                if (attIndexes != null) {
                    try {
                        // For "ElneroEntityList#2" the substring is "2" and looks up the third
                        // counted nested entity; an index with no attachment gives null, and
                        // setAsEntityImage then does nothing. A non-numeric suffix such as "#x" is
                        // caught below, and no image expression is set.
                        Integer imgEntity = Integer.parseInt(image.substring(imgEntityText.length()));
                        Attachment att = attIndexes.get(imgEntity);
                        setAsEntityImage(att, entity);
                    } catch (NumberFormatException nfe) {
                        // ignore
                    }
                }
            } else {
                entity.setImageExpression(image);
            }
        }
    }

    /**
     * Picks the first Attachments-typed property whose value contains att, makes att its primary
     * image and points the image expression at that property's name. A null att or no matching
     * property leaves the entity unchanged.
     */
    private static void setAsEntityImage(Attachment att, ElneroEntity entity) {
        if (att != null) {
            PropertyDescriptorCollection pds = entity.getProperties();
            for (PropertyDescriptor pd : pds) {
                if (Attachments.class.equals(pd.getType())) {
                    Attachments atts = (Attachments) entity.getValue(pd);
                    if (atts == null) {
                        //atts null means the pd can be ignored. as the pd has no attachments 
                        LOG.log(Level.WARNING, "type: {0}, name: {1}, display name: {2}, image: {3}",
                                new Object[]{pd.getType(), pd.getName(), pd.getDisplayName(), pd.getImage()});
                        continue;
                    }
                    if (atts.contains(att)) {
                        atts.setPrimaryImage(att);
                        entity.setImageExpression(pd.getName());
                        return;
                    }
                }
            }
        }
    }

    /**
     * True when pd is a DisplayDescriptor and at least one linked property already holds a
     * non-null value that differs from its type's default; other descriptors always give false.
     */
    static boolean isDependentSet(PropertyDescriptor pd, ElneroEntity entity) {
        if (pd instanceof DisplayDescriptor) {
            DisplayDescriptor dd = (DisplayDescriptor) pd;
            List<PropertyDescriptor> linkedProperties = dd.getLinkedProperties();
            for (PropertyDescriptor propertyDescriptor : linkedProperties) {
                // Looked up by name so the value is read through the entity's own descriptor, not
                // the one held by the display descriptor.
                propertyDescriptor = entity.getProperties().get(propertyDescriptor.getName());
                Object value = entity.getValue(propertyDescriptor);
                if (value != null && !value.equals(TypeRegistry.getDefault().getType(propertyDescriptor.getType()).getDefaultValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a descriptor from the Property's type, displayName and flags and adds it to the
     * entity. For an unregistered type the type is only printed, so no descriptor is added and the
     * caller finds none and skips the value.
     */
    private void attachProperty(ElneroEntity entity, Node property) throws Z {
        final String name = IOHelper.getRequiredAttribute(property, "name");
        final String type = IOHelper.getRequiredAttribute(property, "type");
        final TypeDescriptor td = TypeRegistry.getDefault().getType(type);
        if (td != null) {
            String displayName = IOHelper.getStringAttribute(property, "displayName");
            PropertyDescriptor pd = new PropertyDescriptor(td.getType(), name, displayName);
            // Flags missing from the XML default to visible, nullable and writable; only a
            // case-insensitive "true" sets a flag.
            pd.setHidden(IOHelper.getBooleanAttribute(property, "hidden", false));
            pd.setNullable(IOHelper.getBooleanAttribute(property, "nullable", true));
            pd.setReadonly(IOHelper.getBooleanAttribute(property, "readonly", false));
            entity.getProperties().add(pd);
        } else {
            System.out.println("Unknown type in loaded graph: " + type);
        }
    }

    private void attachNotes(ElneroEntity entity, Element notesElement) {
        final String notes = IOHelper.findCData(notesElement);
        if (notes != null) {
            entity.setNotes(notes);
        }
        // show defaults to false, which matches write emitting show only when it is true.
        String showAttrib = IOHelper.getOptionalAttribute(notesElement, "show", "false");
        entity.setShowNotes("true".equals(showAttrib));
    }

    private void attachBookmarks(ElneroEntity entity, Element bookmarks) {
        try {
            // write omits negative bookmarks, so when the element is absent the bookmark is left
            // as it is.
            entity.setBookmark(Integer.valueOf(bookmarks.getTextContent()));
        } catch (NumberFormatException nfe) {
            // keep the default bookmark, don't fail
        }
    }

    //WRITE:
    public void write(H writer, ElneroEntity entity) {
        // Computes the generated file entities and imgIndex before any output, because the image
        // attribute of Properties is written long before the entities.
        final AttachmentEntities attEntities = translateAttachments(entity);

        writer.A("mtg", "ElneroEntity", NS);
        writer.B("type", entity.getTypeName());
        // Written so read can restore the same id through EntityID.parse.
        writer.B("id", entity.getID().toString());

        // This order has to line up with read: Properties refers to the ElneroEntityList written
        // last, and the reader resolves that reference by index.
        writeProperties(writer, entity, attEntities.imgIndex);
        writeProperties2(writer, entity);
        writeDisplayInformation(writer, entity.getDisplayInformation());
        writeWeight(writer, entity.getWeight());
        writeNotes(writer, entity.getNotes(), entity.isShowNotes());
        writeBookmarks(writer, entity.getBookmark());
        writeContainedEntities(writer, entity, attEntities.entities);
        writer.C();
    }

    private void writeWeight(H writer, int weight) {
        // 0 is left out because read sets the weight to 0 when the element is missing.
        if (weight != 0) {
            writer.A("mtg", "Weight", NS);
            writer.A(String.valueOf(weight));
            writer.C();
        }
    }

    private void writeDisplayInformation(H writer, DisplayInformationCollection display) {
        // Nothing is written for a null or empty collection, and read then adds no display
        // information.
        if (display != null && !display.isEmpty()) {
            writer.A("mtg", "DisplayInformation", NS);
            for (DisplayInformation di : display) {
                writer.A("mtg", "DisplayElement", NS);
                writer.B("name", di.getName());
                writer.C(di.getValue());
                writer.C();
            }
            writer.C();
        }
    }

    /**
     * When imgIndex is set, an ElneroEntityList#n reference replaces the image expression, e.g.
     * imgIndex 1 gives "ElneroEntityList#1", which read resolves through attIndexes. Attachments
     * properties are never written as Property elements; they travel only as nested entities.
     * DateTime, TimeSpan and InternalFile properties are left to Properties2.
     */
    private void writeProperties(H writer, ElneroEntity entity, Integer imgIndex) {
        writer.A("mtg", "Properties", NS);
        writePropertyName(writer, "value", entity.getValueProperty());
        entity.getDisplayValueExpression().ifPresent(dispExpr -> writer.B("displayValue", dispExpr));
        if (imgIndex == null) {
            entity.getNonBlankImageExpression().ifPresent(imgExpr -> writer.B("image", imgExpr));
        } else {
            writer.B("image", "ElneroEntityList#" + imgIndex);
        }
        for (PropertyDescriptor pd : entity.getProperties()) {
            if (!isProperties2Property(pd)) {
                if (!Attachments.class.equals(pd.getType())) {
                    IOHelper.writeProperty(writer, entity, pd); //write the property normally
                }
            }
        }
        writer.C();
    }

    /**
     * Both property writers use this test, so each property that isn't an Attachments property is
     * written in exactly one of Properties and Properties2.
     */
    private boolean isProperties2Property(PropertyDescriptor pd) {
        return DateTime.class.equals(pd.getType())
                || TimeSpan.class.equals(pd.getType())
                || InternalFile.class.equals(pd.getType());
    }

    private void writeProperties2(H writer, ElneroEntity entity) {
        final List<PropertyDescriptor> pds = new ArrayList<PropertyDescriptor>();
        for (PropertyDescriptor pd : entity.getProperties()) {
            if (isProperties2Property(pd)) {
                if (!Attachments.class.equals(pd.getType())) {
                    pds.add(pd);
                }
            }
        }
        // The block is emitted only when there is at least one such property; read treats a
        // missing block as nothing to apply.
        if (!pds.isEmpty()) {
            writer.A("mtg", "Properties2", NS);
            for (PropertyDescriptor pd : pds) {
                IOHelper.writeProperty(writer, entity, pd); //write the property normally
            }
            writer.C();
        }
    }

    private void writePropertyName(H writer, String name, PropertyDescriptor property) {
        // A null value property writes no attribute, and read then doesn't touch the value
        // property.
        if (property != null) {
            writer.B(name, property.getName());
        }
    }

    private void writeNotes(H writer, String notes, boolean showNotes) {
        // Null or empty notes write nothing at all, so the show flag isn't written either.
        if (notes != null && !notes.isEmpty()) {
            writer.A("mtg", "Notes", NS);
            if (showNotes) {
                writer.A("show", showNotes);
            }
            writer.C(notes);
            writer.C();
        }
    }

    private void writeBookmarks(H writer, int bookmark) {
        // A negative bookmark counts as none and is not written.
        if (bookmark >= 0) {
            writer.A("mtg", "Bookmarks", NS);
            writer.A(Integer.toString(bookmark));
            writer.C();
        }
    }

    private void writeContainedEntities(H writer, ElneroEntity entity, List<ElneroEntity> entities) {
        // Each nested entity goes through write again, so it gets its own sections; nothing is
        // emitted when there are no attachments.
        if (!entities.isEmpty()) {
            writer.A("mtg", "ElneroEntityList", NS);
            for (ElneroEntity e : entities) {
                write(writer, e);
            }
            writer.C();
        }
    }

    /**
     * Flattens all Attachments properties, in property order, into "elnero.File" entities.
     * imgIndex is the position of the primary image of the property named by the image expression,
     * or stays null.
     */
    private AttachmentEntities translateAttachments(ElneroEntity entity) {
        final PropertyDescriptor imgProperty = entity.getNonBlankImageExpression()
                .map(imgExpr -> entity.getProperties().get(imgExpr))
                .orElse(null);
        Attachment imgAtt = null;

        final List<Attachment> attachments = new ArrayList<Attachment>();
        for (PropertyDescriptor attPd : entity.getProperties()) {
            if (Attachments.class.equals(attPd.getType())) {
                Attachments atts = (Attachments) entity.getValue(attPd);
                if (atts != null) {
                    for (Attachment att : atts) {
                        attachments.add(att);
                    }
                    // imgAtt comes only from the property named by the image expression; if its
                    // primary image is null, imgIndex stays null.
                    if (imgProperty != null && imgProperty.equals(attPd)) {
                        imgAtt = atts.getPrimaryImage();
                    }
                }
            }
        }

        AttachmentEntities attEntities = new AttachmentEntities();
        attEntities.entities = new ArrayList<ElneroEntity>();
        int entityNum = 0;
        for (Attachment att : attachments) {
            // Every generated entity gets a file value, so on read each one yields an attachment
            // and the counted positions match this list's positions.
            ElneroEntity attEntity = new GenericEntity(EntityID.create(), "elnero.File");
            PropertyDescriptor sourcePd = new PropertyDescriptor(FastURL.class, "source", "Source");
            attEntity.setValue(sourcePd, att.getSource());
            PropertyDescriptor filePd = new PropertyDescriptor(InternalFile.class, "file", "File");
            attEntity.setValue(filePd, new InternalFile(att.getId()));
            attEntity.setImageExpression(filePd.getName());
            attEntities.entities.add(attEntity);
            // Checked at every step, so if equal attachments appear more than once the last
            // position wins. Example: properties A = [a1, a2] and B = [b1] in that order, image
            // expression B with primary b1, give entities a1, a2, b1 and imgIndex 2.
            if (att.equals(imgAtt)) {
                attEntities.imgIndex = entityNum;
            }
            entityNum++;
        }

        return attEntities;
    }

    /**
     * Result of translateAttachments: entities is always set there, and imgIndex stays null when
     * no attachment is the image.
     */
    private static class AttachmentEntities {

        public List<ElneroEntity> entities;
        public Integer imgIndex;
    }
}
