/*
 * Every lookup here follows the same path: a public method builds a PandoraQuery against the
 * entity or link search, either from a parts query (through translateQuery and appendQuery) or
 * from filter, sort, match or search options, and then runs it. Full reads go through
 * queryWithRetries and are rebuilt into objects by toEntity or toLink. Filter, sort and search
 * methods ask only for keys and return ID collections. Matching turns a rule descriptor into
 * filters on type, key and stored property values. The per-graph caches are created lazily inside
 * GraphUserData, so the first call for a graph pays the loading cost.
 */
package com.dalnono.graph.store.pandora.data;

import com.dalnono.graph.store.pandora.parts.PandoraPartsReader;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.graph.cache.FifoCache;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.data.SearchOptions;
import com.dalnono.elnero.graph.store.data.sort.SortField;
import com.dalnono.elnero.graph.store.query.part.EntitiesDataQuery;
import com.dalnono.elnero.graph.store.query.part.EntityDataQuery;
import com.dalnono.elnero.graph.store.query.part.EntitySectionsQuery;
import com.dalnono.elnero.graph.store.query.part.LinkDataQuery;
import com.dalnono.elnero.graph.store.query.part.LinksDataQuery;
import com.dalnono.elnero.graph.store.query.part.PartDataQuery;
import com.dalnono.elnero.graph.store.query.part.PartSectionsQuery;
import com.dalnono.elnero.graph.store.query.part.PartsDataQuery;
import com.dalnono.elnero.matching.AndMatchingRuleDescriptor;
import com.dalnono.elnero.matching.LayeredMatchingRuleDescriptor;
import com.dalnono.elnero.matching.PropertyMatchingRuleDescriptor;
import com.dalnono.elnero.matching.StatelessMatchingRuleDescriptor;
import com.dalnono.elnero.matching.TypeMapMatchingRuleDescriptor;
import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;
import com.dalnono.elnero.serializers.GraphSerializationException;
import com.dalnono.elnero.serializers.map.PartMapReader;
import com.dalnono.elnero.serializers.map.PartMapWriter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.util.BulkStatusDisplayer;
import com.dalnono.elnero.util.StringUtilities;
import com.velnoren.pandora.Artifact;
import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;
import com.velnoren.pandora.PandoraQuery;
import com.velnoren.pandora.PandoraQueryResult;
import com.velnoren.pandora.PandoraSearch;
import com.velnoren.pandora.lucene.PandoraConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

/**
 * Reads entities and links of one graph from its Pandora search indexes and turns the stored
 * artifacts back into ElneroEntity and ElneroLink objects. Entity and type caches are kept per
 * graph in GraphUserData, so every reader for the same graph shares them.
 */
public class PandoraGraphDataStoreReader extends PandoraPartsReader implements GraphDataStoreReader {

    private static final Logger LOG = Logger.getLogger(PandoraGraphDataStoreReader.class.getName());
    private static final boolean DEBUG_GETTER_STACKS = false;

    /**
     * Number of extra list attempts after the first one in queryWithRetries; with the 10 ms sleep
     * between attempts, a lookup that keeps coming back short waits about one second before it
     * fails.
     */
    private static final int RETRIES = 100;

    /**
     * One reader instance, reused by toEntity and toLink for every artifact this object converts.
     */
    private final PartMapReader _mapReader = new PartMapReader();
    private final EntityRegistry _entityRegistry;
    private final EntityFactory _entityFactory;
    private final LinkRegistry _linkRegistry;
    private final LinkFactory _linkFactory;
    /**
     * Used only to reach the store's writer, which removes entity entries when getEntities finds
     * artifact keys that do not map one to one onto built entities.
     */
    private final PandoraGraphDataStore _store;

    /**
     * Each of the four lookups must find an object for the graph, or construction fails with
     * IllegalArgumentException; the registries and factories found here are what toEntity, toLink
     * and the matching code rely on.
     */
    public PandoraGraphDataStoreReader(GraphID id, PandoraGraphDataStore store) {
        super(id);

        _store = store;

        _entityRegistry = EntityRegistry.forGraphID(id);
        if (_entityRegistry == null) {
            throw new IllegalArgumentException("Entity registry not found for graph id: " + id);
        }

        _linkRegistry = LinkRegistry.forGraphID(id);
        if (_linkRegistry == null) {
            throw new IllegalArgumentException("Link registry not found for graph id: " + id);
        }

        _entityFactory = EntityFactory.forGraphID(id);
        if (_entityFactory == null) {
            throw new IllegalArgumentException("Entity factory not found for graph id: " + id);
        }

        _linkFactory = LinkFactory.forGraphID(id);
        if (_linkFactory == null) {
            throw new IllegalArgumentException("Link factory not found for graph id: " + id);
        }
    }

    /**
     * Counts through the search index without loading artifacts; the long count is narrowed to
     * int, and any failure is wrapped in GraphStoreException.
     */
    @Override
    public int getEntityCount() throws GraphStoreException {
        try {
            return (int) getEntitySearch().query().count();
        } catch (Exception ex) {
            throw new GraphStoreException(ex);
        }
    }

    /**
     * Loads every entity in full through an all-IDs query and keeps only the keys of the resulting
     * map.
     */
    @Override
    public Set<EntityID> getEntityIDs() throws GraphStoreException {
        return getEntities(new EntitiesDataQuery()).keySet();
    }

    /**
     * Same approach as getEntityIDs: every link is loaded in full and only the map's keys are
     * returned.
     */
    @Override
    public Set<LinkID> getLinkIDs() throws GraphStoreException {
        return getLinks(new LinksDataQuery()).keySet();
    }

    /**
     * Returns an empty map without touching the index when the query names no IDs and does not ask
     * for all of them. Otherwise it runs one retried query, builds each entity, and keys the map
     * by the ID the built entity reports.
     */
    public Map<EntityID, ElneroEntity> getEntities(EntitiesDataQuery query) throws GraphStoreException {
        try {
            Map<EntityID, ElneroEntity> entities = new HashMap<>();

            if (query.isAllIDs() || !query.getIDs().isEmpty()) {
                PandoraQuery pandoraQuery = translateQuery(getEntitySearch(), query);

                List<Artifact> artifacts = queryWithRetries("Entities", query.getIDs(), pandoraQuery, RETRIES);

                // The total is fixed into the format text now, while %d is filled in by the
                // increment calls, so the display reads for example "Querying entities (3/10)".
                BulkStatusDisplayer statusDisplayer = new BulkStatusDisplayer("Querying entities (%d/" + artifacts.size() + ")");
                for (Artifact artifact : artifacts) {
                    ElneroEntity entity = toEntity(artifact);
                    statusDisplayer.increment();
                    EntityID id = entity.getID();
                    entities.put(id, entity);
                }

                // A size mismatch means two artifacts produced the same entity ID. For example, 5
                // artifacts that give only 4 map entries leave one key that is seen twice.
                if(artifacts.size() != entities.size()){
                    Set<EntityID> entityIDs = new HashSet<EntityID>(entities.keySet());
                    for (Artifact artifact : artifacts) {
                        EntityID entityID = EntityID.create(artifact.getKey());
                        // The copy of the map's keys is drained one artifact at a time, so a key
                        // whose remove fails was either already taken by an earlier artifact or
                        // never became an entity ID; that key is removed through the writer.
                        boolean removed = entityIDs.remove(entityID);
                        if(!removed) {
                            _store.getDataStoreWriter().removeEntity(entityID);
                        }
                    }

                    // After the removals the same query is run again and the map is rebuilt from
                    // scratch; the status display is not advanced in this second pass.
                    artifacts = queryWithRetries("Entities", query.getIDs(), pandoraQuery, RETRIES);
                    entities = new HashMap<>();
                    for (Artifact artifact : artifacts) {
                        ElneroEntity entity = toEntity(artifact);
                        EntityID id = entity.getID();
                        entities.put(id, entity);
                    }
                }
                statusDisplayer.clear();
            }
            return entities;
        } catch (Exception ex) {
            throw new GraphStoreException(ex);
        }
    }

    /**
     * Restricts the search to the single key and trims the returned sections according to the
     * parts query. queryWithRetries guarantees exactly one artifact or throws, so taking the first
     * element is enough.
     */
    public ElneroEntity getEntity(EntityID id, EntityDataQuery query) throws GraphStoreException {
        try {
            PandoraQuery pandoraQuery = translateQuery(getEntitySearch(), id, query);
            List<Artifact> artifacts = queryWithRetries("Entity", Collections.singleton(id), pandoraQuery, RETRIES);
            Artifact artifact = artifacts.iterator().next();
            return toEntity(artifact);
        } catch (Exception ex) {
            throw new GraphStoreException(ex);
        }
    }

    // Repeats the query until the expected number of parts is returned or the retries run out.
    private List<Artifact> queryWithRetries(String partType, Collection<? extends Guid> ids, PandoraQuery pandoraQuery, int maxRetries) throws GraphStoreException, PandoraException {
        PandoraQueryResult result = null;
        long total;
        // The expected total is the number of requested IDs when they are given; only when ids is
        // null is it taken from a count of the query itself.
        if(ids != null){
            total = ids.size();
        }else{
            total = pandoraQuery.count();
        }
        int retries = 0;
        // The first pass lists with no delay. Each later pass counts one retry and sleeps 10 ms,
        // so with maxRetries 100 at most 101 list calls are made.
        do {
            if(result != null) {
                retries++;
                sleep(10);
            }
            result = pandoraQuery.list();
        } while (result.getCount() != total && retries < maxRetries);
        // A count that is still wrong after the last retry fails the whole call. A count that
        // became right only after one or more retries succeeds, but is logged as a warning with
        // the number of retries used.
        if (result.getCount() != total) {
            throw new GraphStoreException(partType + " not found: " + (ids != null ? ids : "<all entities>") + " found "+result.getCount()+"/"+total);
        } else if (retries > 0) {
            LOG.log(Level.WARNING, "{0} found after {1} of {2} retries: {3}", new Object[]{partType, retries, maxRetries, ids != null ? ids : "<all entities>"});
        }
        List<Artifact> artifacts = new ArrayList<>(result.getCount());
        for (Artifact artifact : result) {
            artifacts.add(artifact);
        }

        return artifacts;
    }

    /**
     * An interrupt during the pause is reported through Exceptions.printStackTrace and is not
     * rethrown, so the retry loop continues.
     */
    private void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Checks the per-graph FIFO cache first. On a miss it fetches the entity by key with retries
     * and stores it in the cache, so later calls for the same ID, from any reader of this graph,
     * skip the index.
     */
    @Override
    public ElneroEntity getEntity(EntityID id) throws GraphStoreException {
        FifoCache<EntityID, ElneroEntity> entityCache = getEntityCache();
        ElneroEntity entity = entityCache.get(id);
        if (entity != null) {
            return entity;
        }
        try {
            PandoraQuery pandoraQuery = getEntitySearch().query().keys(id.getValue());
            List<Artifact> artifacts = queryWithRetries("Entity", Collections.singleton(id), pandoraQuery, RETRIES);

            // queryWithRetries has already ensured exactly one artifact for the single requested
            // ID, so index 0 is that entity.
            entity = toEntity(artifacts.get(0));
            entityCache.put(id, entity);
            return entity;
        } catch (Exception ex) {
            throw new GraphStoreException(ex);
        }
    }

    /**
     * Answers every ID from the per-graph type cache, which loads all types in one pass the first
     * time it is used, rather than querying each ID on its own.
     */
    public Map<EntityID, String> getEntityTypes(Collection<EntityID> ids) throws GraphStoreException {
        Map<EntityID, String> types = new HashMap<>(ids.size());
        EntityTypeCache typeCache = getTypeCache();
        for (EntityID id : ids) {
            types.put(id, typeCache.getType(id));
        }
        return types;
    }

    /**
     * Same lookups as getEntityTypes, but collected into a set, so two IDs of the same type add
     * that type once.
     */
    public Set<String> getEntityTypesOnly(Collection<EntityID> ids) throws GraphStoreException {
        Set<String> types = new HashSet<>();
        EntityTypeCache typeCache = getTypeCache();
        for (EntityID id : ids) {
            types.add(typeCache.getType(id));
        }
        return types;
    }

    public String getEntityType(EntityID id) throws GraphStoreException {
        return getTypeCache().getType(id);
    }

    /**
     * Delegates to the type cache, which holds the types of every entity present when the cache
     * was filled.
     */
    public Set<String> getEntityTypes() throws GraphStoreException {
        return getTypeCache().getTypes();
    }

    /**
     * Finds or creates the per-graph type cache under a fixed key in GraphUserData. If the cache
     * is not yet initialized, it fills it with one query that includes only the type field of
     * every entity.
     */
    private synchronized EntityTypeCache getTypeCache() throws GraphStoreException {
        GraphUserData gud = GraphUserData.forGraph(getGraphID());
        String key = EntityTypeCache.class.getName();
        EntityTypeCache typeCache = (EntityTypeCache) gud.get(key);

        if (typeCache == null) {
            typeCache = new EntityTypeCache();
            gud.put(key, typeCache);
        }

        // A failed load leaves the cache uninitialized, so the next call tries the full type query
        // again.
        if (!typeCache.isInitialized()) {
            try {
                PandoraQueryResult result = getEntitySearch().query().include("type").list();
                Map<EntityID, String> types = new HashMap<>(result.getCount());
                for (Artifact artifact : result) {
                    EntityID entityID = EntityID.create(artifact.getKey());
                    String type = (String) artifact.get("type");
                    types.put(entityID, type);
                }
                typeCache.initialize(types);
            } catch (Exception ex) {
                throw new GraphStoreException(ex);
            }
        }
        return typeCache;
    }

    /**
     * Link counterpart of getEntityCount: a plain index count, narrowed to int.
     */
    @Override
    public int getLinkCount() throws GraphStoreException {
        try {
            return (int) getLinkSearch().query().count();
        } catch (Exception ex) {
            throw new GraphStoreException(ex);
        }
    }

    /**
     * Same flow as getEntities, with no empty-query shortcut difference; here links are keyed by
     * the ID of the built link, and no duplicate-key repair is done.
     */
    public Map<LinkID, ElneroLink> getLinks(LinksDataQuery query) throws GraphStoreException {
        try {
            Map<LinkID, ElneroLink> links = new HashMap<>();

            if (query.isAllIDs() || !query.getIDs().isEmpty()) {
                PandoraQuery pandoraQuery = translateQuery(getLinkSearch(), query);

                List<Artifact> artifacts = queryWithRetries("Links", query.getIDs(), pandoraQuery, RETRIES);

                BulkStatusDisplayer statusDisplayer = new BulkStatusDisplayer("Querying links (%d/" + artifacts.size() + ")");
                for (Artifact artifact : artifacts) {
                    ElneroLink link = toLink(artifact);
                    statusDisplayer.increment();
                    LinkID id = link.getID();
                    links.put(id, link);
                }
                statusDisplayer.clear();
            }
            return links;
        } catch (Exception ex) {
            throw new GraphStoreException(ex);
        }
    }

    public ElneroLink getLink(LinkID id, LinkDataQuery query) throws GraphStoreException {
        try {
            PandoraQuery pandoraQuery = translateQuery(getLinkSearch(), id, query);
            List<Artifact> artifacts = queryWithRetries("Link", Collections.singleton(id), pandoraQuery, RETRIES);
            Artifact artifact = artifacts.iterator().next();
            return toLink(artifact);
        } catch (Exception ex) {
            throw new GraphStoreException(ex);
        }
    }

    /**
     * Fetches the artifact directly by key, without the retry loop; if the search hands back no
     * artifact (null), toLink turns that into a null result.
     */
    @Override
    public ElneroLink getLink(LinkID id) throws GraphStoreException {
        try {
            return toLink(getLinkSearch().getArtifact(id.getValue()));
        } catch (Exception ex) {
            throw new GraphStoreException(ex);
        }
    }

    /**
     * Checks each entity separately; an entity with no match is left out of the map, so the result
     * can be smaller than the input.
     */
    public Map<ElneroEntity, EntityID> getEntityMatches(Collection<ElneroEntity> entities, MatchingRuleDescriptor ruleDescriptor) throws GraphStoreException {
        try {
            Map<ElneroEntity, EntityID> matches = new HashMap<>();
            for (ElneroEntity entity : entities) {
                EntityID matchID = getEntityMatch(entity, ruleDescriptor);
                if(matchID != null){
                    matches.put(entity, matchID);
                }
            }
            return matches;
        } catch (Exception ex) {
            throw new GraphStoreException(ex);
        }
    }


    /**
     * An empty ID set returns an empty list, and empty or null text returns the same collection
     * that was passed in. Otherwise only the given keys are searched, matching the text as a
     * substring of displayValueStr, and the IDs come back in the order the search lists them.
     */
    public Collection<EntityID> getFilteredEntities(String filterText, Collection<EntityID> ids) throws GraphStoreException {
        try {
            if (ids.isEmpty()) {
                return Collections.emptyList();
            }
            if (StringUtilities.isNullOrEmpty(filterText)) {
                return ids;
            }
            long[] keys = toLongIDs(ids);

            PandoraQuery query = getEntitySearch().query().keys(keys);
            // Escaping runs before the wildcards are added, so characters the query syntax treats
            // as special in the user's text are matched literally, while the surrounding asterisks
            // still act as wildcards.
            filterText = query.escape(filterText);
            query.filterLike("displayValueStr", "*" + filterText + "*");

            keys = query.includeKeyOnly().list().getKeys();
            List<EntityID> filteredIDs = new ArrayList<>(keys.length);
            for (long key : keys) {
                filteredIDs.add(EntityID.create(key));
            }

            // At FINE level every entity of the graph is loaded, so the IDs before and after
            // filtering can be logged together with their display strings.
            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "Filter: {0}", filterText);

                Map<EntityID, ElneroEntity> entities = getEntities(new EntitiesDataQuery());

                LOG.fine("Entities to filter:");
                for (EntityID id : ids) {
                    ElneroEntity entity = entities.get(id);
                    logEntity(entity);
                }

                LOG.fine("Entities filtered:");
                for (EntityID id : filteredIDs) {
                    ElneroEntity entity = entities.get(id);
                    logEntity(entity);
                }
            }
            return filteredIDs;
        } catch (PandoraException ex) {
            throw new GraphStoreException(ex);
        }
    }

    /**
     * Sorts the given IDs through the index and returns them in the order the search lists their
     * keys.
     */
    public List<EntityID> getSortedEntities(Collection<EntityID> ids, SortField... sortFields) throws GraphStoreException {
        try {
            if (ids.isEmpty()) {
                return Collections.emptyList();
            }
            long[] keys = toLongIDs(ids);
            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "Keys before sort: {0}", Arrays.toString(keys));
            }

            PandoraQuery query = getEntitySearch().query().keys(keys);
            // Each sort field adds one sort to the query, in the order given. The codes mapped
            // here are 3 for bookmark, 0 for displayValueStr, 10 for type, 11 for id and 9 for
            // weight.
            for (SortField sortField : sortFields) {
                int field = sortField.getField();
                boolean ascending = sortField.isAscending();
                switch(field){
                    case 3:
                        query.sort("bookmark", ascending, ascending);
                        break;
                    case 0:
                        query.sort("displayValueStr", ascending, ascending);
                        break;
                    case 10:
                        query.sort("type", ascending, ascending);
                        break;
                    case 11:
                        query.sort("id", ascending, ascending);
                        break;
                    case 9:
                        query.sort("weight", ascending, ascending);
                        break;
                    // An unmapped code is logged and skipped, and the query still runs with the
                    // sorts added so far.
                    default:
                        LOG.log(Level.SEVERE, "Unknown pandora sort field: {0}", field);
                        break;
                }
            }

            // Only keys are fetched, so the result carries the index order without loading the
            // entities.
            keys = query.includeKeyOnly().list().getKeys();
            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "Keys after sort: {0}", Arrays.toString(keys));
            }
            List<EntityID> sortedIDs = new ArrayList<>(keys.length);
            for (long key : keys) {
                sortedIDs.add(EntityID.create(key));
            }

            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "Sort fields: {0}", sortFields);

                Map<EntityID, ElneroEntity> entities = getEntities(new EntitiesDataQuery());

                LOG.fine("Entities to sort:");
                for (EntityID id : ids) {
                    ElneroEntity entity = entities.get(id);
                    logEntity(entity);
                }

                LOG.fine("Entities sorted:");
                for (EntityID id : sortedIDs) {
                    ElneroEntity entity = entities.get(id);
                    logEntity(entity);
                }
            }

            return sortedIDs;
        } catch (PandoraException ex) {
            throw new GraphStoreException(ex);
        }
    }

    /**
     * Link version of getFilteredEntities with the same empty-ID and empty-text shortcuts and the
     * same displayValueStr substring match, but without the FINE-level entity dump.
     */
    public Collection<LinkID> getFilteredLinks(String filterText, Collection<LinkID> ids) throws GraphStoreException {
        try {
            if (ids.isEmpty()) {
                return Collections.emptyList();
            }
            if (StringUtilities.isNullOrEmpty(filterText)) {
                return ids;
            }
            long[] keys = toLongIDs(ids);

            PandoraQuery query = getLinkSearch().query().keys(keys);
            filterText = query.escape(filterText);
            query.filterLike("displayValueStr", "*" + filterText + "*");

            keys = query.includeKeyOnly().list().getKeys();
            List<LinkID> filteredIDs = new ArrayList<>(keys.length);
            for (long key : keys) {
                filteredIDs.add(LinkID.create(key));
            }

            return filteredIDs;
        } catch (PandoraException ex) {
            throw new GraphStoreException(ex);
        }
    }

    /**
     * Takes a single sort field, and only code 0 (displayValueStr) is mapped; any other code is
     * logged, and the keys come back in whatever order the unsorted query gives.
     */
    public List<LinkID> getSortedLinks(SortField sortField, Collection<LinkID> ids) throws GraphStoreException {
        try {
            if (ids.isEmpty()) {
                return Collections.emptyList();
            }
            long[] keys = toLongIDs(ids);
            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "Keys before sort: {0}", Arrays.toString(keys));
            }

            PandoraQuery query = getLinkSearch().query().keys(keys);
            int field = sortField.getField();
            boolean ascending = sortField.isAscending();
            switch(field){
                case 0:
                    query.sort("displayValueStr", ascending, ascending);
                    break;
                default:
                    LOG.log(Level.SEVERE, "Unknown pandora sort field: {0}", field);
                    break;
            }

            keys = query.includeKeyOnly().list().getKeys();
            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "Keys after sort: {0}", Arrays.toString(keys));
            }
            List<LinkID> sortedIDs = new ArrayList<>(keys.length);
            for (long key : keys) {
                sortedIDs.add(LinkID.create(key));
            }

            return sortedIDs;
        } catch (PandoraException ex) {
            throw new GraphStoreException(ex);
        }
    }

    /**
     * The message places the bookmark before the display string even though the arguments are
     * ordered id, display, bookmark; the placeholder numbers pick the right value for each slot.
     */
    private void logEntity(ElneroEntity entity) {
        LOG.log(Level.FINE, "{0} bookmark:{2} display:{1} ", new Object[]{entity.getID(), entity.getDisplayString(), entity.getBookmark()});
    }

    /**
     * Returns the ID of the first stored entity that the rule selects, or null. The default rule
     * uses getDefaultMatchQuery. A type-map rule picks an inner rule by the entity's type name,
     * and that inner rule must be a layered rule holding exactly one AND rule. Any other
     * descriptor throws IllegalArgumentException.
     */
    private EntityID getEntityMatch(ElneroEntity entity, MatchingRuleDescriptor ruleDescriptor) throws Exception {
        if(StatelessMatchingRuleDescriptor.Default.equals(ruleDescriptor)){
            PandoraQuery query = getDefaultMatchQuery(entity).includeKeyOnly();
            // One result is enough, and only its key is read.
            PandoraQueryResult result =query.list(1);
            if(!result.isEmpty()){
                return EntityID.create(result.getFirstKey());
            }
        } else if(ruleDescriptor instanceof TypeMapMatchingRuleDescriptor){
            TypeMapMatchingRuleDescriptor typeMapDescriptor = (TypeMapMatchingRuleDescriptor) ruleDescriptor;

            String type = entity.getTypeName();
            MatchingRuleDescriptor innerRuleDescriptor = null;
            // The inner rule is read from the map while holding the descriptor's monitor, so the
            // read is ordered against other code that also locks the descriptor.
            synchronized(typeMapDescriptor){
                innerRuleDescriptor = typeMapDescriptor.getMap().get(type);
            }

            // With no rule for this type, the entity matches only itself, and only when exactly
            // one stored entry has its key; otherwise there is no match.
            if(innerRuleDescriptor == null){
                EntityID entityID = entity.getID();
                if(getEntitySearch().query().keys(entityID.getValue()).count() == 1){
                    return entityID;
                }

                return null;
            }

            if(innerRuleDescriptor instanceof LayeredMatchingRuleDescriptor){
                LayeredMatchingRuleDescriptor layeredDescriptor = (LayeredMatchingRuleDescriptor) innerRuleDescriptor;
                MatchingRuleDescriptor[] rules = layeredDescriptor.getRules();
                // An empty layered rule means no match, while anything other than a single AND
                // rule is rejected.
                if (rules == null || rules.length == 0) {
                    return null;
                } else if (rules.length != 1 || !(rules[0] instanceof AndMatchingRuleDescriptor)) {
                    throw new IllegalArgumentException("LayeredMatchingRuleDescriptor does not contain AndMatchingRuleDescriptor");
                }

                AndMatchingRuleDescriptor andDescriptor = (AndMatchingRuleDescriptor) rules[0];
                Collection<MatchingRuleDescriptor> andRules = andDescriptor.getRules();
                if (andRules == null || andRules.isEmpty()) {
                    return null;
                }

                boolean checkInherited = false;
                // Only the entity's own type name is searched.
                List<String> types = Collections.singletonList(type);
                PandoraQuery query = toPandoraQuery(andRules, entity, types).includeKeyOnly();
                PandoraQueryResult result = query.list(1);
                if(!result.isEmpty()){
                    return EntityID.create(result.getFirstKey());
                }
            } else {
                throw new IllegalArgumentException("Unsupported inner rule descriptor: " + innerRuleDescriptor);
            }
        } else {
            throw new IllegalArgumentException("Unsupported rule descriptor: " + ruleDescriptor);
        }

        return null;
    }

    /**
     * The query matches either the entity's own key, or its type together with its main value.
     * When the entity has no value, getValueFilter is empty and only the key filter is added to the
     * query.
     */
    private PandoraQuery getDefaultMatchQuery(ElneroEntity entity) throws IllegalArgumentException {
        PandoraFilter idFilter = new PandoraFilter.Contains("__key", entity.getID().getValue());
        PandoraFilter typeFilter = new PandoraFilter.Contains("type", entity.getTypeName());

        PandoraQuery query = getEntitySearch().query();

        Optional<PandoraFilter> typeValueFilter = getValueFilter(entity).
                map(valueFilter -> new PandoraFilter.And(typeFilter, valueFilter));
        if (typeValueFilter.isPresent()) {
            query.andAny(idFilter, typeValueFilter.get());
        } else {
            query.andAny(idFilter);
        }

        return query;
    }

    /**
     * Builds a query that matches either the entity's own key or all of these conditions: one of
     * the given types, plus one value filter for each rule. Rules whose property is missing or has
     * no value add nothing. If no rule adds a filter, the AND holds only the type filter, so any
     * entity of that type matches.
     */
    private PandoraQuery toPandoraQuery(Collection<MatchingRuleDescriptor> rules, ElneroEntity entity, List<String> types) throws IllegalArgumentException {
        PandoraFilter idFilter = new PandoraFilter.Contains("__key", entity.getID().getValue());
        List<PandoraFilter> filters = new ArrayList<>();
        filters.add(new PandoraFilter.ContainsAny("type", types.toArray(new String[types.size()])));
        for (MatchingRuleDescriptor rule : rules) {
            PropertyDescriptor property;
            // The value rule uses the entity's value property, looked up through the inheritance
            // helper; a property rule uses the property with that name on the entity itself.
            if (rule.equals(StatelessMatchingRuleDescriptor.Value)) {
                property = InheritanceHelper.getValueProperty(_entityRegistry, entity, true);
            } else if (rule instanceof PropertyMatchingRuleDescriptor) {
                PropertyMatchingRuleDescriptor propertyDescriptor = (PropertyMatchingRuleDescriptor) rule;
                String propertyName = propertyDescriptor.getProperty();
                property = entity.getProperties().get(propertyName);
            } else {
                throw new IllegalArgumentException("Unsupported inner inner rule descriptor: " + rule);
            }

            if (property != null) {
                getPropertyFilter(entity, property).ifPresent(filters::add);
            }
        }

        // The filters are combined with AND, and that combination is then offered as an
        // alternative to the key filter.
        PandoraFilter andFilter = new PandoraFilter.And(filters.toArray(new PandoraFilter[filters.size()]));
        return getEntitySearch().query().andAny(idFilter,andFilter);
    }

    /**
     * Filter on whichever property InheritanceHelper reports as the entity's value property.
     */
    private Optional<PandoraFilter> getValueFilter(ElneroEntity entity){
        PropertyDescriptor property = InheritanceHelper.getValueProperty(_entityRegistry, entity, true);
        return getPropertyFilter(entity, property);
    }

    /**
     * Turns the entity's value for one property into an OR over the two field layouts a stored
     * value can use, or an empty Optional when the value is null.
     */
    private Optional<PandoraFilter> getPropertyFilter(ElneroEntity entity, PropertyDescriptor property) {
        TypeDescriptor td = TypeRegistry.getDefault().getType(property.getType());
        PartMapWriter mapWriter = new PartMapWriter();
        // The value is translated with the same writer logic used when parts are stored, so it
        // compares in the stored form.
        Object value = mapWriter.translateValue(td.getType(), entity.getValue(property));

        if(value instanceof String){
            String str = (String) value;
            // Strings at or over the exact-match limit are cut to that limit. With a limit of L, a
            // string of L + 5 characters is searched by its first L characters.
            if (str.length() >= PandoraConstants.getExactMatchStringLimit()) {
                value = str.substring(0, PandoraConstants.getExactMatchStringLimit());
            }
        }

        PandoraFilter.Or or = null;
        if (value != null) {
            String propertyName = property.getName();

            //escape dots
            propertyName = mapWriter.escapeDots(propertyName);

            // For a property named "name" the fields are "properties.name.value" and
            // "properties.name." followed by the type-specific key; the name is dot-escaped first
            // so that it stays a single path segment.
            String propValueKeyPrefix = "properties." + propertyName + ".";
            String pandoraPropNoType = propValueKeyPrefix + "value";
            String pandoraPropWithType = propValueKeyPrefix + PartMapWriter.getPropertyValueKey(td);

            // Matching either field lets the filter find values stored with or without a
            // type-specific key.
            or = new PandoraFilter.Or(
                    new PandoraFilter.Contains(pandoraPropNoType, value),
                    new PandoraFilter.Contains(pandoraPropWithType, value)
            );
        }

        return Optional.ofNullable(or);
    }

    /**
     * A null artifact yields null. Otherwise the dot escaping applied on write is reversed before
     * the map is read back into an entity, and serializer failures are wrapped as
     * GraphStoreException.
     */
    private ElneroEntity toEntity(Artifact artifact) throws GraphStoreException {
        try {
            Map map = artifact == null ? null : _mapReader.unescapeDots(artifact);
            return map == null ? null : _mapReader.entityFromMap(_entityRegistry, _entityFactory, map);
        } catch (GraphSerializationException ex) {
            throw new GraphStoreException(ex);
        }
    }

    /**
     * Link counterpart of toEntity: a null artifact gives null, and other artifacts are
     * dot-unescaped and then read as a link through the link registry and factory.
     */
    private ElneroLink toLink(Artifact artifact) throws GraphStoreException {
        try {
            Map map = artifact == null ? null : _mapReader.unescapeDots(artifact);
            return map == null ? null : _mapReader.linkFromMap(_linkRegistry, _linkFactory, map);
        } catch (GraphSerializationException ex) {
            throw new GraphStoreException(ex);
        }
    }

    /**
     * Restricts the search to one key, then applies the section, property and match settings of
     * the parts query.
     */
    private PandoraQuery translateQuery(PandoraSearch pandoraSearch, Guid id, PartDataQuery partQuery) {
        PandoraQuery pandoraQuery = pandoraSearch.query();
        pandoraQuery = pandoraQuery.keys(id.getValue());

        return appendQuery(pandoraQuery, partQuery);
    }

    /**
     * An all-IDs query adds no key restriction; otherwise the requested IDs become a key list.
     */
    private PandoraQuery translateQuery(PandoraSearch pandoraSearch, PartsDataQuery query) {
        PandoraQuery pandoraQuery = pandoraSearch.query();
        if (!query.isAllIDs()) {
            long[] ids = toLongIDs(query.getIDs());
            pandoraQuery = pandoraQuery.keys(ids);
        }

        PartDataQuery partQuery = query.getPartDataQuery();
        return appendQuery(pandoraQuery, partQuery);
    }

    /**
     * A null parts query leaves the query as created. Otherwise, when properties and all sections
     * are both wanted, everything is included. If not, the properties section and each unrequested
     * section are excluded one by one, and then every match property becomes a contains filter.
     */
    private PandoraQuery appendQuery(PandoraQuery pandoraQuery, PartDataQuery partQuery) {
        if (partQuery == null) {
            return pandoraQuery;
        } else {
            boolean getAllSections = partQuery.isAllSections();
            boolean getProps;
            // A non-empty list of names brings in the whole properties section, not just the named
            // properties.
            if (partQuery.isAllProperties()) {
                getProps = true;
            } else {
                Set<String> propNames = partQuery.getPropertyNames();
                getProps = propNames != null && !propNames.isEmpty();
            }

            if(getProps && getAllSections) {
                pandoraQuery = pandoraQuery.includeAll();
            } else {
                if (!getProps) {
                    pandoraQuery.exclude("properties");
                }

                if (!getAllSections) {
                    PartSectionsQuery sectionsQuery = partQuery.getSections();

                    // Weight and image property name are excluded only for entity section queries;
                    // for other section types those fields are left as they are.
                    if(sectionsQuery instanceof EntitySectionsQuery){
                        EntitySectionsQuery entitySectionsQuery = (EntitySectionsQuery) sectionsQuery;
                        if (!entitySectionsQuery.isQueryWeight()) {
                            pandoraQuery = pandoraQuery.exclude("weight");
                        }

                        if (!entitySectionsQuery.isQueryImagePropertyName()) {
                            pandoraQuery = pandoraQuery.exclude("imagePropName");
                        }
                    }

                    if (!sectionsQuery.isQueryType()) {
                        pandoraQuery = pandoraQuery.exclude("type");
                    }

                    if (!sectionsQuery.isQueryCachedValueStr()) {
                        pandoraQuery = pandoraQuery.exclude("valueStr");
                    }

                    if (!sectionsQuery.isQueryCachedDisplayStr()) {
                        pandoraQuery = pandoraQuery.exclude("displayValueStr");
                    }

                    if (!sectionsQuery.isQueryCachedImageValue()) {
                        pandoraQuery = pandoraQuery.exclude("imageValue");
                    }

                    if (!sectionsQuery.isQueryCachedHasAttachments()) {
                        pandoraQuery = pandoraQuery.exclude("hasAttachments");
                    }

                    if (!sectionsQuery.isQueryBookmark()) {
                        pandoraQuery = pandoraQuery.exclude("bookmark");
                    }

                    if (!sectionsQuery.isQueryNotes()) {
                        pandoraQuery = pandoraQuery.exclude("notes");
                    }

                    if (!sectionsQuery.isQueryValuePropertyName()) {
                        pandoraQuery = pandoraQuery.exclude("valuePropName");
                    }

                    if (!sectionsQuery.isQueryDisplayPropertyName()) {
                        pandoraQuery = pandoraQuery.exclude("displayPropName");
                    }

                    if (!sectionsQuery.isQueryDisplayInfo()) {
                        pandoraQuery = pandoraQuery.exclude("displayInfo");
                    }
                }
            }

            // Each entry is added as its own contains filter on the query.
            Map<String, Object> matchProps = partQuery.getMatchProperties();
            if (matchProps != null) {
                for (Map.Entry<String, Object> entry : matchProps.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();

                    pandoraQuery.filterContains(key, value);
                }
            }

            return pandoraQuery;
        }
    }

    /**
     * Finds or creates the per-graph DataCache under a fixed key in GraphUserData and returns its
     * entity cache, which getEntity reads and fills.
     */
    private FifoCache<EntityID, ElneroEntity> getEntityCache() {
        GraphUserData gud = GraphUserData.forGraph(getGraphID());
        String key = DataCache.class.getName();
        DataCache cache = (DataCache) gud.get(key);

        if (cache == null) {
            cache = new DataCache();
            gud.put(key, cache);
        }
        return cache.getEntityCache();
    }

    /**
     * Runs the option-built query for keys only and returns them as a set, so the order from the
     * index is not kept. Search failures are rethrown with the options in the message.
     */
    public Set<EntityID> searchEntities(SearchOptions options) throws GraphStoreException {
        try {
            PandoraQuery query = toPandoraQuery(options, true);

            long[] keys = query.includeKeyOnly().list().getKeys();
            Set<EntityID> found = new HashSet<>(keys.length);
            for (long key : keys) {
                found.add(EntityID.create(key));
            }
            return found;
        } catch (PandoraException ex) {
            throw new GraphStoreException("Search exception for options: " + options, ex);
        }
    }

    /**
     * Link version of searchEntities, run against the link search.
     */
    public Set<LinkID> searchLinks(SearchOptions options) throws GraphStoreException {
        try {
            PandoraQuery query = toPandoraQuery(options, false);

            long[] keys = query.includeKeyOnly().list().getKeys();
            Set<LinkID> found = new HashSet<>(keys.length);
            for (long key : keys) {
                found.add(LinkID.create(key));
            }
            return found;
        } catch (PandoraException ex) {
            throw new GraphStoreException("Search exception for options: " + options, ex);
        }
    }

    /**
     * The type filter applies only when a type is given. The text is escaped and wrapped in
     * wildcards, and angle brackets are escaped on top of that. The chosen fields are combined so
     * that a match in any one of them is enough; a negated search keeps the parts that match none.
     * With no field selected, only the type restriction remains.
     */
    private PandoraQuery toPandoraQuery(SearchOptions options, boolean isEntities) {
        PandoraQuery query = isEntities ? getEntitySearch().query() : getLinkSearch().query();

        // The type filter is added only when a type is given.
        if (!StringUtilities.isNullOrEmpty(options.getType())) {
            query = query.filterContains("type", new String[]{options.getType()});
        }

        String searchText = "*" + query.escape(options.getText()) + "*";
        // The escaped text, now wrapped in wildcards, then gets a backslash in front of every
        // angle bracket.
        searchText = searchText.replace("<", "\\<").replace(">", "\\>");

        List<PandoraFilter> orFilters = new ArrayList<>();
        if (options.isSearchValue()) {
            orFilters.add(new PandoraFilter.Like("valueStr", searchText));
            orFilters.add(new PandoraFilter.Like("displayValueStr", searchText));
        }
        if (options.isSearchProperties()) {
            orFilters.add(new PandoraFilter.Like("propText", searchText));
        }

        if (options.isSearchNotes()) {
            orFilters.add(new PandoraFilter.Like("notes.value", searchText));
        }

        if (options.isSearchDisplayInfo()) {
            orFilters.add(new PandoraFilter.Like("displayInfo.name", searchText));
            orFilters.add(new PandoraFilter.Like("displayInfo.value", searchText));
        }

        // Negation is applied only when at least one field filter exists, so a negated search with
        // no fields selected is not inverted.
        if (!orFilters.isEmpty()) {
            query = query.andAny(orFilters.toArray(new PandoraFilter[orFilters.size()]));
            if (options.isNegate()) {
                query = query.not();
            }
        }

        return query;
    }
}
