package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;

import org.openide.util.lookup.InstanceContent;

/**
 * Shared converter that finds an entity node's spec through the entity registry of the graph in
 * the node's lookup.
 */
class NodeToEntitySpecConverter implements InstanceContent.Convertor<EntityNode, ElneroEntitySpec> {
    private static NodeToEntitySpecConverter _instance;
    
    private NodeToEntitySpecConverter(){
    }
    
    public static NodeToEntitySpecConverter instance(){
        if(_instance == null)
            _instance = new NodeToEntitySpecConverter();
        return _instance;
    }
    
    @Override
    public ElneroEntitySpec convert(EntityNode obj) {
        // Returns null when any step fails: no graph, no registry, no entity in the node, or
        // no spec registered for the entity's type name. Each of these cases is passed to log.
        ElneroEntitySpec spec = null;
        GraphID graphID = obj.getLookup().lookup(GraphID.class);
        if(graphID != null){
            EntityRegistry registry = EntityRegistry.forGraphID(graphID);
            if(registry != null){
                ElneroEntity entity = obj.getLookup().lookup(ElneroEntity.class);
                if(entity != null){
                    // A spec is found by type name alone, so every entity of one type maps to the
                    // same spec.
                    spec = registry.get(entity.getTypeName());
                    if(spec == null){
                        log("No entity spec found for type " + entity.getTypeName());
                    }
                }else{
                    log("No entity found in entity node "+ obj);
                }
            }else{
                log("No entity registry found for graph " + graphID);
            }
        }else{
            log("No graph found for entity node " + obj);
        }
        return spec;
    }
    
    private static void log(String msg){
    }

    @Override
    public Class<? extends ElneroEntitySpec> type(EntityNode obj) {
        return ElneroEntitySpec.class;
    }

    @Override
    public String id(EntityNode obj) {
        return obj.toString();
    }
        
    @Override
    public String displayName(EntityNode obj) {
        return obj.getDisplayName();
    }
}
