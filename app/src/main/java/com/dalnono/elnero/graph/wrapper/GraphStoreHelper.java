/*
 * Static helpers that turn a graph reference (a GraphID, a D graph or a GraphPart handle) into its
 * GraphStore from the default GraphStoreRegistry, then read model data through the data store
 * reader or topology through the structure reader. Most overloads build a query and pass it to the
 * reader-taking getEntity, getEntities, getLink or getLinks, which hold the try/catch. A
 * GraphStoreException is printed through Exceptions.printStackTrace, and the method then returns
 * its starting value: null, an empty collection, or whatever it had filled so far. Other helpers
 * convert between ID sets, model parts and graph handles, and write entities into a fresh
 * temporary graph.
 */
package com.dalnono.elnero.graph.wrapper;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphLink;
import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStore;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphDataStoreWriter;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.query.part.EntitiesDataQuery;
import com.dalnono.elnero.graph.store.query.part.EntityDataQuery;
import com.dalnono.elnero.graph.store.query.part.EntitySectionsQuery;
import com.dalnono.elnero.graph.store.query.part.LinkDataQuery;
import com.dalnono.elnero.graph.store.query.part.LinkSectionsQuery;
import com.dalnono.elnero.graph.store.query.part.LinksDataQuery;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.typing.DataSource;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.openide.util.Exceptions;

import dalrarel.A.A.D;
import dalrarel.A.A.E;
import dalrarel.A.A.Z;
import dalrarel.A.J.SA;

public class GraphStoreHelper
{
    private GraphStoreHelper()
    {
    }
    
    public static GraphPart getPart(DataSource control)
    {
        return null;
    }
    
    /**
     * Loads the data of every entity only to take the key set, which is backed by that fetched
     * map.
     */
    public static Set<EntityID> getEntityIDs(GraphID graphID)
    {
        return getEntities(graphID).keySet();
    }
    
    public static Set<EntityID> getEntityIDs(D graph)
    {
        return getEntities(graph).keySet();
    }

    /**
     * Like getEntityIDs, this fetches the full data of all links and returns the key set of that
     * map.
     */
    public static Set<LinkID> getLinkIDs(GraphID graphID)
    {
        return getLinks(graphID).keySet();
    }
    
    public static Set<LinkID> getLinkIDs(D graph)
    {
        return getLinks(graph).keySet();
    }
    
    public static ElneroEntity getEntity(GraphEntity graphEntity)
    {
        return getEntity(getDataStoreReader(graphEntity.getGraphID()), graphEntity.getID());
    }
    
    public static ElneroEntity getEntity(GraphID graphID, EntityID id)
    {
        return getEntity(getDataStoreReader(graphID), id);
    }
    
    public static ElneroEntity getEntity(D graph, EntityID id)
    {
        return getEntity(getDataStoreReader(graph), id);
    }
    
    /**
     * All single-entity reads end here, and null is returned when the reader throws.
     */
    public static ElneroEntity getEntity(GraphDataStoreReader reader, EntityID id)
    {
        ElneroEntity e = null;
        try
        {
            e = reader.getEntity(id);
        }
        catch(GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return e;
    }
    
    /**
     * setAllIDs(true) asks for every entity in the graph instead of a chosen ID set.
     */
    public static Map<EntityID, ElneroEntity> getEntities(GraphID graphID)
    {
        EntitiesDataQuery query = new EntitiesDataQuery();
        query.setAllIDs(true);
        return getEntities(getDataStoreReader(graphID), query);
    }
    
    public static Map<EntityID, ElneroEntity> getEntities(D graph)
    {
        EntitiesDataQuery query = new EntitiesDataQuery();
        query.setAllIDs(true);
        return getEntities(getDataStoreReader(graph), query);
    }
    
    public static Map<EntityID, ElneroEntity> getEntities(GraphID graphID, Collection<EntityID> ids)
    {
        // A single ID skips the batch query. For example, ids = {e1} gives singletonMap(e1,
        // getEntity(graphID, e1)), an immutable map whose value is null if that read failed. An
        // empty collection takes the batch path with an empty ID set.
        if(ids.size() == 1)
        {
            EntityID id = ids.iterator().next();
            return Collections.singletonMap(id, getEntity(graphID, id));
        }
        else
        {
            EntitiesDataQuery query = new EntitiesDataQuery();
            // getIdSet uses ids directly when it is already a Set, so the query then holds the
            // caller's own set rather than a copy.
            query.setIDs(getIdSet(ids));
            return getEntities(getDataStoreReader(graphID), query);
        }
    }
    
    public static Map<EntityID, ElneroEntity> getEntities(D graph, Collection<EntityID> ids)
    {
        EntitiesDataQuery query = new EntitiesDataQuery();
        query.setIDs(getIdSet(ids));
        return getEntities(getDataStoreReader(graph), query);
    }
    
    /**
     * Returns the reader's map as it is; on a store error it returns the immutable empty map, so
     * callers must not add to the result.
     */
    public static Map<EntityID, ElneroEntity> getEntities(GraphDataStoreReader reader, EntitiesDataQuery query)
    {
        Map<EntityID, ElneroEntity> eMap = Collections.emptyMap();
        try
        {
            eMap = reader.getEntities(query);
        }
        catch(GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return eMap;
    }
    
    /**
     * Each handle is resolved through its own GraphID, so the handles may come from different
     * graphs; each entity is read separately and then cloned.
     */
    public static Set<ElneroEntity> getElneroEntityClones(Collection<GraphEntity> graphEntities)
    {
        Set<ElneroEntity> out = new HashSet<ElneroEntity>();
        for(GraphEntity graphEntity : graphEntities)
        {
            ElneroEntity e = getEntity(graphEntity);
            out.add(e.createClone());
        }
        return out;
    }
    
    /**
     * Copying the values into a new HashSet gives the caller a modifiable set that is separate
     * from the reader's map.
     */
    public static Set<ElneroEntity> getElneroEntities(GraphID graphID)
    {
        return new HashSet<ElneroEntity>(getEntities(graphID).values());
    }
    
    public static Set<ElneroEntity> getElneroEntities(D graph)
    {
        return new HashSet<ElneroEntity>(getEntities(graph).values());
    }
    
    public static Set<ElneroEntity> getElneroEntities(GraphID graphID, Collection<EntityID> entityIDs)
    {
        return new HashSet<ElneroEntity>(getEntities(graphID, entityIDs).values());
    }
    
    public static Set<ElneroEntity> getElneroEntities(D graph, Collection<EntityID> entityIDs)
    {
        return new HashSet<ElneroEntity>(getEntities(graph, entityIDs).values());
    }
    
    public static ElneroLink getLink(GraphLink graphLink)
    {
        return getLink(getDataStoreReader(graphLink.getGraphID()), graphLink.getID());
    }
    
    public static ElneroLink getLink(GraphID graphID, LinkID id)
    {
        return getLink(getDataStoreReader(graphID), id);
    }
    
    public static ElneroLink getLink(D graph, LinkID id)
    {
        return getLink(getDataStoreReader(graph), id);
    }
    
    /**
     * The link counterpart of the reader-based getEntity: it returns null when the store throws.
     */
    public static ElneroLink getLink(GraphDataStoreReader reader, LinkID id)
    {
        ElneroLink e = null;
        try
        {
            e = reader.getLink(id);
        }
        catch(GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return e;
    }
    
    public static Map<LinkID, ElneroLink> getLinks(GraphID graphID)
    {
        LinksDataQuery query = new LinksDataQuery();
        query.setAllIDs(true);
        return getLinks(getDataStoreReader(graphID), query);
    }
    
    public static Map<LinkID, ElneroLink> getLinks(D graph)
    {
        LinksDataQuery query = new LinksDataQuery();
        query.setAllIDs(true);
        return getLinks(getDataStoreReader(graph), query);
    }
    
    /**
     * There is no single-ID shortcut here; every call builds a batch query.
     */
    public static Map<LinkID, ElneroLink> getLinks(GraphID graphID, Collection<LinkID> ids)
    {
        LinksDataQuery query = new LinksDataQuery();
        query.setIDs(getIdSet(ids));
        return getLinks(getDataStoreReader(graphID), query);
    }
    
    public static Map<LinkID, ElneroLink> getLinks(D graph, Collection<LinkID> ids)
    {
        LinksDataQuery query = new LinksDataQuery();
        query.setIDs(getIdSet(ids));
        return getLinks(getDataStoreReader(graph), query);
    }
    
    public static Map<LinkID, ElneroLink> getLinks(GraphDataStoreReader reader, LinksDataQuery query)
    {
        Map<LinkID, ElneroLink> lMap = Collections.emptyMap();
        try
        {
            lMap = reader.getLinks(query);
        }
        catch(GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return lMap;
    }
    
    public static Set<ElneroLink> getElneroLinks(GraphID graphID)
    {
        return new HashSet<ElneroLink>(getLinks(graphID).values());
    }
    
    public static Set<ElneroLink> getElneroLinks(D graph)
    {
        return new HashSet<ElneroLink>(getLinks(graph).values());
    }
    
    public static Set<ElneroLink> getElneroLinks(GraphID graphID, Collection<LinkID> linkIDs)
    {
        return new HashSet<ElneroLink>(getLinks(graphID, linkIDs).values());
    }
    
    public static Set<ElneroLink> getElneroLinks(D graph, Collection<LinkID> linkIDs)
    {
        return new HashSet<ElneroLink>(getLinks(graph, linkIDs).values());
    }
        
    /**
     * Anything that is not a GraphEntity is treated as a GraphLink, so a GraphPart of any other
     * subtype throws ClassCastException at the cast.
     */
    public static ElneroPart getPart(GraphPart part)
    {
        ElneroPart feed;
        if(part instanceof GraphEntity)
        {
            GraphEntity entity = (GraphEntity) part;
            feed = getEntity(entity);
        }
        else
        {
            GraphLink link = (GraphLink) part;
            feed = getLink(link);
        }
        
        return feed;
    }
    
    /**
     * The store is looked up through the part's GraphID, not through the part itself.
     */
    public static GraphDataStore getDataStore(GraphPart part)
    {
        GraphStore graphStore = getGraphStore(part.getGraphID());
        return graphStore.getGraphDataStore();
    }
    
    /**
     * Goes through GraphIDProvider, which casts the D graph to SA before looking up its GraphID.
     */
    public static GraphDataStoreReader getDataStoreReader(D graph)
    {
        GraphStore graphStore = getGraphStore(GraphIDProvider.forGraph(graph));
        return graphStore.getGraphDataStore().getDataStoreReader();
    }
    
    public static GraphDataStoreReader getDataStoreReader(GraphPart part)
    {
        return getDataStoreReader(part.getGraphID());
    }
    
    public static GraphDataStoreReader getDataStoreReader(GraphID graphID)
    {
        GraphStore graphStore = getGraphStore(graphID);
        return graphStore.getGraphDataStore().getDataStoreReader();
    }
    
    public static GraphDataStoreWriter getDataStoreWriter(GraphPart part)
    {
        GraphStore graphStore = getGraphStore(part.getGraphID());
        return graphStore.getGraphDataStore().getDataStoreWriter();
    }
    
    /**
     * Every reader, writer and data store getter here looks up its store through this method; it
     * returns null when the registry throws.
     */
    public static GraphStore getGraphStore(GraphID graphID)
    {
        GraphStore store = null;
        try
        {
            store = GraphStoreRegistry.getDefault().forGraphID(graphID);
        }
        catch (GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return store;
    }
    
    /**
     * Unchecked cast: a Set argument is returned as it is, so later changes to the caller's set
     * show through. Any other collection, for example a List [a, a, b], is copied into a new
     * HashSet {a, b}.
     */
    public static <ID extends Guid> Set<ID> getIdSet(Collection<ID> ids)
    {
        return ids instanceof Set ? (Set<ID>) ids : new HashSet<ID>(ids);
    }
    
    /**
     * Collects getID from each model part into a set presized to parts.size(); duplicate IDs merge
     * into one entry.
     */
    public static <ID extends Guid> Set<ID> getIds(Collection<? extends ElneroPart<ID>> parts)
    {
        Set<ID> ids = new HashSet<ID>(parts.size());
        for(ElneroPart<ID> part : parts)
            ids.add(part.getID());
        return ids;
    }
    
    /**
     * Same as getIds, but for graph-side handles rather than model parts.
     */
    public static <ID extends Guid> Set<ID> getIdsFor(Collection<? extends GraphPart<ID>> parts)
    {
        Set<ID> ids = new HashSet<ID>(parts.size());
        for(GraphPart<ID> part : parts)
            ids.add(part.getID());
        return ids;
    }
    
    /**
     * A new, empty SA graph is created only to obtain a fresh GraphID; that graph's store then
     * receives the given entities in a single putEntities call.
     */
    public static Set<GraphEntity> createTempGraphFor(Collection<ElneroEntity> entities)
    {
        Set<GraphEntity> out = new HashSet<GraphEntity>();
        GraphID tmpID = GraphIDProvider.forGraph(new SA());
        GraphStore tmpStore = getGraphStore(tmpID);
        try
        {
            GraphDataStore ds = tmpStore.getGraphDataStore();
            GraphDataStoreWriter dsw = ds.getDataStoreWriter();
            dsw.putEntities(entities);
            // Handles are built only after putEntities succeeds, so if the write throws, the
            // returned set is empty. Each handle pairs the temporary GraphID with the entity's own
            // ID.
            for(ElneroEntity e : entities)
                out.add(new GraphEntity(tmpID, e.getID()));
        }
        catch (GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return out;
    }
    
    /**
     * Makes one getLink read per entry; if two IDs yield equal links, or both reads return null,
     * they share one key and the later value wins.
     */
    public static <T> Map<ElneroLink, T> mapLinkIDsToLinks(D graph, Map<LinkID, T> linkIDMap)
    {
        Map<ElneroLink, T> map = new HashMap<ElneroLink, T>(linkIDMap.size());
        for(Map.Entry<LinkID, T> entry : linkIDMap.entrySet())
            map.put(getLink(graph, entry.getKey()), entry.getValue());
        return map;
    }
    
    /**
     * Joins the given links with every link that touches the given entities, then loads their
     * data.
     */
    public static Map<ElneroLink, LinkEntityIDs> getConnectionLinks(GraphID graphID, Set<EntityID> entities, Set<LinkID> links)
    {
        Map<LinkID, LinkEntityIDs> connectionMap = getConnectionsForIDs(graphID, entities, links);
        return getConnectionLinks(graphID, connectionMap);
    }
    
    /**
     * Covers the links whose both ends are among the given entities.
     */
    public static Map<ElneroLink, LinkEntityIDs> getConnectionLinks(GraphID graphID, Set<EntityID> entities)
    {
        Map<LinkID, LinkEntityIDs> connectionMap = Collections.emptyMap();
        try
        {
            // Reads topology, not data: the structure store supplies the links between the
            // entities and the entity IDs for each of those links.
            GraphStructureReader structureReader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader();
            connectionMap = structureReader.getEntities(structureReader.getLinksBetween(entities));
        }
        catch (GraphStoreException ex)
        {
            // On failure connectionMap stays empty, so the delegate below queries with an empty ID
            // set.
            Exceptions.printStackTrace(ex);
        }
        return getConnectionLinks(graphID, connectionMap);
    }
    
    /**
     * Fetches all listed links in one batch query with every property and section, then pairs each
     * returned link with its entry from connectionMap.
     */
    public static Map<ElneroLink, LinkEntityIDs> getConnectionLinks(GraphID graphID, Map<LinkID, LinkEntityIDs> connectionMap)
    {
        Map<ElneroLink, LinkEntityIDs> map = new HashMap<ElneroLink, LinkEntityIDs>(connectionMap.size());
        GraphDataStoreReader reader = getDataStoreReader(graphID);
        try
        {
            LinksDataQuery query = new LinksDataQuery();
            query.setIDs(connectionMap.keySet());
            LinkDataQuery linkDataQuery = new LinkDataQuery();
            linkDataQuery.setAllProperties(true);
            linkDataQuery.setAllSections(true);
            query.setPartDataQuery(linkDataQuery);
            
            // Only IDs that the reader returns get an entry; if the query throws, the map comes
            // back empty.
            Map<LinkID, ElneroLink> links = reader.getLinks(query);
            for(Map.Entry<LinkID, ElneroLink> linkEntry : links.entrySet())
            {
                LinkID lid = linkEntry.getKey();
                ElneroLink link = linkEntry.getValue();
                LinkEntityIDs connection = connectionMap.get(lid);
                // The result is keyed by ElneroLink, so it depends on that type's equals and
                // hashCode.
                map.put(link, connection);
            }
        }
        catch (GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return map;
    }
    
    /**
     * Keys are the caller's own link objects, not fresh reads. A link with no structure entry maps
     * to null, and on a store error the map is empty.
     */
    public static Map<ElneroLink, LinkEntityIDs> getModelConnections(GraphID graphID, Collection<ElneroLink> links)
    {
        Map<ElneroLink, LinkEntityIDs> out = new HashMap<ElneroLink, LinkEntityIDs>();
        try
        {
            GraphStructureReader structureReader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader();
            Map<LinkID, LinkEntityIDs> map = structureReader.getEntities(getIds(links));
            for(ElneroLink link : links)
                out.put(link, map.get(link.getID()));
        }
        catch (GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return out;
    }
    
    /**
     * links is copied before the union so the caller's set stays unchanged. For example, links
     * {L1} plus the links touching the entities, {L2, L3}, gives entries for {L1, L2, L3}. Returns
     * null if the lookup or a read throws.
     */
    public static Map<LinkID, LinkEntityIDs> getConnectionsForIDs(GraphID graphID, Set<EntityID> entities, Set<LinkID> links)
    {
        Map<LinkID, LinkEntityIDs> out = null;
        try
        {
            Set<LinkID> linkIDs = new HashSet<LinkID>(links);
            GraphStructureReader structureReader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader();
            Set<LinkID> connectedLinks = structureReader.getLinks(entities);
            linkIDs.addAll(connectedLinks);
            out = structureReader.getEntities(linkIDs);
        }
        catch (GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return out;
    }

    /**
     * Makes one data-store read per ID and clones each result; the set can end up smaller than
     * entityIDs when clones compare equal.
     */
    public static Set<ElneroEntity> cloneEntities(D graph, Set<EntityID> entityIDs)
    {
        Set<ElneroEntity> entities = new HashSet<ElneroEntity>();
        for(EntityID entityID : entityIDs)
            entities.add(getEntity(graph, entityID).createClone());
        return entities;
    }
    
    /**
     * The link version of cloneEntities, with the same cost of one read per ID.
     */
    public static Set<ElneroLink> cloneLinks(D graph, Set<LinkID> linkIDs)
    {
        Set<ElneroLink> links = new HashSet<ElneroLink>();
        for(LinkID linkID : linkIDs)
            links.add(getLink(graph, linkID).createClone());
        return links;
    }

    /**
     * Walks the cursor from the start with toFirst, ok and next, converting each item through the
     * GraphWrapper of this graph.
     */
    public static Set<EntityID> getEntityIDs(D graph, E nodes)
    {
        Set<EntityID> ids = new HashSet<EntityID>();
        GraphWrapper graphWrapper = ElneroGraphManager.getWrapper(graph);
        for(nodes.toFirst(); nodes.ok(); nodes.next())
            ids.add(graphWrapper.entityID(nodes.B()));
        return ids;
    }
    
    public static Set<LinkID> getLinkIDs(D graph, Z edges)
    {
        Set<LinkID> ids = new HashSet<LinkID>();
        GraphWrapper graphWrapper = ElneroGraphManager.getWrapper(graph);
        for(edges.toFirst(); edges.ok(); edges.next())
            ids.add(graphWrapper.linkID(edges.D()));
        return ids;
    }

    /**
     * Returns the structure reader's map directly, or null if the registry or the reader throws.
     */
    public static Map<EntityID, Boolean> isPinned(GraphID graphID, Set<EntityID> entityIDs)
    {
        Map<EntityID, Boolean> map = null;
        try
        {
            GraphStructureReader structureReader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader();
            map = structureReader.getPinned(entityIDs);
        }
        catch (GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return map;
    }

    /**
     * Asks only for the atts property of entities whose hasAttachments property matches true, plus
     * an empty sections query. The result is the values view of the reader's map, or an empty set
     * on error.
     */
    public static Collection<ElneroEntity> getElneroEntitiesWithAttachments(GraphID graphID)
    {
        Collection<ElneroEntity> entities = Collections.emptySet();
        try
        {
            GraphDataStoreReader dataStoreReader = getDataStoreReader(graphID);
            EntitiesDataQuery entitiesQuery = new EntitiesDataQuery();
            EntityDataQuery entityQuery = new EntityDataQuery();
            entityQuery.setPropertyNames(Collections.singleton("atts"));
            entityQuery.setMatchProperties(Collections.singletonMap("hasAttachments", true));
            entityQuery.setSections(new EntitySectionsQuery());
            entitiesQuery.setPartDataQuery(entityQuery);
            entities = dataStoreReader.getEntities(entitiesQuery).values();
        }
        catch (GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return entities;
    }

    /**
     * Runs the same filtered query as the entity version, applied to links.
     */
    public static Collection<ElneroLink> getElneroLinksWithAttachments(GraphID graphID)
    {
        Collection<ElneroLink> links = Collections.emptySet();
        try
        {
            GraphDataStoreReader dataStoreReader = getDataStoreReader(graphID);
            LinksDataQuery linksQuery = new LinksDataQuery();
            LinkDataQuery linkQuery = new LinkDataQuery();
            linkQuery.setPropertyNames(Collections.singleton("atts"));
            linkQuery.setMatchProperties(Collections.singletonMap("hasAttachments", true));
            linkQuery.setSections(new LinkSectionsQuery());
            linksQuery.setPartDataQuery(linkQuery);
            links = dataStoreReader.getLinks(linksQuery).values();
        }
        catch (GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return links;
    }
}
