/*
 * Pairs a GraphSnippetStub with lookup maps from core entities and links to the stubs made for
 * them, so code that built the stub tree can find the stub for a given graph part. Both maps use
 * the keys' equals and hashCode, so adding the same entity or link again replaces its earlier
 * stub.
 */
package com.dalnono.elnero.serializers.compact;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.serializers.compact.stubs.EntityStub;
import com.dalnono.elnero.serializers.compact.stubs.GraphSnippetStub;
import com.dalnono.elnero.serializers.compact.stubs.LinkStub;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SerializedGraph {
    private GraphSnippetStub _graph;
    private final Map<ElneroEntity, EntityStub> _entityMap = new HashMap<ElneroEntity, EntityStub>();
    private final Map<ElneroLink, LinkStub> _linkMap = new HashMap<ElneroLink, LinkStub>();
    
    public GraphSnippetStub getGraph(){
        return _graph;
    }
    
    public void setGraph(GraphSnippetStub graph){
        _graph = graph;
    }
    
    public void add(ElneroEntity entity, EntityStub es){
        _entityMap.put(entity, es);
    }
    
    public void add(ElneroLink link, LinkStub ls){
        _linkMap.put(link, ls);
    }
    
    /**
     * Returns a read-only view that still shows entries added later; callers cannot change the map
     * through it.
     */
    public Map<ElneroEntity, EntityStub> getEntityMap(){
        return Collections.unmodifiableMap(_entityMap);
    }
    
    public Map<ElneroLink, LinkStub> getLinkMap(){
        return Collections.unmodifiableMap(_linkMap);
    }
}
