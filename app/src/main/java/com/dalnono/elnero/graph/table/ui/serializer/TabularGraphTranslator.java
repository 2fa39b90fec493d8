/*
 * Converts between the in-memory TabularGraph and its XML stub tree in both directions. Reading
 * builds a DefaultTabularGraph and derives the header-and-type layout from the two row flags. It
 * then translates the entities into an id-keyed map before resolving each link's endpoints through
 * it. Writing numbers the entities from 0 into a reverse map that link translation then uses, so
 * entities must be handled before links. Property types go through the default TypeRegistry by
 * name on write and back by name on read, so both sides need the same registered types.
 */
package com.dalnono.elnero.graph.table.ui.serializer;

import com.dalnono.elnero.graph.table.HeaderTypeOptions;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraph;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraphEntity;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraphLink;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TabularGraphTranslator {

    /**
     * Only static methods are offered, so no instance is made.
     */
    private TabularGraphTranslator() {
    }

    public static TabularGraph translate(TabularGraphStub stub) {
        TabularGraph tabularGraph = new DefaultTabularGraph();

        // Chooses one of five layouts. With both rows present, the lower index comes first: type 0
        // and header 1 give TYPE_THEN_HEAD, while header 0 and type 1, or equal indices, give
        // HEAD_THEN_TYPE.
        if (stub.hasTypeRow()) {
            if (stub.hasHeaderRow()) {
                if (stub.getTypeRowIndex() < stub.getHeaderRowIndex()) {
                    tabularGraph.setHeaderTypeOptions(HeaderTypeOptions.TYPE_THEN_HEAD);
                } else {
                    tabularGraph.setHeaderTypeOptions(HeaderTypeOptions.HEAD_THEN_TYPE);
                }
            } else {
                tabularGraph.setHeaderTypeOptions(HeaderTypeOptions.TYPE_ONLY);
            }
        } else {
            if (stub.hasHeaderRow()) {
                tabularGraph.setHeaderTypeOptions(HeaderTypeOptions.HEAD_ONLY);
            } else {
                tabularGraph.setHeaderTypeOptions(HeaderTypeOptions.NO_HEAD_OR_TYPE);
            }
        }

        tabularGraph.setName(stub.getName());
        // getDescription never returns null, so the graph gets an empty string when the element
        // was absent.
        tabularGraph.setDescription(stub.getDescription());
        tabularGraph.setSavedDate(stub.getSavedDate());

        // Maps each stored id to its new entity. A repeated id keeps the later entity in the map,
        // though both entities are still put into the graph.
        Map<Integer, TabularGraphEntity> idTBGEntityMap = new HashMap<>(stub.getEntities().size());
        for (TabularGraphEntityStub entityStub : stub.getEntities()) {
            TabularGraphEntity tbGEntity = translate(entityStub);
            idTBGEntityMap.put(entityStub.getId(), tbGEntity);
            tabularGraph.putEntity(tbGEntity);
        }

        // Runs after all entities exist so that every source and target id can be looked up. An id
        // with no matching entity gives null as that endpoint.
        for (TabularGraphLinkStub linkStub : stub.getLinks()) {
            tabularGraph.putLink(translate(linkStub, idTBGEntityMap));
        }
        
        // Merged into the graph's own map rather than replacing it.
        Map<String, Set<String>> typeStrictProperties = translateStrictProperties(stub);
        tabularGraph.getTypeStrictProperties().putAll(typeStrictProperties);
        
        return tabularGraph;
    }

    /**
     * Builds the entity from its stored type name and places each mapped property under its column
     * number.
     */
    private static TabularGraphEntity translate(TabularGraphEntityStub stub) {
        DefaultTabularGraphEntity entity = new DefaultTabularGraphEntity(stub.getType());
        for (MappedPropertyStub propStub : stub.getMappedProperties()) {
            entity.put(propStub.getColumn(), translate(propStub));
        }
        return entity;
    }

    private static TabularGraphLink translate(TabularGraphLinkStub stub, Map<Integer, TabularGraphEntity> idTBGEntityMap) {
        // Endpoints come from the id map filled by the entity loop, so every link that names an id
        // shares the same entity object.
        TabularGraphLink tbLink = new DefaultTabularGraphLink(idTBGEntityMap.get(stub.getSourceEntity()), idTBGEntityMap.get(stub.getTargetEntity()));
        tbLink.setIndex(stub.getIndex());
        for (MappedPropertyStub propStub : stub.getMappedProperties()) {
            tbLink.put(propStub.getColumn(), translate(propStub));
        }

        return tbLink;
    }

    private static PropertyDescriptor translate(MappedPropertyStub stub) {
        // Resolves the stored type name back to a descriptor type through the registry, and takes
        // the name and display name as stored. A display name left out on write arrives here as
        // null.
        PropertyDescriptor descriptor = new PropertyDescriptor(TypeRegistry.getDefault().getType(stub.getType()).getType(), stub.getName(), stub.getDisplayName());
        descriptor.setHidden(stub.isHidden());
        descriptor.setNullable(stub.isNullable());
        descriptor.setReadonly(stub.isReadonly());
        return descriptor;
    }

    /**
     * Builds a map from spec name to property-name set. Duplicate names within one spec collapse
     * into one entry, and a spec name listed twice keeps only the later set. An absent element
     * gives an empty map.
     */
    private static Map<String, Set<String>> translateStrictProperties(TabularGraphStub stub) {
        Map<String, Set<String>> typeStrictProperties = new HashMap<>();
        List<StrictPropertiesTypeStub> strictPropertyTypes = stub.getStrictProperties();
        for (StrictPropertiesTypeStub strictPropertyType : strictPropertyTypes) {
            String specName = strictPropertyType.getSpecName();
            List<StrictPropertyStub> propertyNames = strictPropertyType.getPropertyNames();
            Set<String> propNames = new HashSet<>(propertyNames.size());
            for (StrictPropertyStub propertyName : propertyNames) {
                propNames.add(propertyName.getName());
            }
            typeStrictProperties.put(specName, propNames);
        }
        return typeStrictProperties;
    }

    /**
     * Row indices are stored only when the row exists; otherwise the index is written as 0.
     */
    public static TabularGraphStub translate(TabularGraph mapping) {
        TabularGraphStub stub = new TabularGraphStub();

        boolean hasTypeRow = mapping.hasTypeRow();
        if (hasTypeRow) {
            stub.setHasTypeRow(hasTypeRow, mapping.getTypeRowIndex());
        } else {
            stub.setHasTypeRow(hasTypeRow);
        }

        boolean hasHeaderRow = mapping.hasHeaderRow();
        if (hasHeaderRow) {
            stub.setHasHeaderRow(hasHeaderRow, mapping.getHeaderRowIndex());
        } else {
            stub.setHasHeaderRow(hasHeaderRow);
        }

        stub.setName(mapping.getName());
        stub.setDescription(mapping.getDescription());
        // Counts are taken from the list sizes; for example, three entities and two links give
        // numEntities 3 and numLinks 2.
        stub.setNumEntities(mapping.getEntities().size());
        stub.setNumLinks(mapping.getLinks().size());
        stub.setSavedDate(mapping.getSavedDate());

        Map<TabularGraphEntity, Integer> tbgEntityIDMap = new HashMap<>(mapping.getEntities().size());
        // Must run before translateLink, which reads the ids this call puts into tbgEntityIDMap.
        stub.setEntities(translateEntity(mapping.getEntities(), tbgEntityIDMap));
        stub.setLinks(translateLink(mapping.getLinks(), tbgEntityIDMap));
        stub.setStrictProperties(translatStrictProperties(mapping));

        return stub;
    }

    private static List<TabularGraphEntityStub> translateEntity(List<TabularGraphEntity> entities, Map<TabularGraphEntity, Integer> tbgEntityIDMap) {
        List<TabularGraphEntityStub> stubEntities = new ArrayList<>(entities.size());
        // Ids follow list order from 0, so entities A, B, C become 0, 1, 2. The map is keyed by
        // the entity objects through their equals and hashCode.
        int id = 0;
        for (TabularGraphEntity entity : entities) {
            tbgEntityIDMap.put(entity, id);
            TabularGraphEntityStub entityStub = new TabularGraphEntityStub();

            String typeName = entity.getEntitySpecName();
            entityStub.setType(typeName);
            entityStub.setId(id++);

            for (int column : entity.getColumns()) {
                PropertyDescriptor pd = entity.getProperty(column);
                entityStub.addMappedProperty(translate(pd, column));
            }

            stubEntities.add(entityStub);
        }
        return stubEntities;
    }

    private static List<TabularGraphLinkStub> translateLink(List<TabularGraphLink> links, Map<TabularGraphEntity, Integer> tbgEntityIDMap) {
        List<TabularGraphLinkStub> stubLinks = new ArrayList<>(links.size());
        for (TabularGraphLink link : links) {
            TabularGraphLinkStub linkStub = new TabularGraphLinkStub();
            // Each endpoint must be one of the graph's entities. Otherwise get returns null, and
            // unboxing it into the int setter throws NullPointerException.
            linkStub.setSourceEntity(tbgEntityIDMap.get(link.getSource()));
            linkStub.setTargetEntity(tbgEntityIDMap.get(link.getTarget()));
            linkStub.setIndex(link.getIndex());

            // Properties are written in the order getColumns returns them. Each is tagged with its
            // column so reading can put it back under the same number.
            for (int column : link.getColumns()) {
                PropertyDescriptor pd = link.getProperty(column);
                linkStub.addMappedProperty(translate(pd, column));
            }

            stubLinks.add(linkStub);
        }
        return stubLinks;
    }

    private static MappedPropertyStub translate(PropertyDescriptor descriptor, int column) {
        MappedPropertyStub mappedPropStub = new MappedPropertyStub();
        mappedPropStub.setColumn(column);
        mappedPropStub.setName(descriptor.getName());
        mappedPropStub.setDisplayName(descriptor.getDisplayName());
        // The type is stored by its registry name, which the read side looks up again.
        TypeDescriptor type = TypeRegistry.getDefault().getType(descriptor.getType());
        mappedPropStub.setType(type.getTypeName());
        mappedPropStub.setHidden(descriptor.isHidden());
        mappedPropStub.setNullable(descriptor.isNullable());
        mappedPropStub.setReadonly(descriptor.isReadonly());
        return mappedPropStub;
    }
    
    private static List<StrictPropertiesTypeStub> translatStrictProperties(TabularGraph mapping) {
        List<StrictPropertiesTypeStub> typeStrictProperties = new ArrayList<>();
        // Each spec becomes one stub. Property order in the written list follows the set's
        // iteration order.
        for(Map.Entry<String, Set<String>> entrySet : mapping.getTypeStrictProperties().entrySet()) {
            String specName = entrySet.getKey();
            Set<String> propNames = entrySet.getValue();
            List<StrictPropertyStub> propertyNames = new ArrayList<>(propNames.size());
            for(String propName : propNames) {
                propertyNames.add(new StrictPropertyStub(propName));
            }
            typeStrictProperties.add(new StrictPropertiesTypeStub(specName, propertyNames));
        }
        return typeStrictProperties;
    }
}
