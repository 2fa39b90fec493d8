/*
 * Serializes the graph with the GraphID given at construction into indented JSON of the same
 * Graph, Entity, Link and Property shape that NeoJsonReader parses. writeToString fetches the
 * entities from the store and converts each one, asks for the links joining those entities and
 * converts them, then writes the whole Graph with Jackson. Ordinary values become typed Property
 * entries translated by PartMapWriter, while entity fields such as bookmark, notes, weight, image,
 * display information and overlays, and the known link properties, become NeoSpecialProperty
 * entries. Attachment-typed properties are left out and replaced by attachment data from the map
 * passed in, looked up by entity or link ID.
 */
package com.dalnono.elnero.serializers.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.serializers.map.PartMapWriter;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class NeoJsonWriter {
    private final PartMapWriter partMapWriter = new PartMapWriter();
    private final GraphID graphId;
    private final String graphName;
    /**
     * Looked up with entity and link IDs; a missing key gives null, and addSpecialProperty then
     * adds no attachments entry.
     */
    private final Map<Guid, NeoJsonAttachments> attachments;
    
    public NeoJsonWriter(GraphID graphId, String graphName, Map<Guid, NeoJsonAttachments> attachments) {
        this.graphId = graphId;
        this.graphName = graphName;
        this.attachments = attachments;
    }
    
    public String writeToString() throws JsonProcessingException {
        final Map<EntityID, ElneroEntity> elneroEntities = GraphStoreHelper.getEntities(graphId);
        ArrayList<Entity> entities = toDtoEntities(elneroEntities);
        // The link pass gets the same entity map, so its key set decides which entities'
        // connection links are fetched.
        ArrayList<Link> links = toDtoLinks(elneroEntities);
        Graph graph = new Graph(graphName, entities, links);
        // A new mapper is built per call; INDENT_OUTPUT makes the JSON pretty-printed.
        ObjectMapper mapper = new ObjectMapper();
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        return mapper.writeValueAsString(graph);
    }

    private ArrayList<Entity> toDtoEntities(final Map<EntityID, ElneroEntity> elneroEntities) {
        ArrayList<Entity> entities = new ArrayList<>();

        for (ElneroEntity elneroEntity : elneroEntities.values()) {
            Entity entity = toDto(elneroEntity);
            entities.add(entity);
        }

        return entities;
    }

    private ArrayList<Link> toDtoLinks(final Map<EntityID, ElneroEntity> elneroEntities) {
        Set<EntityID> entityIds = elneroEntities.keySet();
        Map<ElneroLink, LinkEntityIDs> connectionLinks = GraphStoreHelper.getConnectionLinks(graphId, entityIds);

        ArrayList<Link> links = new ArrayList<>();

        for (Map.Entry<ElneroLink, LinkEntityIDs> entry : connectionLinks.entrySet()) {
            ElneroLink elneroLink = entry.getKey();
            LinkEntityIDs linkEntities = entry.getValue();

            Link link = toDto(elneroLink, linkEntities);
            links.add(link);
        }

        return links;
    }

    private Entity toDto(final ElneroEntity entity) {
        EntityID entityId = entity.getID();
        Entity dto = new Entity();
        dto.setId(entityId.toString());
        dto.setType(entity.getTypeName());

        // Null values and empty strings are skipped, and attachment-typed properties are dropped
        // because their data is written from the attachments map instead.
        List<Property> properties = entity.getProperties().stream()
                .filter(property -> !isNullOrEmpty(entity.getValue(property)))
                .filter(property -> !NeoSpecialProperty.ATTACHMENTS.getType().equals(property.getType()))
                .map(property -> toDto(entity, property))
                .collect(Collectors.toList());
        // Copied into an ArrayList because Collectors.toList does not promise a mutable list and
        // special properties are appended below.
        properties = new ArrayList<>(properties);

        // A negative bookmark means none and becomes null so no entry is written; for example -1
        // is dropped while 0 is kept.
        Integer bookmark = Optional.ofNullable(entity.getBookmarkValue())
                .map(b -> b >= 0 ? b : null)
                .orElse(null);

        // A weight of 0 becomes null and is not written.
        Integer weight = entity.getWeightValue()
                .map(w -> w != 0 ? w : null)
                .orElse(null);

        String notes = entity.getNotes();

        addSpecialProperty(properties, NeoSpecialProperty.VALUE, entity.getValuePropertyName());
        addSpecialProperty(properties, NeoSpecialProperty.DISPLAY_VALUE, entity.getDisplayValueExpression().orElse(null));
        addSpecialProperty(properties, NeoSpecialProperty.BOOKMARK, bookmark);
        addSpecialProperty(properties, NeoSpecialProperty.NOTES, notes);

        // SHOW_NOTES is written only when there are notes to show.
        if (!isNullOrEmpty(notes)) {
            addSpecialProperty(properties, NeoSpecialProperty.SHOW_NOTES, entity.isShowNotesValue());
        }

        addSpecialProperty(properties, NeoSpecialProperty.WEIGHT, weight);
        addSpecialProperty(properties, NeoSpecialProperty.IMAGE, getImageExpression(entity));

        if(entity.getDisplayInformation() != null && !entity.getDisplayInformation().isEmpty()) {
            ArrayList displayInfo = new ArrayList(entity.getDisplayInformation());
            addSpecialProperty(properties, NeoSpecialProperty.DISPLAY_INFO, displayInfo);
        }

        // Entity attachments come from the constructor's map and are converted to AttachmentsDto
        // in toSpecialPropertyDto.
        addSpecialProperty(properties, NeoSpecialProperty.ATTACHMENTS, attachments.get(entityId));

        // The reader expects each overlay with "propertyName", "position" and "type" keys, the
        // position as underscore-separated words.
        if (entity.getOverlaySet() != null && !entity.getOverlaySet().isEmpty()) {
            ArrayList overlayDescriptors = new ArrayList(entity.getOverlaySet());
            addSpecialProperty(properties, NeoSpecialProperty.OVERLAYS, overlayDescriptors);
        }

        dto.setProperties(properties);
        return dto;
    }

    /**
     * The link's source and target IDs become fromId and toId, which the reader parses back into
     * LinkEntityIDs.
     */
    private Link toDto(ElneroLink link, LinkEntityIDs linkIDs) {
        LinkID linkId = link.getID();
        Link dto = new Link();
        dto.setId(linkId.toString());
        dto.setFromId(linkIDs.getSourceID().toString());
        dto.setToId(linkIDs.getTargetID().toString());
        
        // toDto returns null for properties still at their default value, and those are filtered
        // out before collecting.
        List<Property> properties = link.getProperties().stream()
                .filter(property -> !isNullOrEmpty(link.getValue(property)))
                .filter(property -> !NeoSpecialProperty.ATTACHMENTS.getType().equals(property.getType()))
                .map(property -> toDto(link, property))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        properties = new ArrayList<>(properties);

        // Apart from attachments, link specials are produced inside toDto by matching property
        // names, not appended here.
        addSpecialProperty(properties, NeoSpecialProperty.ATTACHMENTS, attachments.get(linkId));

        dto.setProperties(properties);
        return dto;
    }

    /**
     * If the image expression names a property holding Attachments, the ATTACHMENTS id is written
     * in its place, since attachment-typed properties are left out of the output and the name
     * would point at nothing.
     */
    public String getImageExpression(ElneroEntity entity){
        String imgExpr = entity.getImageExpression().orElse(null);
        if(imgExpr != null) {
            PropertyDescriptor prop = entity.getProperties().get(imgExpr);
             if(prop != null){
                 Object value = entity.getValue(prop);
                 if(value instanceof Attachments)
                     return NeoSpecialProperty.ATTACHMENTS.getId();
             }
        }
        return imgExpr;
    }
    
    /**
     * Only the empty string counts as empty: "" gives true, while 0, false or an empty collection
     * give false.
     */
    private boolean isNullOrEmpty(Object value) {
        return value instanceof String ? ((String)value).isEmpty() : value == null;
    }
    
    private Property toDto(ElneroEntity entity, PropertyDescriptor property) {
        Object value = entity.getValue(property);
        return toPropertyDto(property, value);
    }
    
    /**
     * Known link properties are written as specials under ids the reader maps back; for example
     * "elnero.link.thickness" becomes THICKNESS, while anything unmatched becomes an ordinary
     * typed property.
     */
    private Property toDto(ElneroLink link, PropertyDescriptor property) {
        Object value = link.getValue(property);
        
        if(partMapWriter.isLinkPropertyDefaultValue(link, property)) {
            return null;
        }
        
        String propId = property.getName();
        
        if("elnero.link.color".equals(propId)) {
            return toSpecialPropertyDto(NeoSpecialProperty.COLOR, value);
        } else if("elnero.link.label".equals(propId) || "elnero.link.manual.type".equals(propId)) {
            return toSpecialPropertyDto(NeoSpecialProperty.LABEL, value);
        } else if("elnero.link.manual.description".equals(propId)) {
            return toSpecialPropertyDto(NeoSpecialProperty.DESCRIPTION, value);
        } else if("elnero.link.show-label".equals(propId)) {
            return toSpecialPropertyDto(NeoSpecialProperty.SHOW_LABEL, value);
        } else if("elnero.link.style".equals(propId)) {
            return toSpecialPropertyDto(NeoSpecialProperty.STYLE, value);
        } else if("elnero.link.thickness".equals(propId)) {
            return toSpecialPropertyDto(NeoSpecialProperty.THICKNESS, value);
        } else if("elnero.link.transform.name".equals(propId)) {
            return toSpecialPropertyDto(NeoSpecialProperty.TRANSFORM_ID, value);
        } else if("elnero.link.transform.display-name".equals(propId)) {
            return toSpecialPropertyDto(NeoSpecialProperty.TRANSFORM_NAME, value);
        } else if("elnero.link.transform.version".equals(propId)) {
            return toSpecialPropertyDto(NeoSpecialProperty.TRANSFORM_VERSION, value);
        } else if("elnero.link.transform.run-date".equals(propId)) {
            return toSpecialPropertyDto(NeoSpecialProperty.TRANSFORM_DATE, value);
        }
        
        return toPropertyDto(property, value);
    }
    
    /**
     * The type id is the registry's name for the property's Java class; the hidden, nullable and
     * readonly flags are written, though the reader builds descriptors only from id, display name
     * and type.
     */
    private Property toPropertyDto(PropertyDescriptor property, Object value) {
        Property dto = new Property();
        String propertyId = property.getName();
        String typeId = getTypeId(property);
        
        value = toServerSerializationObject(property.getType(), value);
        
        dto.setId(propertyId);
        dto.setType(typeId);
        dto.setValue(value);
        dto.setHidden(property.isHidden());
        dto.setNullable(property.isNullable());
        dto.setReadonly(property.isReadonly());
        return dto;
    }
    
    private String getTypeId(PropertyDescriptor property) {
        TypeDescriptor clientType = TypeRegistry.getDefault().getType(property.getType());
        return clientType.getTypeName();
    }
    
    private void addSpecialProperty(List<Property> properties, NeoSpecialProperty prop, Object value) {
        if(!isNullOrEmpty(value)) {
            Property propDto = toSpecialPropertyDto(prop, value);
            if(propDto != null) {
                properties.add(propDto);
            }
        }
    }
    
    /**
     * Wrapper classes are reduced to their primitive type and long is mapped to int, so for
     * example Long is written with the int type descriptor. With no descriptor found, null is
     * returned, and both callers drop null entries.
     */
    private Property toSpecialPropertyDto(NeoSpecialProperty property, Object value) {
        Property dto = new Property();
        String propertyId = property.getId();
        Class type = property.getType();
        
        Class primitiveType = Converter.getPrimitiveType(type);
        if(primitiveType != null) {
            type = primitiveType;
        }
        if (type.equals(Long.TYPE)) {
            // long values are written with the int type descriptor
            type = Integer.TYPE;
        }
        TypeDescriptor typeDescriptor = TypeRegistry.getDefault().getType(type);
        
        if(typeDescriptor == null) {
            System.out.println("No type descriptor found for type " + type);
            return null;
        }
        
        String typeId = typeDescriptor.getTypeName();
            
        // Attachment data gets its own DTO shape; every other value is translated by PartMapWriter
        // using the adjusted type.
        if(value instanceof NeoJsonAttachments) {
            value = toServerSerializationObject((NeoJsonAttachments)value);
        } else {
            value = toServerSerializationObject(type, value);
        }
        
        dto.setId(propertyId);
        dto.setType(typeId);
        dto.setValue(value);
        
        return dto;
    }

    private Object toServerSerializationObject(Class type, Object value) {
        return partMapWriter.translateValue(type, value);
    }
    
    /**
     * Attachments are numbered consecutively from firstIndex, and the primary index is firstIndex
     * plus the primary image's position. For example, firstIndex 5 with three attachments, the
     * second one primary, gives indexes 5, 6 and 7 with primary 6; with no primary image the
     * primary index is 5.
     */
    private AttachmentsDto toServerSerializationObject(NeoJsonAttachments attachments) {
        Attachments atts = attachments.getAttachments();
        int firstIndex = attachments.getFirstIndex();
        
        int primaryIndex = firstIndex;
        Attachment primaryAtt = atts.getPrimaryImage();
        if(primaryAtt != null) {
            primaryIndex += atts.indexOf(primaryAtt);
        }
        
        ArrayList<AttachmentDto> attsList = new ArrayList<>();
        int attIndex = firstIndex;
        for(Attachment att : atts) {
            String fileName = att.getFileName();
            String source = att.getSource().toString();
            
            AttachmentDto attDto = new AttachmentDto(attIndex++, fileName, source);
            attsList.add(attDto);
        }
        
        return new AttachmentsDto(primaryIndex, attsList);
    }
}
