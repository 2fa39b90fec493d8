/*
 * Caches one CollectionNodeComponent per collection entity in the graph's user data, keyed by the
 * component's class name, so each graph keeps its own entity-to-component map. Synchronized on the
 * class so that concurrent callers cannot create two maps or two components for the same entity.
 * When construction throws, it returns null and caches nothing, so the next call tries again.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.graph.store.data.GraphStoreException;

import java.util.HashMap;
import java.util.Map;

import javax.swing.border.EmptyBorder;

import org.openide.util.Exceptions;

public class CollectionNodeComponents {
    public static synchronized CollectionNodeComponent getComponent(GraphEntity graphEntity) {
        GraphID graphID = graphEntity.getGraphID();
        GraphUserData gud = GraphUserData.forGraph(graphID);

        String key = CollectionNodeComponent.class.getName();
        Map<EntityID, CollectionNodeComponent> components = (Map<EntityID, CollectionNodeComponent>) gud.get(key);
        if(components == null) {
            components = new HashMap<EntityID, CollectionNodeComponent>();
            gud.put(key, components);
        }
        
        EntityID entityID = graphEntity.getID();
        CollectionNodeComponent component = components.get(entityID);
        if(component == null) {
            try {
                component = new CollectionNodeComponent(graphEntity);
                // These settings are applied only when the component is created; later calls
                // return the cached instance unchanged.
                component.putClientProperty("NodeCellRenderer.noImage", true);
                component.setOpaque(false);
                component.setBorder(new EmptyBorder(15, 0, 0, 0));
                components.put(entityID, component);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return component;
    }
    
}
