/*
 * Turns one table row into graph entities and links according to column-to-property mappings. The
 * iterator-based translate reads the row twice, converted to the entity column types and to the
 * link column types. It builds entities first and builds links only if entities succeeded,
 * reporting any failure as an error string in the result rather than throwing. Entities are looked
 * up in a PartCache keyed by table entity and row values before being created. Links are
 * light-weight links built over a template link that this translator keeps per link mapping for
 * its whole lifetime.
 */
package com.dalnono.elnero.graph.table.io.convert;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.table.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabularTranslator {
    private final EntityFactory _entityFactory;
    private final LinkFactory _linkFactory;
    /**
     * Template links keyed by the table link's index, built on first use by getTemplateLink.
     */
    private final Map<Integer, ElneroLink> _templateLinks = new HashMap<>();

    public TabularTranslator() {
        this(EntityFactory.getDefault(), LinkFactory.getDefault());
    }
    public TabularTranslator(EntityFactory entityFactory, LinkFactory linkFactory) {
        _entityFactory = entityFactory;
        _linkFactory = linkFactory;
    }
    
    public TabularGraphTranslateResult translate(
            TabularGraphIterator rowIterator,
            Map<Integer, TypeDescriptor> entityDesiredColumnTypes,
            Map<Integer, TypeDescriptor> linkDesiredColumnTypes,
            final List<TabularGraphEntity> tableEntities,
            List<TabularGraphLink> tableLinks, 
            PartCache partCache
    ) throws IOException {
        
        TabularGraphTranslateResult translateResult = new TabularGraphTranslateResult();
        // Any exception from entity translation, including RowImportException, becomes the
        // result's error, with the row values appended to the message.
        final List<Object> entityRow = rowIterator.getRow(entityDesiredColumnTypes);
        try {
            translateResult.setEntities(translateEntities(tableEntities, entityRow, partCache));
        } catch (Exception ex) {
            translateResult.setError(ex.getMessage() + ": " + entityRow);
        }

        // Links are skipped when entities failed, so a result never holds links for a row whose
        // entities are missing.
        if (translateResult.getError() == null) {
            List<Object> linkRow = rowIterator.getRow(linkDesiredColumnTypes);
            try {
                translateResult.setLinks(translateLinks(tableLinks, linkRow));
            } catch (Exception ex) {
                translateResult.setError(ex.getMessage() + ": " + linkRow);
            }
        }
        
        return translateResult;
    }

    public Map<TabularGraphEntity, ElneroEntity> translateEntities(List<TabularGraphEntity> tableEntities, List<Object> rowValues, PartCache partCache) throws TypeInstantiationException, RowImportException {
        final Map<TabularGraphEntity, ElneroEntity> entities = new HashMap<>(tableEntities.size());
        for(TabularGraphEntity tableEntity : tableEntities) {

            // On a cache miss the freshly translated entity is handed to the cache, even when it
            // is null because all its mapped values were null.
            ElneroEntity entity = partCache.getEntityFromCache(tableEntity, rowValues); 
            if(entity == null) {
                entity = translate(tableEntity, rowValues);
                partCache.addEntity(tableEntity, rowValues, entity);
            }
            
            // Entities whose mapped values were all null are left out of the map.
            if(entity != null) {
                entities.put(tableEntity, entity);
            }
        }
        return entities;
    }

    public ElneroEntity translate(TabularGraphEntity tableEntity, List<Object> rowValues) throws TypeInstantiationException, RowImportException {
        ElneroEntity entity = _entityFactory.createInstance(tableEntity.getEntitySpecName(), false, true);
        // The entity is returned only if translateProperties reports a non-null value or the
        // mapping has no columns.
        boolean notNull = translateProperties(tableEntity, entity, rowValues);
        if (notNull) {
            return entity;
        }

        return null;
    }

    public Map<TabularGraphLink, ElneroLink> translateLinks(List<TabularGraphLink> tableLinks, List<Object> rowValues) throws TypeInstantiationException, RowImportException {
        Map<TabularGraphLink, ElneroLink> links = new HashMap<>(tableLinks.size());
        for(TabularGraphLink tableLink : tableLinks) {
            // translate always returns a link and ignores translateProperties' null report, so a
            // link is kept even when all its cells are empty, unlike entities.
            ElneroLink link = translate(tableLink, rowValues);
            if(link != null) {
                links.put(tableLink, link);
            }
        }
        return links;
    }

    public ElneroLink translate(TabularGraphLink tableLink, List<Object> rowValues) throws RowImportException {
        ElneroLink templateLink = getTemplateLink(tableLink);
        ElneroLink elneroLink = new LightWeightLink(templateLink);
        translateProperties(tableLink, elneroLink, rowValues);
        return elneroLink;
    }

    private ElneroLink getTemplateLink(TabularGraphLink tableLink) throws RowImportException {
        // Built once per link mapping with the manual link spec and every mapped property added
        // once. Later rows reuse the same template, so translation depends on call order only for
        // its first row.
        ElneroLink templateLink = _templateLinks.get(tableLink.getIndex());
        if (templateLink == null) {
            templateLink = _linkFactory.createInstance(ElneroLinkSpec.getManualSpec(), true);

            for (int column : tableLink.getColumns()) {
                PropertyDescriptor pd = getProperty(tableLink, column);
                if (!templateLink.getProperties().contains(pd)) {
                    templateLink.getProperties().add(pd);
                }
            }
            _templateLinks.put(tableLink.getIndex(), templateLink);
        }
        return templateLink;
    }

    /**
     * Returns false only when at least one column is mapped and every value came back null. For
     * example, with columns [3, 4] both blank and blank cells ignored, the result is false. An
     * IllegalArgumentException from setting a value is rethrown as RowImportException so it
     * reaches the row error.
     */
    private boolean translateProperties(PropertyToColumnMap map, ElneroPart elneroPart, List<Object> rowValues) throws RowImportException {
        boolean allPropertiesNull = true;
        for (int column : map.getColumns()) {
            PropertyDescriptor pd = getProperty(map, column);
            Object value = getValue(column, rowValues, pd);
            if (value != null) {
                allPropertiesNull = false;
                try {
                    setProperty(elneroPart, pd, value);
                } catch (IllegalArgumentException ex) {
                    throw new RowImportException(ex.getMessage());
                }
            }
        }

        return map.getColumns().length <= 0 || !allPropertiesNull;// only omit entity/link if all configured properties are null
    }

    private PropertyDescriptor getProperty(PropertyToColumnMap map, int column) throws RowImportException {
        PropertyDescriptor pd = map.getProperty(column);
        if(pd == null) {
            throw new RowImportException("No property set for mapped column: " + column);
        }
        return pd;
    }

    /**
     * Columns past the end of a short row read as null instead of failing. Values that
     * StringUtilities.isNullString accepts also become null. When blank cells are not ignored,
     * null is replaced by the property type's default value, so the cell then counts as non-null
     * in translateProperties.
     */
    private Object getValue(int column, List<Object> rowValues, PropertyDescriptor pd) {
        Object value = null;

        if (column < rowValues.size()) {
            value = rowValues.get(column);
        }

        if(TabularGraphImportOptions.isTrimValues() && value instanceof String) {
            value = StringUtilities.trim((String) value);
        }

        if(StringUtilities.isNullString(value)) {
            value = null;
        }
        
        if (value == null && !TabularGraphImportOptions.isBlankCellsIgnored()) {
            value = TypeRegistry.getDefault().getType(pd.getType()).getDefaultValue();
        }

        return value;
    }

    /**
     * The property is added to the part's property list first if it is missing, before its value
     * is set.
     */
    private void setProperty(ElneroPart part, PropertyDescriptor pd, Object value) {
        if (!part.getProperties().contains(pd)) {
            part.getProperties().add(pd);
        }
        part.setValue(pd, value);
    }

    /**
     * Checked exception for failures tied to a single row; translate turns its message into the
     * result's error text.
     */
    public static class RowImportException extends Exception {
        public RowImportException(String message) {
            super(message);
        }
    }
}
