/*
 * Writes one entity to StAX as an mtg:ElneroEntity element in the mtgx namespace. Its sections
 * come in a fixed order: Properties, Properties2, DisplayInformation, Weight, Notes, Bookmarks,
 * then a nested ElneroEntityList. Before anything is written, translateAttachments turns the
 * values of every Attachments-typed property into elnero.File entities and records which one holds
 * the primary image, so writeProperties can point the image attribute at it. Those entities are
 * then written by calling write again inside the owner's element. Sections with nothing to say are
 * left out, and writeOverlays is a separate package-level entry point that write does not call.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.OverlayDescriptor;
import com.dalnono.elnero.core.OverlayDescriptorSet;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.typing.types.InternalFile;
import com.dalnono.elnero.typing.types.TimeSpan;
import com.dalnono.elnero.ui.graph.view2d.PinUtils;
import com.dalnono.elnero.util.FastURL;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Has only static methods; the one piece of shared state is the logger, used when the pin check
 * fails.
 */
public class ElneroEntityIOStax {
    private static final Logger LOG;
    
    /**
     * Writes one entity as an mtg:ElneroEntity element; attachments are turned into nested
     * elnero.File entities first, because the image attribute in Properties needs to know their
     * index before anything is written.
     */
    public static void write(XMLStreamWriter writer, ElneroEntity entity, GraphID graphID) throws XMLStreamException {
        //imgIndex refers to the index in the entities list which is the image index. 
        final ElneroEntityIOStax.AttachmentEntities attEntities = translateAttachments(entity);
        
        writer.writeStartElement("mtg", "ElneroEntity", "http://elnero.dalnono.com/xml/mtgx");
        // The id comes from getID().toString(); for attachment entities this is the fresh id made
        // in translateAttachments.
        writer.writeAttribute("id", entity.getID().toString());
        writer.writeAttribute("type", entity.getTypeName());

        //write properties        
        writeProperties(writer, entity, attEntities.imgIndex, graphID);
        
        //write properties2
        writeProperties2(writer, entity);
        
        //write displayinformation
        writeDisplayInformation(writer, entity.getDisplayInformation());
        
        //write weight
        writeWeight(writer, entity.getWeight());
        
        //write notes
        writeNotes(writer, entity.getNotes(), entity.isShowNotes());
        
        //write bookmark
        writeBookmarks(writer, entity.getBookmark());

        //write attachment entities
        writeContainedEntities(writer, entity, attEntities.entities, graphID);  
        // This closes ElneroEntity only after the nested ElneroEntityList, so attachment
        // entities end up inside their owner.
        writer.writeEndElement();
    }
    
    private static void writeWeight(XMLStreamWriter writer, int weight) throws XMLStreamException {
        // A weight of 0 writes nothing; any other value, negative included, is written as decimal
        // text, so -3 becomes "-3".
        if (weight != 0) {
            writer.writeStartElement("mtg", "Weight", "http://elnero.dalnono.com/xml/mtgx");
            writer.writeCharacters(String.valueOf(weight));
            writer.writeEndElement();
        }
    }
    
    private static void writeDisplayInformation(XMLStreamWriter writer, DisplayInformationCollection display) throws XMLStreamException {
        // Null and empty collections both produce no element; otherwise each entry becomes a
        // DisplayElement with its name as an attribute and its value as CDATA, in iteration order.
        if (display != null && !display.isEmpty()) {
            writer.writeStartElement("mtg", "DisplayInformation", "http://elnero.dalnono.com/xml/mtgx");
            
            for (DisplayInformation di : display) {
                writer.writeStartElement("mtg", "DisplayElement", "http://elnero.dalnono.com/xml/mtgx");
                writer.writeAttribute("name", di.getName());
                writer.writeCData(di.getValue());
                writer.writeEndElement();
            }
            writer.writeEndElement();
        }
    }
    
    private static void writeProperties(XMLStreamWriter writer, ElneroEntity entity, Integer imgIndex, GraphID graphID) throws XMLStreamException {        
        writer.writeStartElement("mtg", "Properties", "http://elnero.dalnono.com/xml/mtgx");
        // The value attribute holds the name of the entity's value property, not its value, and is
        // left out when there is no value property.
        writePropertyName(writer, "value", entity.getValueProperty());
        
        Optional<String> dispExprOpt = entity.getDisplayValueExpression();
        if (dispExprOpt.isPresent()) {
            writer.writeAttribute("displayValue", dispExprOpt.get());
        }
        // A primary image among the attachments overrides the image expression. For example, if it
        // became the third attachment entity, the image is "ElneroEntityList#2", which points
        // into this entity's own ElneroEntityList by zero-based position.
        if(imgIndex == null) {
            Optional<String> imgExprOpt = entity.getNonBlankImageExpression();
            if (imgExprOpt.isPresent()) {
                writer.writeAttribute("image", imgExprOpt.get());
            }
        }
        else {
            writer.writeAttribute("image", "ElneroEntityList#" + imgIndex);
        }
        
        //Write pinned property if graphID and entity is pinned
        writePinnedProperty(writer, entity, graphID);

        // DateTime, TimeSpan and InternalFile properties go to Properties2 instead, and
        // Attachments properties are not written as properties at all because translateAttachments
        // already turned them into nested entities.
        for (PropertyDescriptor pd : entity.getProperties()) {
            if (isProperties2Property(pd) || Attachments.class.equals(pd.getType())) {
                continue;
            }
            IOHelper.writeProperty(writer, entity, pd);
        }
        writer.writeEndElement();
    }
    
    /**
     * Uses an exact class match on the descriptor type, so a subclass of one of these three types
     * would stay in Properties.
     */
    private static boolean isProperties2Property(PropertyDescriptor pd) {
        return DateTime.class.equals((pd.getType()))
                || TimeSpan.class.equals((pd.getType()))
                || InternalFile.class.equals((pd.getType()));
    }
    
    private static void writeProperties2(XMLStreamWriter writer, ElneroEntity entity) throws XMLStreamException {
        // Collects first and writes afterwards, so Properties2 is opened only when at least one
        // matching property exists; the order follows getProperties.
        List<PropertyDescriptor> pds = new ArrayList<>();
        for (PropertyDescriptor pd : entity.getProperties()) {
            if (!isProperties2Property(pd)) {
                continue;
            } else if (Attachments.class.equals(pd.getType())) {
                continue;
            }
            pds.add(pd);
        }
        if (!pds.isEmpty()) {
            writer.writeStartElement("mtg", "Properties2", "http://elnero.dalnono.com/xml/mtgx");
            for (PropertyDescriptor pd : pds)
            {
                IOHelper.writeProperty(writer, entity, pd);
            }
            writer.writeEndElement();
        }
    }
    
    private static void writePropertyName(XMLStreamWriter writer, String name, PropertyDescriptor property) throws XMLStreamException {
        if (property != null) {
            writer.writeAttribute(name, property.getName());
        }
    }
    
    private static void writePinnedProperty(XMLStreamWriter writer, ElneroEntity entity, GraphID graphID) throws XMLStreamException {
        // Any exception in here is logged as a warning and not rethrown, and write goes on with
        // the regular properties. That includes an XMLStreamException raised after the Property
        // element was opened. With a null graphID no pin lookup is made and nothing is written.
        try {
            if (graphID != null) {
                boolean isPinned = PinUtils.isPinned(graphID, entity.getID());

                if (isPinned) {
                    // This descriptor only supplies attribute values and is never added to the
                    // entity, so exporting the pin does not change the entity's property set.
                    PropertyDescriptor pd = new PropertyDescriptor(Boolean.TYPE, "pinned#", "Pinned");
                    writer.writeStartElement("mtg", "Property", "http://elnero.dalnono.com/xml/mtgx");
                    writer.writeAttribute("displayName", pd.getDisplayName());
                    writer.writeAttribute("hidden", Boolean.toString(pd.isHidden()));
                    writer.writeAttribute("name", pd.getName());
                    writer.writeAttribute("nullable", Boolean.toString(pd.isNullable()));
                    writer.writeAttribute("readonly", Boolean.toString(pd.isReadonly()));

                    TypeRegistry registry = TypeRegistry.getDefault();
                    TypeDescriptor td = registry.getType(pd.getType());

                    // Write type value
                    writer.writeAttribute("type", td.getTypeName());

                    // Write Value
                    writer.writeStartElement("mtg", "Value", "http://elnero.dalnono.com/xml/mtgx");
                    // The value is true converted by the registered boolean type descriptor; a
                    // null result is written as empty text.
                    String text = td.convert(true);
                    writer.writeCharacters(text != null ? text : "");
                    writer.writeEndElement();

                    writer.writeEndElement();
                }
            }
        } catch (Exception ex) {
            // Log the exception but don't fail the entire write operation
            LOG.log(Level.WARNING, "Failed to check pinned state for entity {0}: {1}",
                    new Object[]{entity.getID(), ex.getMessage()});
        }
    }

    private static void writeNotes(XMLStreamWriter writer, String notes, boolean showNotes) throws XMLStreamException {        
        // Null or empty notes write nothing, so the show flag is never exported without text.
        if (notes != null && !notes.isEmpty()) {
            writer.writeStartElement("mtg", "Notes", "http://elnero.dalnono.com/xml/mtgx");
            //The show attribute is only added if it is set to true.
            if (showNotes) {
                writer.writeAttribute("show", Boolean.toString(showNotes));
            }
            writer.writeCData(notes);
            writer.writeEndElement();
        }
    }

    private static void writeBookmarks(XMLStreamWriter writer, int bookmark) throws XMLStreamException {        
        // Negative values write nothing; 0 and above are written as decimal text, so -1 gives no
        // element and 2 gives "2".
        if (bookmark >= 0) {
            writer.writeStartElement("mtg", "Bookmarks","http://elnero.dalnono.com/xml/mtgx");
            writer.writeCharacters(Integer.toString(bookmark));
            writer.writeEndElement();
        }
    }
    
    private static void writeContainedEntities(XMLStreamWriter writer, ElneroEntity entity, List<ElneroEntity> entities, GraphID graphID) throws XMLStreamException {      
        // An entity without attachments gets no ElneroEntityList element.
        if (!entities.isEmpty()) {      
            writer.writeStartElement("mtg", "ElneroEntityList", "http://elnero.dalnono.com/xml/mtgx");
                
            for (ElneroEntity e : entities) {
                // Each attachment entity goes through the full write, pin check included.
                // translateAttachments gives it only a FastURL source and an InternalFile file,
                // neither of the Attachments type.
                write(writer, e, graphID);
            }
            writer.writeEndElement();
        }
    }
    
    /**
     * Collects attachments from every Attachments property in property order and makes one
     * elnero.File entity per attachment, with its source URL and an InternalFile whose id is the
     * attachment id.
     */
    private static ElneroEntityIOStax.AttachmentEntities translateAttachments(final ElneroEntity entity) {
        // The image expression is used as a property name. When it is blank, or the lookup returns
        // null, imgProperty is null and no primary image is picked.
        final PropertyDescriptor imgProperty = entity.getNonBlankImageExpression().map(imgExpr -> entity.getProperties().get(imgExpr)).orElse(null);
        
        Attachment imgAtt = null;
        final List<Attachment> attachments = new ArrayList<>();
        // Attachments from all Attachments properties are merged into one list in property order,
        // so indexes run across properties. With two attachments in the first such property and
        // one in the second, the second property's attachment gets index 2.
        for(PropertyDescriptor attPd : entity.getProperties()) {
            if(Attachments.class.equals(attPd.getType())) {
                final Attachments atts = (Attachments)entity.getValue(attPd);
                // A null Attachments value adds nothing and cannot supply a primary image.
                if(atts != null) {
                    for(Attachment att : atts) {
                        attachments.add(att);
                    }
                    // Only the property named by the image expression can supply a primary image;
                    // a primary image in any other Attachments property is ignored.
                    if(imgProperty != null && imgProperty.equals(attPd)) {
                        imgAtt = atts.getPrimaryImage();
                    }
                }
                
            }
        }
        
        final ElneroEntityIOStax.AttachmentEntities attEntities = new ElneroEntityIOStax.AttachmentEntities();
        attEntities.entities = new ArrayList<>();
        int entityNum = 0;
        for(Attachment att : attachments) {
            // A new EntityID is created on every call, so writing the same entity twice gives its
            // attachment entities different ids each time.
            final ElneroEntity attEntity = new GenericEntity(EntityID.create(), "elnero.File");
            
            final PropertyDescriptor sourcePd = new PropertyDescriptor(FastURL.class, "source", "Source");
            attEntity.setValue(sourcePd, att.getSource());            
            final PropertyDescriptor filePd = new PropertyDescriptor(InternalFile.class, "file", "File");
            // The InternalFile carries only the attachment id. Because it is InternalFile-typed,
            // this value lands in the nested entity's Properties2.
            attEntity.setValue(filePd, new InternalFile(att.getId()));
            // Sets the nested entity's image expression to its own file property name.
            attEntity.setImageExpression(filePd.getName());
            
            attEntities.entities.add(attEntity);
            
            // When imgAtt is null this comparison is false under the equals contract, so imgIndex
            // stays null. If equal attachments occur more than once, the last match's index wins.
            if(att.equals(imgAtt)) {
                attEntities.imgIndex = entityNum;
            }
            // Counts every attachment, so entityNum always equals the entity's position in the
            // entities list.
            entityNum++;
        }
        
        return attEntities;
    }
    
    /**
     * Holds translateAttachments' result: the entities in output order, and imgIndex, the
     * zero-based position of the primary image among them, or null when there is none.
     */
    private static class AttachmentEntities {
        public List<ElneroEntity> entities;
        public Integer imgIndex;
    }
    
    static void writeOverlays(XMLStreamWriter writer, ElneroEntity entity) throws XMLStreamException {
        OverlayDescriptorSet overlays = entity.getOverlaySet();
        // No overlays means no Overlays element at all, not an empty one.
        if(overlays == null || overlays.isEmpty()) {
            return;
        }
        
        writer.writeStartElement("mtg", "Overlays", "http://elnero.dalnono.com/xml/mtgx");
        for(OverlayDescriptor overlay : overlays) {
            writer.writeStartElement("mtg", "Overlay", "http://elnero.dalnono.com/xml/mtgx");
            writer.writeAttribute("propertyName", overlay.getPropertyName());
            // Position and type are written from their code and type fields rather than from
            // toString.
            writer.writeAttribute("position", overlay.getPosition().code);
            writer.writeAttribute("type", overlay.getType().type);
            writer.writeEndElement();
        }
        writer.writeEndElement();
    }
    static {
        // Logger named after this class; only writePinnedProperty logs.
        LOG = Logger.getLogger(ElneroEntityIOStax.class.getName());
    }
}
