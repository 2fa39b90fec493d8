/*
 * Parses a JSON graph document with Jackson into Graph, Entity, Link and Property objects and
 * rebuilds it in the graph store under the GraphID passed to the constructor. readFromString
 * creates the graph, converts and adds all entities, then converts the links with their parsed
 * endpoint IDs and adds them, so links reach the store after the entities they join. Each property
 * is either an ordinary typed property, resolved through TypeRegistry and translated by
 * PartMapReader, or a special property known to NeoSpecialProperty that is mapped onto a dedicated
 * setter. Attachment data is not applied to entities but collected per entity for the caller to
 * read through getAttachmentProperties.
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
import java.util.function.Consumer;

public class NeoJsonReader {
    private final PartMapReader partMapReader = new PartMapReader();
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Entities in the order they were read, each with the attachment data found in its properties;
     * nothing in this class clears it, so each call to readFromString adds to the same map.
     */
    private final Map<ElneroEntity, AttachmentsDto> attachmentProperties = new LinkedHashMap<>();
    private GraphID graphID;
    /**
     * Stays null until readFromString has parsed a document.
     */
    private String graphName;
    
    public NeoJsonReader(GraphID graphID) {
        this.graphID = graphID;
    }
    
    public GraphID getGraphID() {
        return graphID;
    }

    public String getGraphName() {
        return graphName;
    }
    
    /**
     * Returns the live map rather than a copy, so changes made by the caller are seen here.
     */
    public Map<ElneroEntity, AttachmentsDto> getAttachmentProperties() {
        return attachmentProperties;
    }

    /**
     * Exceptions from parsing, ID parsing or the factories propagate unchanged; if a link fails to
     * convert, the entities have already been added to the graph.
     */
    public void readFromString(String graphJson) throws Exception {
        Graph graph = mapper.readValue(graphJson, Graph.class);
        graphName = graph.getName();
        
        // The graph must exist before GraphStoreWriter can add entities or links to it.
        GraphFactory.getDefault().createGraph(graphID, false, false);
        
        List<ElneroEntity> entities = new ArrayList<>();
        for(Entity entity : graph.getEntities()) {
            ElneroEntity elneroEntity = fromDto(entity);
            entities.add(elneroEntity);
        }
        GraphStoreWriter.addEntities(graphID, entities);
        
        // LinkedHashMap keeps the links in document order when they are handed to addLinks.
        Map<ElneroLink, LinkEntityIDs> links = new LinkedHashMap<>();
        for(Link link : graph.getLinks()) {
            ElneroLink elneroLink = fromDto(link);
            EntityID from = EntityID.parse(link.getFromId());
            EntityID to = EntityID.parse(link.getToId());
            LinkEntityIDs entityIDs = new LinkEntityIDs(from, to);
            links.put(elneroLink, entityIDs);
        }
        
        GraphStoreWriter.addLinks(graphID, links);
    }
    
    /**
     * Creates the entity from its type name and parsed ID, sets ordinary properties and gathers
     * attachments in one pass, and only then applies the special properties. The value-property
     * lookup therefore runs after the loop, so it sees the properties the loop has set.
     */
    private ElneroEntity fromDto(Entity entity) throws Exception {
        EntityID entityId = EntityID.parse(entity.getId());
        String type = entity.getType();
        ElneroEntity elneroEntity = EntityFactory.getDefault().createInstance(type, false, entityId, false);
        List<Property> properties = entity.getProperties();
        for (Property property : properties) {
            // Attachments are recognised by the property's type field, not by its id, and are kept
            // aside instead of being set as a value.
            if(NeoSpecialProperty.ATTACHMENTS.getId().equals(property.getType())) {
                Object value = property.getValue();
                AttachmentsDto attsDto = mapper.convertValue(value, AttachmentsDto.class);
                attachmentProperties.put(elneroEntity, attsDto);
            } else {
                // Only specials whose target is ElneroEntity are skipped here; an id registered as
                // a special for links is treated as an ordinary entity property.
                if(!(isSpecialProperty(property, ElneroEntity.class))) {
                    PropertyDescriptor pd = fromDto(property);
                    Object value = toClientValue(pd, property);
                    elneroEntity.setValue(pd, value);
                }
            }
        }

        // VALUE holds the name of another property; if no property of that name exists, map turns
        // the null lookup into an empty Optional and setValueProperty is not called.
        getSpecialProperty(properties, NeoSpecialProperty.VALUE)
            .map(prop -> (String) prop.getValue())
            .filter(Objects::nonNull)
            .map(propId -> elneroEntity.getProperties().get(propId))
            .ifPresent(valueDescriptor -> elneroEntity.setValueProperty(valueDescriptor));

        getSpecialProperty(properties, NeoSpecialProperty.DISPLAY_VALUE)
            .map(prop -> (String) prop.getValue())
            .filter(Objects::nonNull)           
            .ifPresent(expression -> elneroEntity.setDisplayValueExpression(expression));
        
        // Jackson reads small JSON integers as Integer and larger ones as Long, so the value is
        // cast to Number before intValue.
        getSpecialProperty(properties, NeoSpecialProperty.BOOKMARK)
            .ifPresent(prop -> elneroEntity.setBookmark(((Number)prop.getValue()).intValue()));
        
        getSpecialProperty(properties, NeoSpecialProperty.NOTES)
            .ifPresent(prop -> elneroEntity.setNotes((String)prop.getValue()));

        getSpecialProperty(properties, NeoSpecialProperty.SHOW_NOTES)
            .ifPresent(prop -> elneroEntity.setShowNotes((Boolean)prop.getValue()));            

        getSpecialProperty(properties, NeoSpecialProperty.WEIGHT)
            .ifPresent(prop -> elneroEntity.setWeight(((Number)prop.getValue()).intValue()));

        getSpecialProperty(properties, NeoSpecialProperty.IMAGE)
            .ifPresent(prop -> elneroEntity.setImageExpression((String)prop.getValue()));

        // Without a target type, Jackson yields JSON arrays as ArrayList and objects as
        // LinkedHashMap, so each entry is read as a map with "name" and "value" keys.
        getSpecialProperty(properties, NeoSpecialProperty.DISPLAY_INFO)
            .ifPresent(prop -> {
                DisplayInformationCollection displayInfo = new DisplayInformationCollection();
                ArrayList displayInfoData = (ArrayList)prop.getValue();
                for( Object obj : displayInfoData) {
                    LinkedHashMap entry = (LinkedHashMap)obj;
                    DisplayInformation info = new DisplayInformation((String)entry.get("name"), (String)entry.get("value"));
                    displayInfo.add(info);
                }
                elneroEntity.setDisplayInformation(displayInfo);
            });

        getSpecialProperty(properties, NeoSpecialProperty.OVERLAYS)
            .ifPresent(prop -> {
                ArrayList overlays = (ArrayList) prop.getValue();
                overlays.forEach((Consumer<LinkedHashMap>) overlay -> {
                    // position such as bottom_right is reduced to the initials of its words, e.g. "br"
                    String[] positionWords = ((String) overlay.get("position")).split("_");
                    // A one-word position such as "center" gives "c"; with three or more words
                    // only the first initial is kept, because the second is appended only when
                    // there are exactly two.
                    String positionCode = String.valueOf(positionWords[0].charAt(0));
                    if (positionWords.length == 2) {
                        positionCode = positionCode + positionWords[1].charAt(0);
                    }
                    OverlayDescriptor overlayDescriptor = new OverlayDescriptor((String) overlay.get("propertyName"), positionCode, (String) overlay.get("type"));
                    elneroEntity.addOverlay(overlayDescriptor);
                });
            });
        
        return elneroEntity;
    }
    
    /**
     * The link type is chosen by whether a TRANSFORM_ID special is present: with it the link is a
     * transform link, without it a manual link.
     */
    private ElneroLink fromDto(Link link) throws Exception {
        LinkID linkId = LinkID.parse(link.getId());
        List<Property> properties = link.getProperties();
        boolean isTransformLink = getSpecialProperty(properties, NeoSpecialProperty.TRANSFORM_ID).isPresent();
        String type = isTransformLink ? "elnero.link.transform-link" : "elnero.link.manual-link";
        ElneroLink elneroLink = LinkFactory.getDefault().createInstance(type, linkId, false);
        for (Property property : properties) {
            if(!(isSpecialProperty(property, ElneroLink.class))) {
                PropertyDescriptor pd = fromDto(property);
                Object value = toClientValue(pd, property);
                elneroLink.setValue(pd, value);
            }
        }

        // The stored colour value is turned into a java.awt.Color by Converter before setColor.
        getSpecialProperty(properties, NeoSpecialProperty.COLOR)
            .map(prop -> (Color) Converter.convert(prop.getValue(), Color.class))
            .ifPresent(color -> elneroLink.setColor(color));
        
        // LABEL is stored under a different property for each link kind, mirroring the writer,
        // which maps both "elnero.link.label" and "elnero.link.manual.type" to LABEL.
        String labelPropertyId = isTransformLink ? "elnero.link.label" : "elnero.link.manual.type";
            
        getSpecialProperty(properties, NeoSpecialProperty.LABEL)
            .ifPresent(prop -> setProperty(elneroLink, labelPropertyId, prop.getValue()));
        
        // The description always goes to the manual description property, whichever link type was
        // created.
        getSpecialProperty(properties, NeoSpecialProperty.DESCRIPTION)
            .ifPresent(prop -> setProperty(elneroLink, "elnero.link.manual.description", prop.getValue()));
        
        getSpecialProperty(properties, NeoSpecialProperty.SHOW_LABEL)
            .ifPresent(prop -> elneroLink.setShowLabel(((Integer)prop.getValue())));
        
        getSpecialProperty(properties, NeoSpecialProperty.STYLE)
            .ifPresent(prop -> elneroLink.setStyle(((Integer)prop.getValue())));
        
        getSpecialProperty(properties, NeoSpecialProperty.THICKNESS)
            .ifPresent(prop -> elneroLink.setThickness(((Integer)prop.getValue())));
        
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
     * A property counts as special only if its id is registered in NeoSpecialProperty and that
     * entry targets the given class.
     */
    private boolean isSpecialProperty(Property property, Class target) {
        Optional<NeoSpecialProperty> prop = NeoSpecialProperty.get(property.getId());
        return prop.isPresent() && prop.get().getTarget().equals(target);
    }
     
    private Optional<Property> getSpecialProperty(List<Property> properties, NeoSpecialProperty specialProperty) {
        return getProperty(properties, specialProperty.getId());
    }
    
    /**
     * With duplicate ids, findAny may return any one of the matches.
     */
    private Optional<Property> getProperty(List<Property> properties, String propertyId) {
        return properties
                .stream()
                .filter(prop -> prop.getId().equals(propertyId))
                .findAny();
    }
    
    /**
     * Wraps checked exceptions in RuntimeException so it can be called inside the ifPresent
     * lambdas, which cannot throw checked exceptions. The descriptor is looked up among the link's
     * own properties by id.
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
     * Builds a DisplayDescriptor from the JSON type name, using the Java class registered for that
     * name in TypeRegistry.
     */
    private DisplayDescriptor fromDto(Property property) {
        String id = property.getId();
        String displayName = property.getDisplayName();
        TypeDescriptor clientType = TypeRegistry.getDefault().getType(property.getType());
        Class type = clientType.getType();
        DisplayDescriptor result = new DisplayDescriptor(type, id, displayName);
        return result;
    }
    
    private Object toClientValue(PropertyDescriptor pd, Property property) throws Exception {
        Object value = property.getValue();
        return toClientValue(pd, value);
    }
    
    /**
     * A JSON array arrives as a List; it is first turned into an array whose element class is the
     * component type of the property's registered type, and only then translated by PartMapReader.
     */
    private Object toClientValue(PropertyDescriptor pd, Object value) throws Exception {
        TypeDescriptor type = TypeRegistry.getDefault().getType(pd.getType());

        if(value instanceof List) {
            List list = (List)value;
            Object [] valueArr = list.toArray();
            value = Converter.changeArrayType(valueArr, type.getType().getComponentType());
         }        
        value = partMapReader.translatePropertyValue(type, value);
        return value;
    }
}
