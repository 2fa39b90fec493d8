/*
 * Holds the graph rebuilt from Compact schema stubs: an ElneroGraphSnippet that carries the
 * entities, links, centers, connections and paths, plus two maps from each EntityStub or LinkStub
 * to the object built from it. The add methods fill only the stub maps and never touch the
 * snippet, so the snippet is filled through getGraphSnippet.
 */
package com.dalnono.elnero.serializers.compact;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.ElneroGraphSnippet;
import com.dalnono.elnero.serializers.compact.stubs.EntityStub;
import com.dalnono.elnero.serializers.compact.stubs.LinkStub;

import java.awt.Point;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
    Container for the reconstructed graph after deserialization.
    It contains a look-up map for deserialized EntityStubs and LinkStubs.
*/
public class DeserializedGraph {
    private final ElneroGraphSnippet _graphSnippet;
    /**
     * HashMap keyed by stub, so lookups rely on the stub's equals and hashCode, and adding the
     * same stub twice replaces the earlier entity.
     */
    private final Map<EntityStub, ElneroEntity> _entityMap;
    private final Map<LinkStub, ElneroLink> _linkMap;

    public DeserializedGraph() {
        _graphSnippet = new ElneroGraphSnippet();
        _entityMap = new HashMap<EntityStub, ElneroEntity>();
        _linkMap = new HashMap<LinkStub, ElneroLink>();
    }
    
    public ElneroGraphSnippet getGraphSnippet() {
        return _graphSnippet;
    }

    public void add(EntityStub stub, ElneroEntity entity) {
        _entityMap.put(stub, entity);
    }
    
    public void add(LinkStub stub, ElneroLink link) {
        _linkMap.put(stub, link);
    }

    /**
     * Returns a read-only view rather than a copy, so later add calls show through it while
     * callers cannot change the map.
     */
    public Map<EntityStub, ElneroEntity> getEntityMap() {
        return Collections.unmodifiableMap(_entityMap);
    }

    public Map<LinkStub, ElneroLink> getLinkMap() {
        return Collections.unmodifiableMap(_linkMap);
    }

    /**
     * This and the getters below delegate to the snippet, so they ignore the stub maps.
     */
    public Collection<ElneroEntity> getEntities() {
        return _graphSnippet.getEntities();
    }

    public Map<String, Map<EntityID, Point>> getCenters() {
        return _graphSnippet.getCenters();
    }

    public Map<LinkID, LinkEntityIDs> getConnections() {
        return _graphSnippet.getConnections();
    }

    public Collection<ElneroLink> getLinks() {
        return _graphSnippet.getLinks();
    }

    public Map<String, Map<LinkID, List<Point>>> getPaths() {
        return _graphSnippet.getPaths();
    }
}
