/*
 * Builds a graph in the store from tabular files. Each importer's rows go through processRow,
 * where the part factory turns every row into lightweight entities and links. The entities are
 * grouped under their type's matchable collection and the links gather in _allLinks. generateGraph
 * then merges equal entities, translates the unique ones in parallel up to the entity limit, and
 * adds them to the store. It next translates only the links whose two endpoints received an
 * ElneroEntity, then writes random positions. The counters and link list fill up during row
 * reading and feed the progress totals of each later phase.
 */
package com.dalnono.elnero.graph.table.io.convert;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.IdentityProvider;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.TabularGraphFileImporterFactory;
import com.dalnono.elnero.graph.table.io.TabularGraphImporter;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphEntityType;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLightweightEntity;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLightweightLink;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLightweightPart;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLinkType;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphMatchableEntities;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.util.Exceptions;

public class TabularGraphBuilder {

    /**
     * Unseeded, so entity positions differ on every import.
     */
    protected static final Random RAND = new Random();
    protected final TabularGraph _tabularGraph;
    protected final TabularGraphConvertResult _result;
    protected final ProgressHandle _handle;
    protected final TabularGraphTypes _types;
    protected final TabularGraphPartFactory _partFactory;
    /**
     * One entry per link found in any row, duplicates included. generateLinks collapses equal
     * links only when link merging is enabled.
     */
    protected final List<TabularGraphLightweightLink> _allLinks = new ArrayList<>();
    protected final List<File> _files;
    /**
     * Entities counted before merging. It forms the first part of each later progress total.
     */
    protected int _allEntityCount = 0;
    /**
     * Raised once per unique entity in the merge loop and once per duplicate in logEntitiesMerged,
     * so it counts every entity the merge step has placed.
     */
    protected int _entitiesMerged = 0;

    public TabularGraphBuilder(GraphID graphID, TabularGraph tabularGraph, List<File> files, ProgressHandle handle) {
        _tabularGraph = tabularGraph;
        _files = files;
        _result = new TabularGraphConvertResult();
        _result.setGraphID(graphID);
        _result.setSavedName(_tabularGraph.getName());
        _handle = handle;

        // _types must exist before the part factory is created, because createPartFactory hands it
        // to the factory. Both are overridable hooks called from the constructor.
        _types = createTypes();
        _partFactory = createPartFactory();
    }

    public GraphID getGraphID() {
        return _result.getGraphID();
    }
    
    public List<TabularGraphLink> getLinks() {
        return _tabularGraph.getLinks();
    }
    
    public List<TabularGraphEntity> getEntities() {
        return _tabularGraph.getEntities();
    }

    /**
     * The finally block records rowsSucceeded even when reading or graph generation throws, so a
     * failed run still reports how many rows produced entities.
     */
    public TabularGraphConvertResult build() throws Exception {
        int rowsSucceeded = 0;
        try {
            List<? extends TabularGraphImporter> importers = TabularGraphFileImporterFactory.createImporters(_files);
            for (TabularGraphImporter importer : importers) {
                try (TabularGraphIterator rows = importer.open()) {
                    
                    // The index is offset by the number of leading header and type rows, so the
                    // first data row gets index 0. With both rows present they get -2 and -1.
                    // ignoreRow decides from this index.
                    int rowIdx;
                    if (_tabularGraph.hasHeaderRow() && _tabularGraph.hasTypeRow()) {
                        rowIdx = -2;
                    }
                    else if (_tabularGraph.hasHeaderRow() || _tabularGraph.hasTypeRow()) {
                        rowIdx = -1;
                    }
                    else {
                        rowIdx = 0;
                    }
                    // The iterator sits on the current row. processRow reads it before next()
                    // advances, so next() must stay last in the loop. An interrupt breaks only
                    // this file's loop. Remaining importers are still opened, and generateGraph
                    // still runs on what was read.
                    while (rows.hasNext()) {
                        if (!TabularGraphUtils.ignoreRow(rowIdx)) {
                            if (processRow(rows)) {
                                rowsSucceeded++;
                            }
                            logProgress(rowsSucceeded, "rows read");
                            if (checkInterrupted()) {
                                break;
                            }
                        }
                        rowIdx++;
                        rows.next();
                    }
                }
            }
            generateGraph();
        }
        finally {
            _result.setRowsSucceeded(rowsSucceeded);
        }
        return _result;
    }
    
    protected TabularGraphTypes createTypes() {
        return new TabularGraphTypes(_tabularGraph);
    }

    protected TabularGraphPartFactory createPartFactory() {
        return new TabularGraphPartFactory(_types);
    }
    
    /**
     * Reads the same row twice, first with the entity column types and then with the link column
     * types. The link read happens only when the row produced an entity. The method returns true
     * exactly when at least one entity came out.
     */
    protected boolean processRow(TabularGraphIterator rows) throws Exception {
        List<Object> row = rows.getRow(_types.getEntityColumnTypes());
        TabularGraphUtils.trimRowValues(row);

        List<TabularGraphLightweightEntity> entities = _partFactory.processEntities(row);
        if (!entities.isEmpty()) {
            row = rows.getRow(_types.getLinkColumnTypes());
            TabularGraphUtils.trimRowValues(row);

            List<TabularGraphLightweightLink> links = _partFactory.processLinks(row, entities);
            // An empty hook, called once links exist so an override can see both lists before they
            // are counted and stored.
            filterEntities(links, entities);

            _allEntityCount += entities.size();
            for (TabularGraphLightweightEntity entity : entities) {
                TabularGraphEntityType entityType = (TabularGraphEntityType) entity.type;
                // Collecting entities under their type's matchable group is what getUniqueEntities
                // later merges.
                entityType.matchableEntities.entities.add(entity);
            }
            
            _allLinks.addAll(links);
        }
        return !entities.isEmpty();
    }

    protected void filterEntities(List<TabularGraphLightweightLink> lightLinks, List<TabularGraphLightweightEntity> lightEntities) {
    }
    
    /**
     * Entities go into the store before links, because each link refers to the IDs of its source
     * and target entities. Positions are written last, once the entities exist.
     */
    protected void generateGraph() throws TypeInstantiationException, TabularTranslator.RowImportException {
        GraphID graphID = _result.getGraphID();
        List<ElneroEntity> elneroEntities = generateEntities();
        _handle.progress("Adding entities to store");
        GraphStoreWriter.addEntities(graphID, elneroEntities);

        Map<ElneroLink, LinkEntityIDs> links = generateLinks(elneroEntities);
        if (!links.isEmpty()) {
            _handle.progress("Adding links to store");
            GraphStoreWriter.addLinks(graphID, links);
        }

        _handle.progress("Updating positions");
        randomizePositions(graphID, elneroEntities);
    }

    /**
     * Entities are translated in parallel. Once the entity limit is reached, later entities are
     * skipped and never get a elneroEntity, so links that touch them are dropped in
     * generateLinks.
     */
    protected List<ElneroEntity> generateEntities() throws TypeInstantiationException, TabularTranslator.RowImportException {
        List<TabularGraphLightweightEntity> uniqueEntities = getUniqueEntities();
        
        // Progress total: entities already merged, plus unique entities to convert, plus links
        // still to come.
        _handle.switchToDeterminate(_allEntityCount + uniqueEntities.size() + _allLinks.size());
        TabularTranslator translator = new TabularTranslator();
        List<ElneroEntity> results = new ArrayList<>(uniqueEntities.size());
        AtomicBoolean reached = new AtomicBoolean(false);
        // Parallel processing means results are not in input order. Which entities fall past the
        // limit depends on thread timing.
        uniqueEntities.parallelStream().forEach((uniqueEntity) -> {
            // Only a shortcut that skips work once the limit is known. The binding check is the
            // one under the lock.
            if (!reached.get()) {
                TabularGraphLightweightEntity entity = uniqueEntity;
                List<TabularGraphLightweightEntity> duplicates = uniqueEntity.duplicates;

                ElneroEntity translated = null;
                try {
                    translated = translate(translator, entity);
                } catch (TypeInstantiationException | TabularTranslator.RowImportException ex) {
                    // A failed translation is recorded as an error message and leaves that entity
                    // and its duplicates without a elneroEntity.
                    _result.getErrors().add(ex.getMessage());
                }

                if (translated != null) {
                    synchronized (results) {
                        // The limit is checked under the results lock as each entity is added, so
                        // parallel threads cannot pass it together and the warning is added once.
                        if (!reached.get() && (TabularGraphUtils.isEntityLimitReached(results.size()))) {
                            _result.getErrors().add("Warning: Entity limit of " + TabularGraphImportOptions.getEntityLimit() + " reached");
                            reached.set(true);
                        }
                        if (!reached.get()) {
                            results.add(translated);
                            // Setting the entity on every duplicate lets generateLinks resolve an
                            // endpoint through any copy of a merged entity.
                            entity.elneroEntity = translated;
                            if (duplicates != null) {
                                for (TabularGraphLightweightEntity dup : duplicates) {
                                    dup.elneroEntity = translated;
                                }
                            }
                        }

                        logProgress(results.size(), "entities converted", _allEntityCount + results.size());
                    }
                }
            }
        });

        return results;
    }

    /**
     * Translates with the entity's table definition and the row values stored on the lightweight
     * entity by the part factory.
     */
    protected ElneroEntity translate(TabularTranslator translator, TabularGraphLightweightEntity entity) throws TypeInstantiationException, TabularTranslator.RowImportException {
        TabularGraphEntityType type = (TabularGraphEntityType) entity.type;
        return translator.translate(type.tabularEntity, entity.row);
    }
    
    protected List<TabularGraphLightweightEntity> getUniqueEntities() {
        // Progress total for the merge phase: each entity counted twice, plus all links.
        _handle.switchToDeterminate(2 * _allEntityCount + _allLinks.size());
        List<TabularGraphLightweightEntity> lightUniques = new ArrayList<>();
        for (TabularGraphMatchableEntities matchable : _types.getMatchableEntities()) {
            Collection<TabularGraphLightweightEntity> uniques = getUniqueEntities(matchable);
            lightUniques.addAll(uniques);
        }
        return lightUniques;
    }

    protected Collection<TabularGraphLightweightEntity> getUniqueEntities(TabularGraphMatchableEntities matchable) {
        // Runs cacheHashCode on every entity in parallel before the entities are used as map keys
        // below.
        matchable.entities.parallelStream().forEach(TabularGraphLightweightPart::cacheHashCode);
        
        Map<TabularGraphLightweightEntity, TabularGraphLightweightEntity> lightUniques = new HashMap<>();
        List<TabularGraphLightweightEntity> duplicates = new ArrayList<>();
        for (TabularGraphLightweightEntity entity : matchable.entities) {
            // HashMap.put keeps the first key but replaces the value. The newest equal entity
            // therefore becomes the representative. For A1, A2 and A3 all equal, A1 counts as
            // unique, then A1 and A2 land in duplicates, and the map value ends as A3.
            TabularGraphLightweightEntity prevEntity = lightUniques.put(entity, entity);
            if (prevEntity != null) {
                duplicates.add(prevEntity);
            } else {
                _entitiesMerged++;
                if (_handle != null && (_entitiesMerged < 100 || _entitiesMerged % 100 == 0)) {
                    _handle.progress(_entitiesMerged + " of " + _allEntityCount + " entities merged", _entitiesMerged);
                }
            }
        }

        lightUniques.entrySet().forEach(entry -> {
            // Synchronized because the next step adds duplicates from parallel threads.
            // Representatives get a list here, and duplicates get none.
            entry.getValue().duplicates = Collections.synchronizedList(new ArrayList<>());
        });
        
        // The map is only read here, so lightUniques.get(dup) returns the current representative,
        // which is A3 in the example above.
        duplicates.parallelStream().forEach((TabularGraphLightweightEntity dup) -> {
            TabularGraphLightweightEntity unique = lightUniques.get(dup);
            unique.duplicates.add(dup);
            logEntitiesMerged();
        });
        
        return lightUniques.values();
    }

    /**
     * Called from parallel threads, so the counter update and report happen under the handle's
     * lock. It reports each count below 100, then every 1000th.
     */
    protected void logEntitiesMerged() {
        if (_handle != null) {
            synchronized (_handle) {
                _entitiesMerged++;
                if (_handle != null && (_entitiesMerged < 100 || _entitiesMerged % 1000 == 0)) {
                    _handle.progress(_entitiesMerged + " of " + _allEntityCount + " entities merged", _entitiesMerged);
                }
            }
        }
    }

    /**
     * A link is translated only when both endpoint entities received an ElneroEntity. Links to
     * entities that failed translation or fell past the limit are silently skipped.
     */
    protected Map<ElneroLink, LinkEntityIDs> generateLinks(List<ElneroEntity> elneroEntities) throws TabularTranslator.RowImportException {
        TabularTranslator translator = new TabularTranslator();
        
        Collection<TabularGraphLightweightLink> links = _allLinks;
        if (TabularGraphImportOptions.isMergeLinks()) {
            // A HashSet keeps one of each group of links that are equal by their own equals and
            // hashCode.
            links = new HashSet<>(_allLinks);
        }

        _handle.switchToDeterminate(_allEntityCount + elneroEntities.size() + links.size());
        Map<ElneroLink, LinkEntityIDs> result = new HashMap<>();
        for (TabularGraphLightweightLink link : links) {
            TabularGraphLinkType type = (TabularGraphLinkType) link.type;
            TabularGraphLink linkType = type.tabularLink;

            ElneroEntity source = link.sourceEntity.elneroEntity;
            ElneroEntity target = link.targetEntity.elneroEntity;
            if (source != null && target != null) {
                ElneroLink ml = translator.translate(linkType, link.row);
                result.put(ml, new LinkEntityIDs(source.getID(), target.getID()));
            }
            
            // Logged for skipped links too, with the count of links actually translated.
            logProgress(result.size(), "links converted", _allEntityCount + elneroEntities.size() + result.size());
        }

        return result;
    }

    protected void randomizePositions(GraphID graphID, Collection<ElneroEntity> entities) {
        try {
            // Positions are drawn from a square whose side is 100 units per entity. With 50
            // entities, x and y each fall in 0 to 4999. With no entities, nextInt is never called.
            int grid = entities.size() * 100;
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphLayoutWriter writer = graphStore.getGraphLayoutStore().getLayoutWriter();
            Map<EntityID, Point> pos = entities.stream()
                    .collect(Collectors.toMap(IdentityProvider::getID, e -> new Point(RAND.nextInt(grid), RAND.nextInt(grid))));

            writer.setCenters(pos);
        } catch (GraphStoreException ex) {
            // A store failure is printed, not thrown, so the import still returns its result
            // without positions.
            Exceptions.printStackTrace(ex);
        }
    }

    protected boolean checkInterrupted() {
        // Thread.interrupted clears the flag, so it is set again and later code still sees the
        // interrupt.
        boolean interrupted = Thread.interrupted();
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return interrupted;
    }

    protected void logProgress(int processed, String message) {
        // Reports every count below 100, then every 100th, to limit progress updates.
        if (_handle != null && (processed < 100 || processed % 100 == 0)) {
            _handle.progress(processed + " " + message);
        }
    }
    
    protected void logProgress(int completed, String message, int total) {
        if (_handle != null && (completed < 100 || completed % 100 == 0)) {
            _handle.progress(completed + " " + message, total);
        }
    }
}
