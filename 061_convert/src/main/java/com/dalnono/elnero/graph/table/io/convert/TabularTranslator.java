/*
 * Translates one row of a tabular source into Elnero parts. Each mapped tabular entity becomes an
 * entity and each mapped link a lightweight link, with cell values set as properties. The row is
 * read twice from the iterator: first typed with the entity column types, then, only if the
 * entities translated without error, with the link column types. Any exception during translation
 * becomes the row's error text with the row values appended. Entities pass through a part cache
 * keyed by part and row, while links share per-index templates kept across rows.
 */
package com.dalnono.elnero.graph.table.io.convert;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.graph.table.io.api.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.api.TabularGraphLink;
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
    /**
     * Template per link index, holding the properties of all of that link's mapped columns; every
     * row reuses it.
     */
    private final Map<Integer, ElneroLink> _templateLinks = new HashMap<Integer, ElneroLink>();

    public TabularGraphTranslateResult translate(TabularGraphIterator it, Map<Integer, TypeDescriptor> entityTypes, 
            Map<Integer, TypeDescriptor> linkTypes, List<TabularGraphEntity> entities, 
            List<TabularGraphLink> links, PartCache partCache) throws IOException{
        TabularGraphTranslateResult res = new TabularGraphTranslateResult();

        List<Object> row = it.getRow(entityTypes);
        
        try {
            res.setEntities(translateEntities(entities, row, partCache));
        } catch (Exception ex) {
            res.setError(ex.getMessage() + ": " + row);
        }

        if (res.getError() == null) {
            // The link row is read only after the entities succeeded, so a failed row leaves its
            // links unset.
            row = it.getRow(linkTypes);
            
            try {
                res.setLinks(translateLinks(links, row));
            } catch (Exception ex) {
                res.setError(ex.getMessage() + ": " + row);
            }
        }
        
        return res;
    }
    
    public Map<TabularGraphEntity, ElneroEntity> translateEntities(List<TabularGraphEntity> entities, List<Object> row, PartCache partCache) throws TypeInstantiationException, RowImportException {
        Map<TabularGraphEntity, ElneroEntity> ents = new HashMap<TabularGraphEntity, ElneroEntity>(entities.size());
        for (TabularGraphEntity e : entities) {
            // A cached entity for this part and row is used when present. Otherwise a new one is
            // built and handed to the cache, even when it is null because every cell was blank.
            ElneroEntity me = partCache.getEntityFromCache(e, row);
            if(me == null){
                me = translate(e, row);
                partCache.addEntity(e, row, me);
            }

            if (me != null) {
                ents.put(e, me);
            }
        }
        return ents;
    }

    private ElneroEntity translate(TabularGraphEntity entity, List<Object> row) throws TypeInstantiationException, RowImportException {
        ElneroEntity result = (ElneroEntity) EntityFactory.getDefault().createInstance(entity.getEntitySpecName(), false, true);
        if (translateProperties(entity, result, row)) {
            return result;
        }
        return null;
    }
    
    public Map<TabularGraphLink, ElneroLink> translateLinks(List<TabularGraphLink> links, List<Object> row) throws TypeInstantiationException, RowImportException {
        Map<TabularGraphLink, ElneroLink> ls = new HashMap<TabularGraphLink, ElneroLink>(links.size());
        for (TabularGraphLink link : links) {
            ElneroLink ml = translate(link, row);
            if (ml != null) {
                ls.put(link, ml);
            }
        }
        return ls;
    }

    /**
     * Unlike an entity, a link is returned even when all its cells are blank, because the result
     * of translateProperties is not checked here.
     */
    private ElneroLink translate(TabularGraphLink link, List<Object> row) throws RowImportException {
        ElneroLink template = getTemplateLink(link);
        ElneroLink instance = new LightWeightLink(template);
        
        translateProperties(link, instance, row);
        
        return instance;
    }

    private ElneroLink getTemplateLink(TabularGraphLink link) throws RowImportException {
        ElneroLink templateLink = _templateLinks.get(link.getIndex());
        // Built on first use as a manual-spec link whose property list holds each mapped column's
        // property once, even when two columns share a property.
        if(templateLink == null){
            templateLink = LinkFactory.getDefault().createInstance(ElneroLinkSpec.getManualSpec(), true);

            int[] columns = link.getColumns();
            for (int column : columns) {
                PropertyDescriptor prop = getProperty(link, column);
                if(!templateLink.getProperties().contains(prop))
                    templateLink.getProperties().add(prop);
            }
            
            _templateLinks.put(link.getIndex(), templateLink);
        }
        
        return templateLink;
    }
    
    /**
     * Returns false only when the part maps at least one column and none of them produced a value.
     * For example, an entity mapping columns 2 and 5 with both blank and blank cells ignored is
     * dropped. When blank cells are not ignored, a type default that is not null counts as a
     * value.
     */
    private boolean translateProperties(PropertyToColumnMap mappedPart, ElneroPart resultPart, List<Object> row) throws RowImportException{
        boolean noneSet = true;
        for (int column : mappedPart.getColumns()) {
            PropertyDescriptor prop = getProperty(mappedPart, column);
            Object objVal = getValue(column, row, prop);
            if (objVal != null) {
                noneSet = false;
                try {
                    setProperty(resultPart, prop, objVal);
                }
                catch (IllegalArgumentException ex) {
                    // A rejected value fails the whole row with the same message.
                    throw new RowImportException(ex.getMessage());
                }
            }
        }

        //don't import empty entities
        return mappedPart.getColumns().length <= 0 || !noneSet;
    }

    private PropertyDescriptor getProperty(PropertyToColumnMap part, int column) throws RowImportException {
        PropertyDescriptor prop = part.getProperty(column);
        if (prop == null) {
            throw new RowImportException("No property set for mapped column: " + column);
        }
        return prop;
    }

    /**
     * Columns past the end of a short row read as blank. Trimming, when enabled, runs before the
     * blank check, so the check sees the trimmed text. A blank cell becomes null, or the property
     * type's default value when blank cells are not ignored.
     */
    private Object getValue(int column, List<Object> row, PropertyDescriptor prop) {
        Object objVal = null;
        if(column < row.size())
            objVal = row.get(column);
        
        if(TabularGraphImportOptions.isTrimValues() && objVal instanceof String)
            objVal = StringUtilities.trim((String) objVal);
        if(StringUtilities.isNullString(objVal))
            objVal = null;
        if(objVal == null && !TabularGraphImportOptions.isBlankCellsIgnored())
            objVal = TypeRegistry.getDefault().getType(prop.getType()).getDefaultValue();
        return objVal;
    }

    private void setProperty(ElneroPart part, PropertyDescriptor prop, Object objVal) {
        // The descriptor is added only if absent, so two columns mapped to one property don't
        // duplicate it; the value from the later column wins.
        if(!part.getProperties().contains(prop))
            part.getProperties().add(prop);
        
        part.setValue(prop, objVal);
    }

    public static class RowImportException extends Exception {
        public RowImportException(String message) {
            super(message);
        }
    }
}
