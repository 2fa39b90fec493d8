/*
 * Keeps four lookup tables for one D graph: _nodes (from graph.Õ()) and _edges (from graph.æ())
 * hold the ElneroEntity or ElneroLink for each Y and H, and two HashMapDataAdapter maps go the
 * other way, from entity to Y and from link to H. Read methods translate between the two sides
 * through these tables and hand adjacency and degree questions to the Y returned by node(entity).
 * This class only reads the tables; subclasses write them through the protected accessors.
 */
package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.A.I;
import dalrarel.A.A.J;
import dalrarel.A.A.Y;

/**
 * Wraps a yFiles graph and maps its nodes and edges to entities and links.
 *
 */
public abstract class GraphStructureWrapper implements ElneroGraphStructure
{
    //Keys under which these maps are stored in the graph.
    private static final String NODE_MAP_PROVIDER_KEY = "elnero.NodeMap";
    private static final String EDGE_MAP_PROVIDER_KEY = "elnero.EdgeMap";
    private static final String ENTITY_MAP_PROVIDER_KEY = "elnero.EntityMap";
    private static final String LINK_MAP_PROVIDER_KEY = "elnero.LinkMap";

    private D _graph;
    private I _nodes;
    private J _edges;
    private HashMapDataAdapter<ElneroEntity, Y> _entities;
    private HashMapDataAdapter<ElneroLink, H> _links;
    
    protected GraphStructureWrapper(D graph)
    {
        _graph = graph;
        _nodes = getNodeMap(graph);
        _edges = getEdgeMap(graph);
        _entities = getEntityMap(graph);
        _links = getLinkMap(graph);
    }

    private static HashMapDataAdapter<ElneroEntity, Y> getEntityMap(D graph)
    {
        // Uses the map graph.G returns for the key when it is non-null. Otherwise it creates an
        // empty map and passes it to graph.A under the same key. The cast is unchecked, so a
        // different object stored under this key fails at first use. The other three getters
        // follow the same get-or-create pattern.
        HashMapDataAdapter<ElneroEntity, Y> entityMap = (HashMapDataAdapter<ElneroEntity, Y>) graph.G(ENTITY_MAP_PROVIDER_KEY);
        if(entityMap == null)
        {
            entityMap = new HashMapDataAdapter<ElneroEntity, Y>();
            graph.A(ENTITY_MAP_PROVIDER_KEY, entityMap);
        }
        return entityMap;
    }
    private static HashMapDataAdapter<ElneroLink, H> getLinkMap(D graph)
    {
        HashMapDataAdapter<ElneroLink, H> linkMap = (HashMapDataAdapter<ElneroLink, H>) graph.G(LINK_MAP_PROVIDER_KEY);
        if(linkMap == null)
        {
            linkMap = new HashMapDataAdapter<ElneroLink, H>();
            graph.A(LINK_MAP_PROVIDER_KEY, linkMap);
        }
        return linkMap;
    }
    private static I getNodeMap(D graph)
    {
        I nodeMap = (I) graph.G(NODE_MAP_PROVIDER_KEY);
        if(nodeMap == null)
        {
            nodeMap = graph.Õ();
            graph.A(NODE_MAP_PROVIDER_KEY, nodeMap);
        }
        return nodeMap;
    }
    private static J getEdgeMap(D graph)
    {
        J edgeMap = (J)graph.G(EDGE_MAP_PROVIDER_KEY);
        if(edgeMap == null)
        {
            edgeMap = graph.æ();
            graph.A(EDGE_MAP_PROVIDER_KEY, edgeMap);
        }

        return edgeMap;
    }

    protected D graph()
    {
        return _graph;
    }

    protected I nodeMap()
    {
        return _nodes;
    }

    protected J edgeMap()
    {
        return _edges;
    }

    protected HashMapDataAdapter<ElneroEntity, Y> entityMap()
    {
        return _entities;
    }
    
    protected HashMapDataAdapter<ElneroLink, H> linkMap()
    {
        return _links;
    }

    /**
     * entity and link read the forward tables and cast; node and edge read the reverse tables. The
     * two directions agree because GraphWrapper.set always writes both sides together.
     */
    public ElneroEntity entity(Y node)
    {
        return (ElneroEntity)nodeMap().get(node);
    }
    
    public ElneroLink link(H edge)
    {
        return (ElneroLink)edgeMap().get(edge);
    }

    public Y node(ElneroEntity entity)
    {
        return entityMap().get(entity);
    }
    
    public H edge(ElneroLink link)
    {
        return linkMap().get(link);
    }

    public D getGraph()
    {
        return _graph;
    }

    @Override
    public Iterable<ElneroEntity> entities()
    {
        // entities, links and the two counts come from the reverse tables, so they reflect what
        // set registered, not every node or edge the graph holds.
        return _entities.keys();
    }
    
    @Override
    public Iterable<ElneroLink> links()
    {
        return _links.keys();
    }
    
    @Override
    public int entityCount()
    {
        return _entities.size();
    }
    
    @Override
    public int linkCount()
    {
        return _links.size();
    }
    
    /**
     * node(entity) is dereferenced directly: if it returns null for an entity this graph does not
     * know, this and the other degree and adjacency methods below throw NullPointerException
     * rather than returning an empty result.
     */
    @Override
    public Iterable<ElneroLink> incoming(ElneroEntity entity)
    {
        return new EdgeCursorIterator<ElneroLink>(this, node(entity).M());
    }
    
    @Override
    public Iterable<ElneroLink> outgoing(ElneroEntity entity)
    {
        return new EdgeCursorIterator<ElneroLink>(this, node(entity).G());
    }
    
    @Override
    public Iterable<ElneroLink> links(ElneroEntity entity)
    {
        return new EdgeCursorIterator<ElneroLink>(this, node(entity).I());
    }
    
    @Override
    public int inDegree(ElneroEntity entity)
    {
        return node(entity).O();
    }
    
    @Override
    public int outDegree(ElneroEntity entity)
    {
        return node(entity).C();
    }
    
    @Override
    public int degree(ElneroEntity entity)
    {
        // Sums the two values inDegree and outDegree return separately, looking the node up twice.
        return node(entity).O() + node(entity).C();
    }
    
    @Override
    public ElneroEntity source(ElneroLink link)
    {
        // Returns null when the link has no edge in the reverse table or when edge.X() is null;
        // otherwise it returns whatever the forward table holds for that node.
        H edge = edge(link);
        if(edge != null)
        {
            Y src = edge.X();
            if(src != null)
            {
                return entity(src);
            }
        }
        
        return null;
    }
    
    @Override
    public ElneroEntity target(ElneroLink link)
    {
        H edge = edge(link);
        if(edge != null)
        {
            Y target = edge.V();
            if(target != null)
            {
                return entity(target);
            }
        }
        
        return null;
    }
    
    @Override
    public ElneroEntity getEntity(Guid entityID)
    {
        // Looks up by Guid through HashMapDataAdapter.getKey, so a caller holding only an ID can
        // find the entity; getLink does the same for links.
        return entityMap().getKey(entityID);
    }
    
    @Override
    public ElneroLink getLink(Guid linkID)
    {
        return linkMap().getKey(linkID);
    }                
}
