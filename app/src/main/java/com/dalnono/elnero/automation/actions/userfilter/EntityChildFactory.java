/*
 * Produces the node children for a fixed set of entity IDs in one graph and makes an EntityNode
 * for each ID. It keeps only the IDs that the graph's structure store still reports as existing,
 * and refresh recomputes that filter.
 */
package com.dalnono.elnero.automation.actions.userfilter;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;

import java.util.Collection;
import java.util.List;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;

class EntityChildFactory extends ChildFactory<EntityID> 
{
    private final Collection<EntityID> _entities;
    private final GraphID _graphID;
    
    public EntityChildFactory(GraphID graphID, Collection<EntityID> entities)
    {
        _entities = entities;
        _graphID = graphID;
    }
    
    /**
     * Returns true to mark the key list complete. If the store lookup fails, the error is reported
     * and the list stays as filled so far, possibly empty.
     */
    @Override
    protected boolean createKeys(List<EntityID> list)
    {
        try
        {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
            GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
            
            for(EntityID e : _entities)
            {
                if(structureReader.exists(e))
                    list.add(e);
            }
        }
        catch (GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return true; 
    }
    
    @Override
    protected Node createNodeForKey(EntityID key)
    {
        return new EntityNode(_graphID, key);
    }
    
    /**
     * Passing true asks for the keys to be recomputed immediately.
     */
    public void refresh()
    {
        refresh(true);
    }
}
