/*
 * Builds graph entities from tabular files for a transform that starts from one input entity,
 * without creating any links. The part factory keeps a row's lightweight link only when the link's
 * index matches a configured link and the input-side cell translates to an entity that matches the
 * input entity. filterEntities then drops entities not touched by any kept link. translate turns
 * only output-side entities into ElneroEntity objects. The reverse flag swaps the sides
 * throughout: when set, a link's target is the input side and its source is the output side.
 * generateLinks contributes no links.
 */
package com.dalnono.elnero.tabular.transforms.run.v2.graph;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphBuilder;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphPartFactory;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphTypes;
import com.dalnono.elnero.graph.table.io.convert.TabularTranslator;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphEntityType;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLightweightEntity;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLightweightLink;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLinkType;
import com.dalnono.elnero.matching.MatchingRule;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.BulkStatusDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;

public class TabularTransformGraphBuilderV2 extends TabularGraphBuilder {
    private final List<TabularGraphLink> links;
    private final ElneroEntity inputEntity;
    private final boolean reverse;
    private final EntityRegistry registry;
    /**
     * Incremented once per row in processRow, so the count covers every row the base builder
     * iterates, kept or not.
     */
    private final BulkStatusDisplayer status = new BulkStatusDisplayer("%d rows processed", 500L);

    public TabularTransformGraphBuilderV2(GraphID graphID, TabularGraph tabularGraph, List<File> files, ProgressHandle handle, List<TabularGraphLink> links, ElneroEntity inputEntity, boolean reverse) {
        super(graphID, tabularGraph, files, handle);
        Args.notNull(graphID, "graphID");
        Args.notNull(tabularGraph, "tabularGraph");
        Args.notNullOrEmpty(files, "files");
        Args.notNull(handle, "handle");
        Args.notNullOrEmpty(links, "links");
        Args.notNull(inputEntity, "inputEntity");
        this.links = links;
        this.inputEntity = inputEntity;
        this.reverse = reverse;
        // Looked up once per builder and reused by every shouldAdd match, since that check runs
        // for each row and each configured link.
        this.registry = EntityRegistry.forGraphID(graphID);
    }
    
    public List<TabularGraphLink> getLinks() {
        return links;
    }
    
    /**
     * Gathers the source and target of each configured link; the set collapses an entity shared by
     * several links into one, and the returned list has no defined order.
     */
    public List<TabularGraphEntity> getEntities() {
        Set<TabularGraphEntity> entities = new HashSet<>();
        links.forEach(l -> {
            entities.add(l.getSource());
            entities.add(l.getTarget());
        });
        return new ArrayList<>(entities);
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
     * Edits lightEntities in place through the iterator; an entity survives only if it equals the
     * source or target of some kept lightweight link, so an empty lightLinks list empties
     * lightEntities.
     */
    protected void filterEntities(List<TabularGraphLightweightLink> lightLinks, List<TabularGraphLightweightEntity> lightEntities) {
        Args.notNull(lightLinks, "lightLinks");
        Args.notNull(lightEntities, "lightEntities");
            
        Iterator<TabularGraphLightweightEntity> itr = lightEntities.iterator();
        while (itr.hasNext()) {
            boolean found = false;
            TabularGraphLightweightEntity entity = itr.next();
            for(TabularGraphLightweightLink lightLink :lightLinks) {
                if(entity.equals(lightLink.sourceEntity) || entity.equals(lightLink.targetEntity)) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                itr.remove();
            }
        }
    }

    @Override
    protected ElneroEntity translate(TabularTranslator translator, TabularGraphLightweightEntity entity) throws TypeInstantiationException, TabularTranslator.RowImportException {
        Args.notNull(translator, "translator");
        Args.notNull(entity, "entity");
        // An entity merged with duplicates still counts as output if any duplicate sits on the
        // output side; otherwise null is returned and no entity is produced for it.
        boolean isOutputEntity = isOutputEntity(entity);
        if(!isOutputEntity) {
            isOutputEntity = entity.duplicates.stream().anyMatch((l) -> (isOutputEntity(l)));
        }
        return isOutputEntity ? super.translate(translator, entity) : null;
    }

    protected Map<ElneroLink, LinkEntityIDs> generateLinks(List<ElneroEntity> entities) throws TabularTranslator.RowImportException {
        Args.notNull(entities, "entities");
        // Returning an empty map here means the translated entities are never joined by links;
        // only which entities appear is decided by this builder.
        return Collections.EMPTY_MAP;
    }

    /**
     * Compares column arrays by content, not identity. Example: a configured link with source
     * columns [0] and target [2]; an entity over [2] is output when reverse is false, while with
     * reverse true only an entity over [0] is.
     */
    private boolean isOutputEntity(TabularGraphLightweightEntity entity) {
        Args.notNull(entity, "entity");
        return links.stream().anyMatch((tabularLink) -> {
            TabularGraphEntity tabularEntity = ((TabularGraphEntityType) entity.type).tabularEntity;
            TabularGraphEntity outputEntity = reverse ? tabularLink.getSource() : tabularLink.getTarget();
            return Arrays.equals(tabularEntity.getColumns(), outputEntity.getColumns());
        });
    }

    private class TabularTransformPartFactory extends TabularGraphPartFactory {

        public TabularTransformPartFactory(TabularGraphTypes types) {
            super(types);
        }

        // Adds a link only if its input-side entity matches the transform's input entity.
        protected boolean shouldAdd(TabularGraphLinkType type, TabularGraphLightweightLink lightLink) throws Exception {
            Args.notNull(type, "type");
            Args.notNull(lightLink, "lightLink");
            // The link type is tied to a configured link only by index, so a type whose index
            // matches no configured link is never added.
            int index = type.tabularLink.getIndex();
            for (TabularGraphLink tabularLink : links) {
                if (index == tabularLink.getIndex()) {
                    TabularGraphLightweightEntity lightEntity = reverse ? lightLink.targetEntity : lightLink.sourceEntity;
                    // A fresh translator builds the input-side entity from this row's cells alone;
                    // a null result, such as from an empty cell, leaves the link out.
                    TabularTranslator translator = new TabularTranslator();
                    ElneroEntity entity = translator.translate(((TabularGraphEntityType) lightEntity.type).tabularEntity, lightLink.row);
                    // Only an exact MATCH from the default rule counts; any weaker result rejects
                    // the link for this configured link, and the loop tries the others.
                    if (entity != null && MatchingRule.Default.getMatch(registry, entity, inputEntity) == MatchingRule.MATCH) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
