/*
 * Builds a new graph from a tabular source by reading it row by row, turning each row into
 * entities and links with a translator, and merging them into the result graph through one merger
 * set up with the entity and link matching rules and a prefer-new merge strategy. Each merge step
 * first copies parts into one reused scratch graph, which the merger then appends to the result.
 * Links go in one at a time with their two endpoints, and the row's remaining entities go in
 * afterwards. Header skipping, sampling and an entity limit decide which rows and entities are
 * taken. Newly added entities get random layout positions, and rows that fail to translate are
 * counted and their messages collected in the result.
 */
package com.dalnono.elnero.graph.table.io.convert;

import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.graph.table.io.api.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.api.TabularGraphLink;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.matching.MatchingRuleFactory;
import com.dalnono.elnero.matching.api.GraphMatchStrategy;
import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;
import com.dalnono.elnero.merging.GraphMergeStrategy;
import com.dalnono.elnero.merging.GraphMerger;
import com.dalnono.elnero.merging.GraphMergerFactory;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.util.SimilarStrings;

import java.awt.Point;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.util.Exceptions;

/**
 * Turns the rows of a tabular source into a Elnero graph, merging row by row into a new graph so
 * matching rules collapse duplicates across rows. An instance keeps a reused scratch graph and a
 * translator with per-link template caches, so it is meant for one convert call at a time.
 */
public class TabularGraphConverter {
    /**
     * Shared by all converters; supplies the random layout coordinates for new entities.
     */
    private static final Random RAND = new Random();

    /**
     * Keeps one template link per tabular link index across rows, so it must serve only this
     * converter's tabular graph.
     */
    private final TabularTranslator _translator = new TabularTranslator();
    
    private TabularGraph _tabularGraph;
    private MatchingRuleDescriptor _entityRule;
    private MatchingRuleDescriptor _linkRule;
    /**
     * Optional; while null, no progress is reported.
     */
    private ProgressHandle _handle;
    /**
     * Scratch graph created on first use and cleared before each reuse; it holds the parts of a
     * single merge step.
     */
    private GraphID _tempGraph;
    
    /**
     * Caches built once on first use and then reused for this converter's import.
     */
    private DisplayInformationCollection LINK_DISPLAY_INFO;
    private String SOURCE_INFO;
    
    public TabularGraphConverter(TabularGraph graph) {
        if(graph == null)
            throw new IllegalArgumentException("Graph may not be null");
        
        _tabularGraph = graph;
    }
    
    public void setEntityRule(MatchingRuleDescriptor rule){
        _entityRule = rule;
    }
    
    public void setLinkRule(MatchingRuleDescriptor rule){
        _linkRule = rule;
    }
    
    public void setHandle(ProgressHandle handle){
        _handle = handle;
    }
    
    /**
     * The matching rules and handle must be set before this call, because buildGraph reads them
     * when it creates the merger. The result graph is created first, so the returned result
     * carries a graph ID even when no row imports.
     */
    public TabularGraphConvertResult convert() throws TypeInstantiationException, IOException{
        GraphID graphID = createGraph(true);
        
        TabularGraphConvertResult res = new TabularGraphConvertResult();
        res.setSavedName(_tabularGraph.getName());
        res.setGraphID(graphID);
        
        buildGraph(res);
        
        return res;
    }

    private void buildGraph(TabularGraphConvertResult result) throws IOException{
        List<TabularGraphEntity> entities = _tabularGraph.getEntities();
        List<TabularGraphLink> links = _tabularGraph.getLinks();
        
        // These column types let the iterator convert cells to the mapped property types before
        // translation.
        Map<Integer, TypeDescriptor> entityTypes = getDesiredColumnTypes(entities);
        Map<Integer, TypeDescriptor> linkTypes = getDesiredColumnTypes(links);
        
        GraphMatchStrategy matchStrategy = new GraphMatchStrategy(_entityRule, _linkRule);
        GraphMergeStrategy mergeStrategy = new GraphMergeStrategy.PreferNew();
        
        // One merger serves every row, so the same match and merge strategies apply across the
        // whole import.
        GraphMerger merger = GraphMergerFactory.getDefault().create(new SimilarStrings("Tabular import"), matchStrategy, mergeStrategy, null, false, false);
        
        result.setRowsFailed(0);
        
        TabularGraphIterator it = _tabularGraph.getDataProvider().open();
        // With a header row the counter starts at -1, so ignoreRow skips the first row; data rows
        // are then numbered from 0, which is also the index that sampling tests.
        int rowCount = _tabularGraph.hasHeaderRow() ? -1 : 0;
        int rowsSucceeded = 0;
        int entityCount = 0;
        
        // Matching-rule caching is on only for this import, and the finally block turns it off
        // again even when a row throws.
        MatchingRuleFactory.setCacheEnabled(true);
        try {
            PartCache partCache = new PartCache();
            while(it.hasNext()){
                if(!ignoreRow(rowCount)){
                    int added = importRow(it, entityTypes, linkTypes, 
                            entities, links, merger, result, partCache);
                    if(added > 0){
                        rowsSucceeded++;
                        entityCount += added;
                    }

                    // While the success count is below 100 it is reported after every processed
                    // row; after that it is reported only while the count sits on a multiple of
                    // 100, such as 100, 200 or 300.
                    if(_handle != null && (rowsSucceeded < 100 || rowsSucceeded % 100 == 0)){
                        _handle.progress(rowsSucceeded + " rows imported");
                    }
                }
                
                // The limit is checked against the real entity count of the result graph after
                // each row. The loop stops with a warning once the limit is reached, not merely
                // once a row has been trimmed.
                if(isEntityLimitReached(getEntityCount(result.getGraphID()))){
                    result.getErrors().add("Warning: Entity limit of " + TabularGraphImportOptions.getEntityLimit() + " reached");
                    break;
                }
                // Thread.interrupted clears the interrupt flag as it ends the loop; rows merged so
                // far stay in the graph and are counted.
                if(Thread.interrupted())
                    break;

                // The counter also advances for ignored rows, so header skipping and sampling
                // follow a row's position in the source, not the number imported.
                rowCount++;
                it.next();
            }
            _tabularGraph.getDataProvider().close();
            result.setRowsSucceeded(rowsSucceeded);
        }
        finally{
            MatchingRuleFactory.setCacheEnabled(false);
        }
    }
    
    /**
     * Counts the entities currently stored in the graph's structure store; the entity limit is
     * measured with this.
     */
    private int getEntityCount(GraphID graphID) throws GraphStoreException{
        return GraphStoreRegistry.getDefault().forGraphID(graphID)
                .getGraphStructureStore().getStructureReader().getEntityCount();
    }
    
    private int importRow(TabularGraphIterator it, Map<Integer, TypeDescriptor> entityTypes, 
            Map<Integer, TypeDescriptor> linkTypes, List<TabularGraphEntity> entities,
            List<TabularGraphLink> links, GraphMerger merger, TabularGraphConvertResult result, 
            PartCache partCache) throws IOException{
        int count = 0;
        // Returns the number of entities merged for the row, or 0 when translation failed. A
        // failed row adds its message to the result's errors and raises the failure count, and the
        // loop carries on.
        TabularGraphTranslateResult trRes = _translator.translate(it, entityTypes, 
                linkTypes, entities, links, partCache);
        String error = trRes.getError();
        if(error == null){
            count = mergeWithGraph(result.getGraphID(), merger, trRes);
        }
        else{
            result.getErrors().add(error);
            result.setRowsFailed(result.getRowsFailed() + 1);
        }
            
        return count;
    }
    
    /**
     * Merges one translated row into the result graph and returns how many of its entities were
     * kept after the limit check, linked ones included.
     */
    private int mergeWithGraph(GraphID graphID, GraphMerger merger, TabularGraphTranslateResult trRes) throws GraphStoreException{
        Map<TabularGraphEntity, ElneroEntity> entities = trRes.getEntities();
        int entityCount = getEntityCount(graphID);
        // Example: with a limit of 10000, 9998 entities in the graph and 3 in the row, 10001
        // reaches the limit, so max is 2 and only two of the row's entities are kept. With 10000
        // or more already in the graph, max is 0 or less and nothing is merged.
        if(isEntityLimitReached(entityCount + entities.size())){
            int max = TabularGraphImportOptions.getEntityLimit() - entityCount;
            entities = getLastEntities(entities, max);
        }
        
        int count = entities.size();
        if(count > 0){
            Map<TabularGraphLink, ElneroLink> links = trRes.getLinks();
            // Entities merged together with a link are collected here, so they are not appended
            // again as loose entities.
            Set<TabularGraphEntity> used = new HashSet<TabularGraphEntity>();
            if(links != null){
                for(Map.Entry<TabularGraphLink, ElneroLink> linkEntry : links.entrySet()){
                    TabularGraphLink translated = linkEntry.getKey();
                    TabularGraphEntity tsource = translated.getSource();
                    TabularGraphEntity ttarget = translated.getTarget();
                    ElneroEntity source = entities.get(tsource);
                    ElneroEntity target = entities.get(ttarget);
                    // A link is merged only when both endpoint entities survived translation and
                    // trimming; otherwise it is dropped for this row.
                    if(source != null && target != null){
                        Map<TabularGraphEntity, ElneroEntity> linkEnts = new HashMap<TabularGraphEntity, ElneroEntity>(2);
                        linkEnts.put(tsource, source);
                        linkEnts.put(ttarget, target);
                        // Each link gets its own scratch graph holding just the link and its two
                        // endpoints. setGraphs and append must run before the next createTempGraph
                        // call, because that call clears this same scratch graph.
                        GraphID one = createTempGraph(linkEnts, Collections.singletonMap(translated, linkEntry.getValue()));
                        merger.setGraphs(graphID, one, null);
                        merger.append();
                        used.add(tsource);
                        used.add(ttarget);
                        
                        // Runs after each append, so this step's new entities are placed before
                        // the scratch graph is cleared for the next step.
                        randomizePositions(merger, graphID);
                    }
                }
            }

            // Unless trimming replaced it, this removes entries from the map held by the translate
            // result itself.
            for(TabularGraphEntity tabEnt : used){
                entities.remove(tabEnt);
            }

            // The remaining entities, those not merged with a link, are appended together without
            // links. This step also runs when every entity was used, and then it appends an empty
            // scratch graph.
            GraphID one = createTempGraph(entities, Collections.EMPTY_MAP);
            merger.setGraphs(graphID, one, null);
            merger.append();
            
            randomizePositions(merger, graphID);
        }
        
        
        // The count was taken before linked entities were removed, so it covers every kept entity
        // of the row.
        return count;
    }
    
    // places entities that were newly added (not matched to existing ones) at random positions
    private void randomizePositions(GraphMerger merger, GraphID graphID){
        // A store failure is printed and not rethrown, so the import continues, but entities after
        // the failing one in this loop get no new position.
        try {
            Map<ElneroEntity, ElneroEntity> entityMapping = merger.getEntityMapping();
            Map<ElneroEntity, ?> matches = merger.getMatches();
            for(Map.Entry<ElneroEntity, ElneroEntity> entry : entityMapping.entrySet()){
                ElneroEntity fake = entry.getKey();
                ElneroEntity ent = entry.getValue();
                // Scratch entities missing from the match map were added as new to the result
                // graph; matched ones are left where they are.
                if(!matches.containsKey(fake)){
                    
                    // Each coordinate is drawn from 0 to 99999.
                    GraphStoreRegistry.getDefault().forGraphID(graphID)
                            .getGraphLayoutStore().getLayoutWriter()
                            .setCenter(ent.getID(), new Point(RAND.nextInt(100000), RAND.nextInt(100000)));
                }
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    /**
     * Keeps at most count entries in the map's iteration order, which for a HashMap follows
     * hashing rather than column or list order. A count of zero or less returns an empty map.
     */
    private Map<TabularGraphEntity, ElneroEntity> getLastEntities(Map<TabularGraphEntity, ElneroEntity> entities, int count){
        Map<TabularGraphEntity, ElneroEntity> results = new HashMap<TabularGraphEntity, ElneroEntity>();
        
        int i = 0;
        for(Map.Entry<TabularGraphEntity, ElneroEntity> entry : entities.entrySet()){
            if(i >= count)
                break;
            
            results.put(entry.getKey(), entry.getValue());
            i++;
        }
        
        return results;
    }
    
    /**
     * Skips the header (negative index) and, with sampling on, every row whose index is not a
     * multiple of the sampling rate. At the default rate of 10, rows 0, 10, 20 and so on are
     * imported.
     */
    private boolean ignoreRow(int i){
        return i < 0 || (TabularGraphImportOptions.isSamplingEnabled() &&
                (i % TabularGraphImportOptions.getSamplingRate() != 0));
    }

    /**
     * Always false while the limit is turned off; hitting the limit exactly already counts as
     * reached.
     */
    private boolean isEntityLimitReached(int count) {
        return TabularGraphImportOptions.isEntityLimitEnabled() &&
                count >= TabularGraphImportOptions.getEntityLimit();
    }
    
    /**
     * Collects the property type of each mapped column across all parts; a column mapped by two
     * parts takes the type from the later one.
     */
    private static Map<Integer, TypeDescriptor> getDesiredColumnTypes(List<? extends PropertyToColumnMap> parts) {
        Map<Integer, TypeDescriptor> types = new HashMap<Integer, TypeDescriptor>();
        for(PropertyToColumnMap part : parts) {
            for(int column : part.getColumns()){
                PropertyDescriptor prop = part.getProperty(column);
                TypeDescriptor type = TypeRegistry.getDefault().getType(prop.getType());
                types.put(column, type);
            }
        }
        return types;
    }

    /**
     * Entities are added as a set, so one entity object shared by several tabular entities goes in
     * once. A link is added only when both of its endpoints are in the given map, and each added
     * link receives the shared source display information.
     */
    private void addToGraph(GraphID graphID, Map<TabularGraphEntity, ElneroEntity> entities, Map<TabularGraphLink, ElneroLink> links) {
        GraphStoreWriter.addEntities(graphID, new HashSet<ElneroEntity>(entities.values()));
        for (Map.Entry<TabularGraphLink, ElneroLink> e : links.entrySet()) {
            TabularGraphLink l = e.getKey();
            ElneroEntity s = entities.get(l.getSource());
            ElneroEntity t = entities.get(l.getTarget());
            if (s != null && t != null) {
                ElneroLink ml = e.getValue();
                ml.setDisplayInformation(getLinkDisplayInfo());
                GraphStoreWriter.addLink(graphID, ml, new LinkEntityIDs(s.getID(), t.getID()));
            }
        }
    }

    /**
     * One collection is built lazily and set on every link this converter adds, so all of those
     * links show the same source entry.
     */
    private DisplayInformationCollection getLinkDisplayInfo() {
        if(LINK_DISPLAY_INFO == null){
            LINK_DISPLAY_INFO = new DisplayInformationCollection();
            LINK_DISPLAY_INFO.add("Source", getSourceInfo());
        }
        return LINK_DISPLAY_INFO;
    }

    /**
     * Built on first use from this converter's data provider and the current time, then kept for
     * the life of this converter.
     */
    private String getSourceInfo() {
        if(SOURCE_INFO == null){
            StringBuilder sb = new StringBuilder();
            sb.append("<table border=\"1\" cellspacing = \"1\">");
            sb.append("<tr><td><b>Tabular source</b></td><td>");
            sb.append(_tabularGraph.getDataProvider().getSourceName());
            sb.append("</td></tr><tr><td><b>Imported</b></td><td>");
            sb.append(new SimpleDateFormat("d MMM yyyy H:mm:ss").format(new Date()));
            sb.append("</td></tr>");
            sb.append("</table>");
            SOURCE_INFO = sb.toString();
        }
        
        return SOURCE_INFO;
    }
    
    private GraphID createTempGraph(Map<TabularGraphEntity, ElneroEntity> entities, Map<TabularGraphLink, ElneroLink> links) throws GraphStoreException {
        GraphID graphID = createTempGraph();
        addToGraph(graphID, entities, links);
        return graphID;
    }

    /**
     * Reuses one scratch graph for the whole import: the first call creates it as a temporary
     * store and later calls clear it, so any graph ID returned earlier now refers to an empty
     * graph.
     */
    private GraphID createTempGraph() throws GraphStoreException {
        if (_tempGraph == null) {
            _tempGraph = createGraph(true);
        } else {
            GraphStoreWriter.clear(_tempGraph);
        }
        return _tempGraph;
    }
    
    /**
     * Creates and opens a fresh graph store after associating the default entity, link and icon
     * registries with the new ID. Both convert and the scratch graph pass true for temp.
     */
    private static GraphID createGraph(boolean temp) throws GraphStoreException{
        GraphID gid = GraphID.create();
        EntityRegistry.associate(gid, EntityRegistry.getDefault());
        LinkRegistry.associate(gid, LinkRegistry.getDefault());
        IconRegistry.associate(gid, IconRegistry.getDefault());
        
        GraphStoreFactory.getDefault().create(gid, temp).open();
        return gid;
    }
}
