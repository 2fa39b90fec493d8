/*
 * Builds an indented JSON text of a graph's entities and, if asked, the links among them. Entities
 * are fetched through GraphStoreHelper and turned into Entity and Link objects. Their ordinary
 * properties become Property entries, and their built-in state (value, bookmark, notes, weight,
 * image, overlays, link color, label and so on) becomes special properties keyed by
 * NeoSpecialProperty ids. Values are translated by one shared PartMapWriter. Attachments come from
 * the map given at construction, keyed by entity or link id, and the Graph object is finally
 * serialized with Jackson.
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
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class NeoJsonWriter {
    /**
     * Shared translator: converts each value to its serialized form and decides whether a link
     * property still holds its default value.
     */
    private final PartMapWriter partMapWriter = new PartMapWriter();
    private final GraphID elneroGraphId;
    private final String graphName;
    /**
     * Attachment sets to write, keyed by entity or link id; an id with no entry yields null, which
     * addSpecialProperty skips, so no attachments entry is written.
     */
    private final Map<Guid, NeoJsonAttachments> attachments;

    public NeoJsonWriter(GraphID graphId, String graphName, Map<Guid, NeoJsonAttachments> attachments) {
        this.elneroGraphId = graphId;
        this.graphName = graphName;
        this.attachments = attachments;
    }

    public String writeToString() throws JsonProcessingException {
        // Whole graph, links included, no schema version.
        return writeToString(null, true, null);
    }

    /**
     * Writes the given entities (all when null) and, with withLinks, the links between them; a
     * non-null schemaVersion is written too.
     */
    public String writeToString(Collection<EntityID> entityIDs, boolean withLinks, String schemaVersion) throws JsonProcessingException {
        // A null collection selects every entity in the graph; otherwise only the listed ids are
        // fetched.
        Map<EntityID,ElneroEntity> elneroEntities = entityIDs == null ? GraphStoreHelper.getEntities(elneroGraphId) : GraphStoreHelper.getEntities(elneroGraphId, entityIDs);

        final ArrayList<Entity> entities = toDtoEntities(elneroEntities);
        // Link selection is driven by the fetched entity map, so links follow the same entity
        // subset.
        final ArrayList<Link> links = withLinks ? toDtoLinks(elneroEntities) : new ArrayList<>();

        Graph graph = new Graph(graphName, entities, links);
        graph.setSchemaVersion(schemaVersion);

        // Each call builds a fresh mapper; INDENT_OUTPUT makes Jackson pretty-print the result.
        ObjectMapper mapper = new ObjectMapper();
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        return mapper.writeValueAsString(graph);
    }

    private ArrayList<Entity> toDtoEntities(final Map<EntityID, ElneroEntity> elneroEntities) {
        final ArrayList<Entity> entities = new ArrayList<>();
        for (ElneroEntity elneroEntity : elneroEntities.values()) {
            final Entity entity = toDto(elneroEntity);
            entities.add(entity);
        }
        return entities;
    }

    private ArrayList<Link> toDtoLinks(final Map<EntityID, ElneroEntity> elneroEntities) {
        final Set<EntityID> entityIds = elneroEntities.keySet();

        final Map<ElneroLink, LinkEntityIDs> connectionLinks = GraphStoreHelper.getConnectionLinks(elneroGraphId, entityIds);
        final ArrayList<Link> links = new ArrayList<>();
        for (Map.Entry<ElneroLink, LinkEntityIDs> entry : connectionLinks.entrySet()) {
            final ElneroLink elneroLink = entry.getKey();
            final LinkEntityIDs linkEntities = entry.getValue();

            final Link link = toDto(elneroLink, linkEntities);
            links.add(link);
        }
        return links;
    }

    private Entity toDto(final ElneroEntity entity) {
        EntityID entityId = entity.getID();

        Entity dto = new Entity();
        dto.setId(entityId.toString());
        dto.setType(entity.getTypeName());

        // Drops properties whose value is null or an empty string, and any property typed
        // Attachments, because attachments are written separately from the attachments map as the
        // ATTACHMENTS special property.
        List<Property> properties = entity.getProperties().stream()
                .filter(property -> !isNullOrEmpty(entity.getValue(property)))
                .filter(property -> !NeoSpecialProperty.ATTACHMENTS.getType().equals(property.getType()))
                .map(property -> toDto(entity, property))
                .collect(Collectors.toList());
        // Copied into an ArrayList because Collectors.toList gives no mutability guarantee and
        // special properties are appended below.
        properties = new ArrayList<>(properties);

        // A negative bookmark becomes null and is not written: -1 is skipped, while 0 and 2 are
        // written.
        Integer bookmark = Optional.ofNullable(entity.getBookmarkValue()).map(b -> b >= 0 ? b : null).orElse(null);
        // A weight of 0 becomes null and is skipped; a weight of 5 is written.
        Integer weight = entity.getWeightValue().map(w -> w != 0 ? w : null).orElse(null);

        String notes = entity.getNotes();

        // Special properties are appended after the ordinary ones, in this order; each is skipped
        // when its value is null or an empty string.
        addSpecialProperty(properties, NeoSpecialProperty.VALUE, entity.getValuePropertyName());
        addSpecialProperty(properties, NeoSpecialProperty.DISPLAY_VALUE, entity.getDisplayValueExpression().orElse(null));
        addSpecialProperty(properties, NeoSpecialProperty.BOOKMARK, bookmark);
        addSpecialProperty(properties, NeoSpecialProperty.NOTES, notes);
        // showNotes is only written alongside non-empty notes.
        if (!isNullOrEmpty(notes)) {
            addSpecialProperty(properties, NeoSpecialProperty.SHOW_NOTES, entity.isShowNotesValue());
        }
        addSpecialProperty(properties, NeoSpecialProperty.WEIGHT, weight);
        addSpecialProperty(properties, NeoSpecialProperty.IMAGE, getImageExpression(entity));
        // Display info and overlays are written only when non-empty, copied into a plain list
        // before translation.
        if (entity.getDisplayInformation() != null && !entity.getDisplayInformation().isEmpty()) {
            ArrayList displayInfo = new ArrayList<>(entity.getDisplayInformation());
            addSpecialProperty(properties, NeoSpecialProperty.DISPLAY_INFO, displayInfo);
        }
        addSpecialProperty(properties, NeoSpecialProperty.ATTACHMENTS, attachments.get(entityId));
        if (entity.getOverlaySet() != null && !entity.getOverlaySet().isEmpty()) {
            ArrayList overlayDescriptors = new ArrayList<>(entity.getOverlaySet());
            addSpecialProperty(properties, NeoSpecialProperty.OVERLAYS, overlayDescriptors);
        }
        dto.setProperties(properties);

        return dto;
    }

    private Link toDto(final ElneroLink link, final LinkEntityIDs linkIDs) {
        final LinkID linkId = link.getID();

        Link dto = new Link();
        dto.setId(linkId.toString());
        dto.setFromId(linkIDs.getSourceID().toString());
        dto.setToId(linkIDs.getTargetID().toString());

        // Same filters as for entities, plus a null filter, because the link conversion returns
        // null for default values and for special properties whose type has no descriptor.
        List<Property> properties = link.getProperties().stream()
                .filter(property -> !isNullOrEmpty(link.getValue(property)))
                .filter(property -> !NeoSpecialProperty.ATTACHMENTS.getType().equals(property.getType()))
                .map(property -> toDto(link, property))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        properties = new ArrayList<>(properties);
        // Links get no special properties other than attachments beyond those remapped in the
        // per-property conversion.
        addSpecialProperty(properties, NeoSpecialProperty.ATTACHMENTS, attachments.get(linkId));

        dto.setProperties(properties);
        return dto;
    }

    /**
     * If the image expression names a property whose value is an Attachments, returns the
     * attachments id so the image refers to the ATTACHMENTS special property; otherwise the
     * expression is returned as is, and a null result means no IMAGE entry.
     */
    public String getImageExpression(final ElneroEntity entity) {
        String imgExpr = entity.getImageExpression().orElse(null);
        if (imgExpr != null) {
            PropertyDescriptor prop = entity.getProperties().get(imgExpr);
            if (prop != null) {
                Object value = entity.getValue(prop);
                if (value instanceof Attachments) {
                    return NeoSpecialProperty.ATTACHMENTS.getId();
                }
            }
        }
        return imgExpr;
    }

    private boolean isNullOrEmpty(final Object value) {
        // Only a String can be empty here; any other non-null value, such as an empty list, counts
        // as present. For example, "" gives true, but " " gives false.
        return value instanceof String ? ((String) value).isEmpty() : value == null;
    }

    private Property toDto(ElneroEntity entity, PropertyDescriptor property) {
        Object value = entity.getValue(property);
        return toPropertyDto(property, value);
    }

    private Property toDto(ElneroLink link, PropertyDescriptor property) {
        Object value = link.getValue(property);
        // A link property still at its default is not written.
        if (partMapWriter.isLinkPropertyDefaultValue(link, property))
            return null;

        // Known link property names are remapped to special ids, and both the label and the manual
        // type become LABEL entries; any other name falls through to an ordinary property.
        String propId = property.getName();
        if ("elnero.link.color".equals(propId))
            return toSpecialPropertyDto(NeoSpecialProperty.COLOR, value);
        if ("elnero.link.label".equals(propId)
                || "elnero.link.manual.type".equals(propId))
            return toSpecialPropertyDto(NeoSpecialProperty.LABEL, value);
        if ("elnero.link.manual.description".equals(propId))
            return toSpecialPropertyDto(NeoSpecialProperty.DESCRIPTION, value);
        if ("elnero.link.show-label".equals(propId))
            return toSpecialPropertyDto(NeoSpecialProperty.SHOW_LABEL, value);
        if ("elnero.link.style".equals(propId))
            return toSpecialPropertyDto(NeoSpecialProperty.STYLE, value);
        if ("elnero.link.thickness".equals(propId))
            return toSpecialPropertyDto(NeoSpecialProperty.THICKNESS, value);
        if ("elnero.link.transform.name".equals(propId))
            return toSpecialPropertyDto(NeoSpecialProperty.TRANSFORM_ID, value);
        if ("elnero.link.transform.display-name".equals(propId))
            return toSpecialPropertyDto(NeoSpecialProperty.TRANSFORM_NAME, value);
        if ("elnero.link.transform.version".equals(propId))
            return toSpecialPropertyDto(NeoSpecialProperty.TRANSFORM_VERSION, value);
        if ("elnero.link.transform.run-date".equals(propId))
            return toSpecialPropertyDto(NeoSpecialProperty.TRANSFORM_DATE, value);

        return toPropertyDto(property, value);
    }

    private Property toPropertyDto(PropertyDescriptor property, Object value) {
        Property dto = new Property();

        String propertyId = property.getName();
        // The registry's type name for the property's Java class becomes the JSON type field, and
        // the value is translated with that same class.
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

    /**
     * Skips null or empty-string values, and also skips entries whose type has no registered
     * descriptor.
     */
    private void addSpecialProperty(List<Property> properties, NeoSpecialProperty prop, Object value) {
        if (!isNullOrEmpty(value)) {
            Property propDto = toSpecialPropertyDto(prop, value);
            if (propDto != null) {
                properties.add(propDto);
            }
        }
    }

    private Property toSpecialPropertyDto(NeoSpecialProperty property, Object value) {
        Property dto = new Property();

        String propertyId = property.getId();
        Class type = property.getType();
        // When Converter reports a primitive counterpart, it replaces the class; a long is then
        // narrowed to int, so the Long-typed bookmark, weight, style, thickness and showLabel look
        // up int's descriptor.
        Class primitiveType = Converter.getPrimitiveType(type);
        if (primitiveType != null) {
            type = primitiveType;
        }
        if (type.equals(long.class)) {
            type = int.class;
        }
        TypeDescriptor typeDescriptor = TypeRegistry.getDefault().getType(type);
        // With no descriptor, prints a message and returns null, and callers drop the entry.
        if (typeDescriptor == null) {
            System.out.println("No type descriptor found for type " + type);
            return null;
        }

        String typeId = typeDescriptor.getTypeName();
        // Attachments use their own index-based conversion; every other value goes through
        // PartMapWriter with the adjusted type.
        if (value instanceof NeoJsonAttachments) {
            value = toServerSerializationObject((NeoJsonAttachments) value);
        } else {
            value = toServerSerializationObject(type, value);
        }

        dto.setId(propertyId);
        dto.setType(typeId);
        dto.setValue(value);

        return dto;
    }

    private Object toServerSerializationObject(final Class type, final Object value) {
        return partMapWriter.translateValue(type, value);
    }

    /**
     * Numbers attachments from firstIndex upward in iteration order and records the primary
     * image's number. Example: with firstIndex 3 and three attachments whose second is primary,
     * the indices are 3, 4 and 5, and the primary index is 4. Without a primary image, the primary
     * index stays at firstIndex.
     */
    private AttachmentsDto toServerSerializationObject(final NeoJsonAttachments attachments) {
        final Attachments atts = attachments.getAttachments();
        final int firstIndex = attachments.getFirstIndex();
        int primaryIndex = firstIndex;
        final Attachment primaryAtt = atts.getPrimaryImage();
        if (primaryAtt != null) {
            primaryIndex += atts.indexOf(primaryAtt);
        }

        final ArrayList<AttachmentDto> attsList = new ArrayList<>();
        int attIndex = firstIndex;
        for (Attachment att : atts) {
            final String fileName = att.getFileName();
            final String source = att.getSource().toString();
            AttachmentDto attDto = new AttachmentDto(attIndex++, fileName, source);
            attsList.add(attDto);
        }
        return new AttachmentsDto(primaryIndex, attsList);
    }
}
