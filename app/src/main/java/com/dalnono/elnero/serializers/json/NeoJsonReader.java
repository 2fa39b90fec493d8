/*
 * Rebuilds a graph from a JSON document into the store under elneroGraphID. readFromString parses
 * the JSON with Jackson into Graph, Entity, Link and Property objects and creates the graph. It
 * converts every entity and adds them all, then converts and adds the links, and finally refreshes
 * the store. Each fromDto overload copies ordinary properties through TypeRegistry and
 * PartMapReader, and sends ids reserved in NeoSpecialProperty to dedicated setters. Attachment
 * data is not set on entities; it is collected into attachmentProperties for callers to read
 * afterwards.
 */
package com.dalnono.elnero.serializers.json;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.OverlayDescriptor;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.graph.store.GraphFactory;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.serializers.map.PartMapReader;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class NeoJsonReader {
    private final PartMapReader partMapReader = new PartMapReader();
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Filled while entities are converted, with each entity mapped to its decoded attachment data.
     * Nothing here clears it, so a second read adds to the same map.
     */
    private final Map<ElneroEntity, AttachmentsDto> attachmentProperties = new LinkedHashMap<>();
    private final GraphID elneroGraphID;
    private final GraphID cloudGraphID;
    private final boolean editable;
    private final String cloudGraphVersion;
    /**
     * Set by readFromString from the parsed JSON and null before that unless setGraphName was
     * called.
     */
    private String graphName;

    public NeoJsonReader(GraphID elneroGraphID, GraphID cloudGraphID, boolean editable, String cloudGraphVersion) {
        this.elneroGraphID = elneroGraphID;
        this.cloudGraphID = cloudGraphID;
        this.editable = editable;
        this.cloudGraphVersion = cloudGraphVersion;
    }

    public GraphID getCloudGraphID() {
        return cloudGraphID;
    }

    public GraphID getElneroGraphID() {
        return elneroGraphID;
    }

    public boolean isEditable() {
        return editable;
    }

    public String getCloudGraphVersion() {
        return cloudGraphVersion;
    }

    public String getGraphName() {
        return graphName;
    }

    public void setGraphName(String graphName) {
        this.graphName = graphName;
    }

    public Map<ElneroEntity, AttachmentsDto> getAttachmentProperties() {
        return attachmentProperties;
    }

    /**
     * Jackson parse errors are thrown before the graph is created. A conversion error thrown later
     * comes after createGraph, so the graph already exists but has no entities or links added yet.
     */
    public void readFromString(String graphJson) throws Exception {
        Graph graph = mapper.readValue(graphJson, Graph.class);
        graphName = graph.getName();
        GraphFactory.getDefault().createGraph(elneroGraphID, false, false);

        List<ElneroEntity> entities = new ArrayList<>();
        // All entities are converted before any is written, so a bad entity stops the read before
        // the store is touched.
        for (Entity entity : graph.getEntities()) {
            ElneroEntity elneroEntity = fromDto(entity);
            entities.add(elneroEntity);
        }

        GraphStoreWriter.initForCloud(elneroGraphID);
        // Entities go in as one batch before any link is built, so each link's from and to IDs
        // refer to entities already in the store.
        GraphStoreWriter.addEntities(elneroGraphID, entities);

        // The LinkedHashMap hands the links to addLinks in the order they appear in the JSON.
        Map<ElneroLink, LinkEntityIDs> links = new LinkedHashMap<>();
        for (Link link : graph.getLinks()) {

            ElneroLink elneroLink = fromDto(link);

            // The endpoints are parsed straight from the link's from and to id strings and paired
            // in LinkEntityIDs, which is the form addLinks takes.
            EntityID from = EntityID.parse(link.getFromId());
            EntityID to = EntityID.parse(link.getToId());
            LinkEntityIDs entityIDs = new LinkEntityIDs(from, to);

            links.put(elneroLink, entityIDs);
        }

        GraphStoreWriter.addLinks(elneroGraphID, links);

        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(elneroGraphID);
        // The refresh runs only after both batches are written, so it sees the complete graph.
        graphStore.refresh();
    }

    /**
     * Creates the entity from its parsed ID and type name, copies its ordinary properties, and
     * then applies the special properties one by one. VALUE is handled after the loop because it
     * looks up a property on the entity, which the loop may have just added.
     */
    private ElneroEntity fromDto(Entity entity) throws Exception {
        EntityID entityId = EntityID.parse(entity.getId());
        String type = entity.getType();
        ElneroEntity elneroEntity = EntityFactory.getDefault().createInstance(type, false, entityId, false);

        List<Property> properties = entity.getProperties();
        for (Property property : properties) {
            // Attachments are recognised by the property's type string, not its id. The raw value
            // is converted to AttachmentsDto and stored in attachmentProperties instead of being
            // set on the entity.
            if (NeoSpecialProperty.ATTACHMENTS.getId().equals(property.getType())) {
                Object value = property.getValue();
                AttachmentsDto attsDto = mapper.convertValue(value, AttachmentsDto.class);
                attachmentProperties.put(elneroEntity, attsDto);
            } else if (!isSpecialProperty(property, ElneroEntity.class)) {
                PropertyDescriptor pd = fromDto(property);
                Object value = toClientValue(pd, property);
                elneroEntity.setValue(pd, value);
            }
        }

        // If the id is null, or the lookup returns null, Optional.map yields empty and no value
        // property is set.
        getSpecialProperty(properties, NeoSpecialProperty.VALUE)
                .map(prop -> (String) prop.getValue())
                .filter(Objects::nonNull)
                .map(propId -> elneroEntity.getProperties().get(propId))
                .ifPresent(valueProperty -> elneroEntity.setValueProperty(valueProperty));

        getSpecialProperty(properties, NeoSpecialProperty.DISPLAY_VALUE)
                .map(prop -> (String) prop.getValue())
                .filter(Objects::nonNull)
                .ifPresent(expression -> elneroEntity.setDisplayValueExpression(expression));

        // Bookmark and weight accept any JSON number and convert it with intValue, so 2.7 becomes
        // 2.
        getSpecialProperty(properties, NeoSpecialProperty.BOOKMARK)
                .ifPresent(prop -> elneroEntity.setBookmark(((Number) prop.getValue()).intValue()));

        getSpecialProperty(properties, NeoSpecialProperty.NOTES)
                .ifPresent(prop -> elneroEntity.setNotes((String) prop.getValue()));

        getSpecialProperty(properties, NeoSpecialProperty.SHOW_NOTES)
                .ifPresent(prop -> elneroEntity.setShowNotes((Boolean) prop.getValue()));

        getSpecialProperty(properties, NeoSpecialProperty.WEIGHT)
                .ifPresent(prop -> elneroEntity.setWeight(((Number) prop.getValue()).intValue()));

        getSpecialProperty(properties, NeoSpecialProperty.IMAGE)
                .ifPresent(prop -> elneroEntity.setImageExpression((String) prop.getValue()));

        // The value is taken as a JSON array of objects with name and value strings, which
        // Jackson's untyped reading gives as an ArrayList of LinkedHashMap. Entries are added in
        // array order.
        getSpecialProperty(properties, NeoSpecialProperty.DISPLAY_INFO)
                .ifPresent(prop -> {
                    DisplayInformationCollection displayInfo = new DisplayInformationCollection();
                    ArrayList displayInfoData = (ArrayList) prop.getValue();
                    for (Object elem : displayInfoData) {
                        LinkedHashMap entry = (LinkedHashMap) elem;
                        DisplayInformation info = new DisplayInformation((String) entry.get("name"),
                                (String) entry.get("value"));
                        displayInfo.add(info);
                    }
                    elneroEntity.setDisplayInformation(displayInfo);
                });

        getSpecialProperty(properties, NeoSpecialProperty.OVERLAYS)
                .ifPresent(prop -> {
                    ArrayList overlays = (ArrayList) prop.getValue();
                    overlays.forEach(overlay -> {
                        LinkedHashMap entry = (LinkedHashMap) overlay;
                        // Position code is built from the first letter of each underscore-separated word
                        String[] positionWords = ((String) entry.get("position")).split("_");
                        String positionCode = String.valueOf(positionWords[0].charAt(0));
                        // Only a position with exactly two words gets a second letter. For
                        // example, "top_left" gives "tl", "center" gives "c", and a name with
                        // three words keeps only its first letter.
                        if (positionWords.length == 2) {
                            positionCode += positionWords[1].charAt(0);
                        }
                        OverlayDescriptor overlayDescriptor = new OverlayDescriptor(
                                (String) entry.get("propertyName"),
                                positionCode,
                                (String) entry.get("type")
                        );
                        elneroEntity.addOverlay(overlayDescriptor);
                    });
                });

        return elneroEntity;
    }

    /**
     * TRANSFORM_ID, if present, makes this a transform link; otherwise it is a manual link. The
     * kind picks the link type and also which property LABEL is written to.
     */
    private ElneroLink fromDto(Link link) throws Exception {
        LinkID linkId = LinkID.parse(link.getId());

        List<Property> properties = link.getProperties();

        boolean isTransformLink = getSpecialProperty(properties, NeoSpecialProperty.TRANSFORM_ID).isPresent();
        String type = isTransformLink ? "elnero.link.transform-link" : "elnero.link.manual-link";
        ElneroLink elneroLink = LinkFactory.getDefault().createInstance(type, linkId, false);

        for (Property property : properties) {
            // Ordinary properties are set first. The special ones below are then written through
            // setProperty into the link's own property ids, where they are converted by the same
            // TypeRegistry and PartMapReader path.
            if (!isSpecialProperty(property, ElneroLink.class)) {
                PropertyDescriptor pd = fromDto(property);
                Object value = toClientValue(pd, property);
                elneroLink.setValue(pd, value);
            }
        }

        // The JSON color value goes through Converter into a java.awt.Color before it is set.
        getSpecialProperty(properties, NeoSpecialProperty.COLOR)
                .map(prop -> (Color) Converter.convert(prop.getValue(), Color.class))
                .ifPresent(color -> elneroLink.setColor(color));

        String labelPropertyId = isTransformLink ? "elnero.link.label" : "elnero.link.manual.type";
        getSpecialProperty(properties, NeoSpecialProperty.LABEL)
                .ifPresent(prop -> setProperty(elneroLink, labelPropertyId, prop.getValue()));

        getSpecialProperty(properties, NeoSpecialProperty.DESCRIPTION)
                .ifPresent(prop -> setProperty(elneroLink, "elnero.link.manual.description", prop.getValue()));

        // SHOW_LABEL, STYLE and THICKNESS are cast directly to Integer, so the JSON must hold
        // whole numbers that Jackson reads as Integer. A value such as 1.0 arrives as a Double and
        // the cast throws ClassCastException.
        getSpecialProperty(properties, NeoSpecialProperty.SHOW_LABEL)
                .ifPresent(prop -> elneroLink.setShowLabel((Integer) prop.getValue()));

        getSpecialProperty(properties, NeoSpecialProperty.STYLE)
                .ifPresent(prop -> elneroLink.setStyle((Integer) prop.getValue()));

        getSpecialProperty(properties, NeoSpecialProperty.THICKNESS)
                .ifPresent(prop -> elneroLink.setThickness((Integer) prop.getValue()));

        getSpecialProperty(properties, NeoSpecialProperty.TRANSFORM_ID)
                .ifPresent(prop -> setProperty(elneroLink, "elnero.link.transform.name", prop.getValue()));

        getSpecialProperty(properties, NeoSpecialProperty.TRANSFORM_NAME)
                .ifPresent(prop -> setProperty(elneroLink, "elnero.link.transform.display-name", prop.getValue()));

        getSpecialProperty(properties, NeoSpecialProperty.TRANSFORM_VERSION)
                .ifPresent(prop -> setProperty(elneroLink, "elnero.link.transform.version", prop.getValue()));

        getSpecialProperty(properties, NeoSpecialProperty.TRANSFORM_DATE)
                .ifPresent(prop -> setProperty(elneroLink, "elnero.link.transform.run-date", prop.getValue()));

        return elneroLink;
    }

    /**
     * True only when the id is a known special id and its target class matches exactly. A special
     * id meant for the other part kind is therefore treated as an ordinary property.
     */
    private boolean isSpecialProperty(Property property, Class target) {
        Optional<NeoSpecialProperty> prop = NeoSpecialProperty.get(property.getId());
        return prop.isPresent() && prop.get().getTarget().equals(target);
    }

    private Optional<Property> getSpecialProperty(List<Property> properties,
                                                  NeoSpecialProperty specialProperty) {
        return getProperty(properties, specialProperty.getId());
    }

    /**
     * Uses findAny on a sequential stream over the list. If the id appears more than once, the
     * stream contract does not say which match is returned.
     */
    private Optional<Property> getProperty(List<Property> properties, String propertyId) {
        return properties.stream()
                .filter(prop -> prop.getId().equals(propertyId))
                .findAny();
    }

    /**
     * Checked conversion exceptions are wrapped in RuntimeException so this can be called from the
     * Optional lambdas in fromDto, which cannot throw checked exceptions.
     */
    private void setProperty(ElneroLink link, String propertyId, Object value) {
        try {
            PropertyDescriptor property = link.getProperties().get(propertyId);
            value = toClientValue(property, value);
            link.setValue(property, value);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The property's type name is resolved through TypeRegistry to a Java class. That class, with
     * the id and display name, forms the descriptor that setValue and toClientValue use.
     */
    private DisplayDescriptor fromDto(Property property) {
        String id = property.getId();
        String displayName = property.getDisplayName();
        TypeDescriptor clientType = TypeRegistry.getDefault().getType(property.getType());
        Class type = clientType.getType();
        return new DisplayDescriptor(type, id, displayName);
    }

    private Object toClientValue(PropertyDescriptor pd, Property property) throws Exception {
        Object value = property.getValue();
        return toClientValue(pd, value);
    }

    private Object toClientValue(PropertyDescriptor pd, Object value) throws Exception {
        TypeDescriptor type = TypeRegistry.getDefault().getType(pd.getType());
        // Jackson reads JSON arrays as a List, so the list is copied into an array of the
        // registered type's component type. For example, two strings for a String[] property
        // become a String[2] before PartMapReader translates the value.
        if(value instanceof List) {
            List list = (List) value;
            Object[] valueArr = list.toArray();
            value = Converter.changeArrayType(valueArr, type.getType().getComponentType());
        }
        value = partMapReader.translatePropertyValue(type, value);
        return value;
    }
}
