/*
 * Converts each Y object held in a lookup's InstanceContent into its ElneroEntity by asking the
 * GraphWrapper passed to the constructor; the reported type is always ElneroEntity.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.GraphWrapper;

import org.openide.util.lookup.InstanceContent;

import dalrarel.A.A.Y;

class NodeToEntityConverter implements InstanceContent.Convertor<Y, ElneroEntity> {
    private GraphWrapper _graph;
    
    public NodeToEntityConverter(GraphWrapper graph){
        _graph = graph;
    }
    
    @Override
    public ElneroEntity convert(Y obj) {
        return getGraph().entity(obj);
    }

    @Override
    public Class<? extends ElneroEntity> type(Y obj) {
        return ElneroEntity.class;
    }

    @Override
    public String id(Y obj) {
        // The id is the hash code as text, so two objects with equal hash codes get the same id.
        return String.valueOf(obj.hashCode());
    }
        
    @Override
    public String displayName(Y obj) {
        return obj.toString();
    }
    
    public GraphWrapper getGraph() {
        return _graph;
    }
}
