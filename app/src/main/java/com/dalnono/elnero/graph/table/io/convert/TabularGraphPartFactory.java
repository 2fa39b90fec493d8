/*
 * Turns one row's values into lightweight entities and links. It makes one candidate per entity
 * type and per link type held in TabularGraphTypes. Each part's match and other property values
 * are picked from the row by column index, and one match value may be replaced by a calculated
 * one. processEntities runs first, and processLinks takes its output to find each link's
 * endpoints. The two shouldAdd hooks accept everything here, so overrides decide any filtering.
 */
package com.dalnono.elnero.graph.table.io.convert;

import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphEntityType;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLightweightEntity;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLightweightLink;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLightweightPart;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLinkType;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphPartType;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.Evaluator;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.util.ArrayList;
import java.util.List;

public class TabularGraphPartFactory {
    protected final TabularGraphTypes _types;

    public TabularGraphPartFactory(TabularGraphTypes types) {
        this._types = types;
    }
    
    /**
     * Yields one entity per entity type, in getEntityTypes order, because shouldAdd accepts every
     * type here.
     */
    public List<TabularGraphLightweightEntity> processEntities(List<Object> row) throws Exception {
        TabularGraphEntityType[] entityTypes = _types.getEntityTypes();
        List<TabularGraphLightweightEntity> lightEntities = new ArrayList<>(entityTypes.length);
        for (TabularGraphEntityType entityType : entityTypes) {
            if (shouldAdd(entityType, row)) {
                TabularGraphLightweightEntity lightEntity = new TabularGraphLightweightEntity();
                updatePart(lightEntity, entityType, row);
                lightEntities.add(lightEntity);
            }
        }
        return lightEntities;
    }

    public List<TabularGraphLightweightLink> processLinks(List<Object> row, List<TabularGraphLightweightEntity> entities) throws Exception {
        TabularGraphLinkType[] linkTypes = _types.getLinkTypes();
        List<TabularGraphLightweightLink> lightLinks = new ArrayList<>(linkTypes.length);
        for (TabularGraphLinkType linkType : linkTypes) {
            TabularGraphLightweightLink lightLink = getLinkWithEndpoints(linkType, entities);
            TabularGraphLightweightEntity source = lightLink.sourceEntity;
            TabularGraphLightweightEntity target = lightLink.targetEntity;
            // A link is kept only when this row supplied both endpoints and they are not equal.
            // updatePart runs before shouldAdd, so the hook sees filled values.
            if (source != null && target != null && !source.equals(target)) {
                updatePart(lightLink, linkType, row);
                if (shouldAdd(linkType, lightLink)) {
                    lightLinks.add(lightLink);
                }
            }
        }
        return lightLinks;
    }

    protected boolean shouldAdd(TabularGraphEntityType type, List<Object> row) throws Exception {
        return true;
    }
    
    protected boolean shouldAdd(TabularGraphLinkType type, TabularGraphLightweightLink lightLink) throws Exception {
        return true;
    }
    
    /**
     * The row list is kept by reference. Match values are filled before updateCalculatedValue may
     * overwrite one of them.
     */
    protected void updatePart(TabularGraphLightweightPart part, TabularGraphPartType type, List<Object> row) {
        part.type = type;
        part.matchPropertyValues = getValues(row, type.matchPropertyIndexes);
        part.otherPropertyValues = getValues(row, type.otherPropertyIndexes);
        part.row = row;
        updateCalculatedValue(part);
    }

    /**
     * Scans this row's entities for the link's source and target definitions and stops once both
     * are found. Because of the else-if, when source and target are the same definition only
     * sourceEntity is set. The link then has no target and is dropped.
     */
    protected TabularGraphLightweightLink getLinkWithEndpoints(TabularGraphLinkType type, List<TabularGraphLightweightEntity> entities) {
        TabularGraphLightweightLink lightLink = new TabularGraphLightweightLink();
        TabularGraphEntity source = type.tabularLink.getSource();
        TabularGraphEntity target = type.tabularLink.getTarget();
        for (TabularGraphLightweightEntity lightEntity : entities) {
            TabularGraphEntityType lightEntityType = (TabularGraphEntityType) lightEntity.type;
            TabularGraphEntity tabularEntity = lightEntityType.tabularEntity;
            if (source.equals(tabularEntity)) {
                lightLink.sourceEntity = lightEntity;
                if (lightLink.targetEntity != null) {
                    break;
                }
            }
            else if (target.equals(tabularEntity)) {
                lightLink.targetEntity = lightEntity;
                if (lightLink.sourceEntity != null) {
                    break;
                }
            }
        }
        return lightLink;
    }

    /**
     * Applies only when a calculated index is set, its descriptor has an evaluator, and its
     * default value is a String. That string is evaluated against a map from each other property
     * to this part's value. A null result leaves the column value in place.
     */
    protected void updateCalculatedValue(TabularGraphLightweightPart part) {
        TabularGraphPartType type = part.type;
        if (type.calculatedPropertyIndex >= 0) {
            DisplayDescriptor calculatedProp = (DisplayDescriptor) type.matchProperties[type.calculatedPropertyIndex];

            Evaluator eval = calculatedProp.getEvaluator();
            if (eval != null) {
                DataSources.Map dataSource = new DataSources.Map();
                for (int i = 0; i < type.otherProperties.length; i++) {
                    PropertyDescriptor property = type.otherProperties[i];
                    Object value = part.otherPropertyValues[i];
                    dataSource.put(property, value);
                }
                Object defaultValue = calculatedProp.getDefaultValue();
                if (defaultValue instanceof String) {
                    Object calculatedValue = eval.evaluate((String) defaultValue, dataSource);
                    if (calculatedValue != null) {
                        part.matchPropertyValues[type.calculatedPropertyIndex] = calculatedValue;
                    }
                }
            }
        }
    }

    /**
     * Indexes outside the row leave a null slot. For indexes [0, 5, -1] on a 3-column row, the
     * result is [row[0], null, null].
     */
    protected Object[] getValues(List<Object> row, int[] indexes) {
        int count = indexes.length;
        Object[] values = new Object[count];
        for (int j = 0; j < count; j++) {
            int index = indexes[j];
            if ((index >= 0) && (index < row.size())) {
                Object obj = row.get(index);
                values[j] = obj;
            }
        }
        return values;
    }
}
