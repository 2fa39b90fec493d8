/*
 * Keeps four lookup tables for a D, stored as the D's own data providers under fixed string keys:
 * nodeMap from Y to EntityID, edgeMap from H to LinkID, and entityMap and linkMap for the reverse
 * directions. Each constructor fetches the tables already registered on the D, creating and
 * registering only those that are missing, so every wrapper built over the same D shares them. The
 * public methods only look entries up and chain through these tables. Full ElneroEntity and
 * ElneroLink objects come from GraphStoreHelper, and the protected accessors hand the tables to
 * subclasses.
 */
package com.dalnono.elnero.graph.wrapper;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.HashMapGuidDataAdapter;

import java.util.HashSet;
import java.util.Set;

import dalrarel.A.A.A;
import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.A.I;
import dalrarel.A.A.J;
import dalrarel.A.A.Y;

/**
 * Wraps a yWorks D. Keeps a back reference to entities and links
 * via mappings from Y{Node,Edge} to {Entity,Link}ID. Also has the 
 * reverse mapping from {Entity,Link}ID to Y{Node,Edge}.
 */
public abstract class GraphStructureWrapper {

    /**
     * These keys tie the tables to the D itself; changing one hides tables already registered on
     * existing D instances from new wrappers.
     */
    private static final String NODE_MAP_PROVIDER_KEY = "elnero.NodeMap";
    private static final String EDGE_MAP_PROVIDER_KEY = "elnero.EdgeMap";
    private static final String ENTITY_MAP_PROVIDER_KEY = "elnero.EntityMap";
    private static final String LINK_MAP_PROVIDER_KEY = "elnero.LinkMap";
    
    /**
     * The fields are final and resolved once, so tables registered later under the same keys are
     * not picked up by this wrapper.
     */
    private final D _graph;
    private final I _nodes;
    private final J _edges;
    private final HashMapGuidDataAdapter<EntityID, Y> _entities;
    private final HashMapGuidDataAdapter<LinkID,  H> _links;

    protected GraphStructureWrapper(D graph) {
        _graph =         graph;
        _nodes =    getNodeMap(graph);
        _edges =    getEdgeMap(graph);
        _entities = getEntityMap(graph);
        _links =    getLinkMap(graph);
    }

    private static HashMapGuidDataAdapter<EntityID, Y> getEntityMap(D graph) {
        // This is an unchecked cast: a provider of another type under this key throws
        // ClassCastException here.
        HashMapGuidDataAdapter<EntityID, Y> adapter = 
            (HashMapGuidDataAdapter<EntityID, Y>) graph.getDataProvider(ENTITY_MAP_PROVIDER_KEY);        
        if(adapter == null){
            adapter = new HashMapGuidDataAdapter<EntityID, Y>();
            graph.addDataProvider(ENTITY_MAP_PROVIDER_KEY, adapter);
        }
        return adapter;
    }

    private static HashMapGuidDataAdapter<LinkID, H> getLinkMap(D graph) {
        HashMapGuidDataAdapter<LinkID, H> adapter = 
             (HashMapGuidDataAdapter<LinkID, H>) graph.getDataProvider(LINK_MAP_PROVIDER_KEY);
        if(adapter == null){
            adapter = new HashMapGuidDataAdapter<LinkID, H>();
            graph.addDataProvider(LINK_MAP_PROVIDER_KEY, adapter);
        }
        return adapter;
    }

    private static I getNodeMap(D graph) {
        I nodeProvider = (I) graph.getDataProvider(NODE_MAP_PROVIDER_KEY);
        if(nodeProvider == null){
            nodeProvider = graph.createNodeMap();
            graph.addDataProvider(NODE_MAP_PROVIDER_KEY, nodeProvider);
        }
        return nodeProvider;
    }

    private static J getEdgeMap(D graph) {
        J edgeProvider = (J) graph.getDataProvider(EDGE_MAP_PROVIDER_KEY);
        if(edgeProvider == null){
            edgeProvider = graph.createEdgeMap();
            graph.addDataProvider(EDGE_MAP_PROVIDER_KEY, edgeProvider);
        }
        return edgeProvider;
    }

    protected D graph() {
        return _graph;
    }

    protected I nodeMap() {
        return _nodes;
    }

    protected J edgeMap() {
        return _edges;
    }

    protected HashMapGuidDataAdapter<EntityID, Y> entityMap() {
        return _entities;
    }

    protected HashMapGuidDataAdapter<LinkID, H> linkMap() {
        return _links;
    }
    
    /**
     * Returns null for a Y that has no entry, because the cast of a missing value yields null.
     */
    public EntityID entityID(Y node){
        return (EntityID) nodeMap().get(node);
    }
    
    /**
     * The lookup goes from the Y to its EntityID, then to GraphStoreHelper with this wrapper's D.
     */
    public ElneroEntity entity(Y node){
        return getEntity(entityID(node));
    }
    
    public LinkID linkID(H edge) {
        return (LinkID) edgeMap().get(edge);
    }

    public ElneroLink link(H edge) {
        return getLink(linkID(edge));
    }
    
    public Y node(EntityID entityID){
        return entityMap().get(entityID);
    }
    
    public H edge(LinkID linkID){
        return linkMap().get(linkID);
    }
    
    public D getGraph(){
        return _graph;
    }
    
    public boolean containsEntity(EntityID e){
        // A null value counts as absent; this is the same table entityMap() returns.
        return _entities.get(e) != null;
    }
    
    public boolean containsLink(LinkID l){
        return _links.get(l) != null;
    }
    
    /**
     * The entity must have a Y in entityMap: otherwise node returns null and this throws
     * NullPointerException. The same holds for outgoingIDs and linkIDs.
     */
    public Iterable<LinkID> incomingIDs(EntityID entityID){
        return new EdgeCursorIterator(this, node(entityID).M());
    }
    
    public Iterable<LinkID> outgoingIDs(EntityID entityID){
        return new EdgeCursorIterator(this, node(entityID).G());
    }

    public Iterable<LinkID> linkIDs(EntityID entityID){
        return new EdgeCursorIterator(this, node(entityID).I());
    }
        
    public Set<LinkID> linkIDs(A edges){
        // Drains the iterator into a set sized from edges.size(); repeated LinkIDs are stored
        // once.
        EdgeCursorIterator iterator = new EdgeCursorIterator(this, edges.Ý());
        Set<LinkID> linkIDs = new HashSet<LinkID>(edges.size());
        while(iterator.hasNext()){
            linkIDs.add(iterator.next());
        }
        return linkIDs;
    }
    
    public EntityID sourceID(LinkID linkID){
        // Yields null either when the LinkID has no H or when X() gives null; a Y with no nodeMap
        // entry also yields null through entityID.
        H HEdge = edge(linkID);
        if(HEdge != null){
            Y source = HEdge.X();
            if(source != null){
                return entityID(source);
            }
        }
        return null;
    }
    
    public EntityID targetID(LinkID linkID){
        // Mirrors sourceID, using V() instead of X().
        H HEdge = edge(linkID);
        if(HEdge != null){
            Y target = HEdge.V();
            if(target != null){
                return entityID(target);
            }
        }
        return null;
    }
    
    public ElneroEntity getEntity(EntityID entityID){
        return GraphStoreHelper.getEntity(_graph, entityID);
    }
    
    public ElneroLink getLink(LinkID linkID){
        return GraphStoreHelper.getLink(_graph, linkID);
    }

    @Override
    public String toString(){
        // identityHashCode distinguishes wrappers that share one D and therefore the same tables.
        StringBuilder sb = new StringBuilder("Graph " ).append(System.identityHashCode(this)).append("\n");
        sb.append(" Entities->yNodes\n");
        // The double cast through a raw Iterable turns keys() into EntityIDs; only the entity side
        // is listed, not the links.
        for(EntityID entityID : (Iterable<EntityID>) (Iterable) entityMap().keys()){
            sb.append("  ").append(entityID);
            sb.append("->").append(node(entityID)).append("\n");
        }
        return sb.toString();
    }
}
