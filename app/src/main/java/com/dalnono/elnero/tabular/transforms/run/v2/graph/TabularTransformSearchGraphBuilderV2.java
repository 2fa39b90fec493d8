/*
 * Builds graph entities from tabular files by keeping only those whose cells contain the input
 * entity's value as text, ignoring case, and creates no links. The constructor reduces the input
 * entity to one lowercased search string. The same searchMatch test then runs at three points: the
 * part factory's entity shouldAdd, filterEntities, and translate. The link shouldAdd always
 * returns false and generateLinks returns an empty map.
 */
package com.dalnono.elnero.tabular.transforms.run.v2.graph;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphBuilder;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphPartFactory;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphTypes;
import com.dalnono.elnero.graph.table.io.convert.TabularTranslator;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphEntityType;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLightweightEntity;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLightweightLink;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLinkType;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.BulkStatusDisplayer;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.util.Exceptions;

public class TabularTransformSearchGraphBuilderV2 extends TabularGraphBuilder {
    private final BulkStatusDisplayer status = new BulkStatusDisplayer("%d rows processed", 500L);
    /**
     * Kept lowercased so each comparison lowercases only the cell text.
     */
    private String searchText = null;

    public TabularTransformSearchGraphBuilderV2(GraphID graphID, TabularGraph tabularGraph, List<File> files, ProgressHandle handle, ElneroEntity inputEntity) {
        super(graphID, tabularGraph, files, handle);
        Args.notNull(graphID, "graphID");
        Args.notNull(tabularGraph, "tabularGraph");
        Args.notNullOrEmpty(files, "files");
        Args.notNull(handle, "handle");
        Args.notNull(inputEntity, "inputEntity");
        // Only the input entity's value string is used; the entity itself is not kept.
        searchText = inputEntity.getValueString();
        if (searchText != null) {
            searchText = searchText.toLowerCase();
        }
    }
    
    protected TabularGraphPartFactory createPartFactory() {
        return new TabularTransformPartFactory(_types);
    }
    
    @Override
    protected boolean processRow(TabularGraphIterator rowIterator) throws Exception {
        Args.notNull(rowIterator, "rowIterator");
        status.increment();
        return super.processRow(rowIterator);
    }

    /**
     * When searchMatch throws for an entity, the stack trace is printed and that entity stays in
     * the list, because removal is skipped; the loop goes on with the next entity.
     */
    protected void filterEntities(List<TabularGraphLightweightLink> lightLinks, List<TabularGraphLightweightEntity> lightEntities) {
        Args.notNull(lightLinks, "lightLinks");
        Args.notNull(lightEntities, "lightEntities");
            
        Iterator<TabularGraphLightweightEntity> itr = lightEntities.iterator();
        while (itr.hasNext()) {
            try {
                TabularGraphLightweightEntity entity = itr.next();
                if (!searchMatch(entity)) {
                    itr.remove();
                }
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    @Override
    protected ElneroEntity translate(TabularTranslator translator, TabularGraphLightweightEntity entity) throws TypeInstantiationException, TabularTranslator.RowImportException {
        Args.notNull(translator, "translator");
        Args.notNull(entity, "entity");
        // The search test is repeated here, so an entity that reaches translation without matching
        // yields null.
        return searchMatch(entity) ? super.translate(translator, entity) : null;
    }
    
    private boolean searchMatch(TabularGraphLightweightEntity entity) throws TabularTranslator.RowImportException, TypeInstantiationException {
        Args.notNull(entity, "entity");
        return searchMatch((TabularGraphEntityType) entity.type, entity.row);
    }
    
    /**
     * Every column index of the entity type must lie within the row, or row.get throws. Example:
     * searchText "ali" and a cell "Alice" become "alice", which contains "ali", so true is
     * returned at the first such column.
     */
    private boolean searchMatch(TabularGraphEntityType type, List<Object> row) throws TabularTranslator.RowImportException, TypeInstantiationException {
        Args.notNull(type, "type");
        Args.notNull(row, "row");
            if (searchText == null) {
                return false;
            }
            for(int column : type.tabularEntity.getColumns()) {
                Object cellValue = row.get(column);
                if(cellValue != null) {
                    // Matching is a case-insensitive substring test over the entity's columns. A
                    // null cell is skipped. A null searchText, from an input with no value, matches
                    // nothing.
                    if(cellValue.toString().toLowerCase().contains(searchText)) {
                        return true;
                    }
                }
            }
        return false;
    }

    protected Map<ElneroLink, LinkEntityIDs> generateLinks(List<ElneroEntity> entities) throws TabularTranslator.RowImportException {
        Args.notNull(entities, "entities");
        return Collections.EMPTY_MAP;
    }

    private class TabularTransformPartFactory extends TabularGraphPartFactory {

        public TabularTransformPartFactory(TabularGraphTypes types) {
            super(types);
        }
        
        /**
         * Entities are screened by the same search test when parts are created, before
         * filterEntities and translate check them again.
         */
        protected boolean shouldAdd(TabularGraphEntityType type, List<Object> row) throws Exception {
            Args.notNull(type, "type");
            Args.notNull(row, "row");
            return searchMatch(type, row);
        }

        /**
         * Rejecting every lightweight link, together with the empty generateLinks result, leaves
         * the built graph with entities only.
         */
        protected boolean shouldAdd(TabularGraphLinkType type, TabularGraphLightweightLink lightLink) throws Exception {
            Args.notNull(type, "type");
            Args.notNull(lightLink, "lightLink");
            return false;
        }
    }
}
