/*
 * Keeps each graph's GraphStore inside that graph's GraphUserData, under a key equal to this
 * class's name, so the store lives and dies with the graph's user data. register adds a store and
 * rejects a second one for the same ID. forGraphID looks the store up; only the clipboard graph
 * gets a store created on demand, after the default entity, link and icon registries are
 * associated with it. closeAll walks every graph's user data and closes each open store it finds.
 */
package com.dalnono.graph.store;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.graph.store.ClipboardGraphID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;

import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public class DefaultGraphStoreRegistry extends GraphStoreRegistry
{
    private static final Logger LOG = Logger.getLogger(DefaultGraphStoreRegistry.class.getName());

    public DefaultGraphStoreRegistry()
    {
    }


    @Override
    public void register(GraphID graphID, GraphStore store) throws GraphStoreException
    {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        // The same class-name key is used by getGraphStore, so these two must stay in step.
        String key = DefaultGraphStoreRegistry.class.getName();
        // The check runs before put, so a duplicate leaves the first registered store in place.
        if(gud.containsKey(key))
            throw new GraphStoreException("Graph store already exists for id: " + graphID);
        LOG.log(Level.FINE, "Registering: {0}", graphID);
        gud.put(key, store);
    }

    @Override
    public synchronized GraphStore forGraphID(GraphID id) throws GraphStoreException
    {
        GraphUserData gud = GraphUserData.forGraph(id);
        GraphStore gs = getGraphStore(gud);
        if(gs == null)
        {
            // Any ID other than the clipboard one must already have been registered, or the lookup
            // fails.
            if(ClipboardGraphID.get().equals(id)) {
                // The registries are associated before the factory create call, so they are
                // already bound to the clipboard ID when its store is built.
                EntityRegistry.associate(id, EntityRegistry.getDefault());
                LinkRegistry.associate(id, LinkRegistry.getDefault());
                IconRegistry.associate(id, IconRegistry.getDefault());
                gs = GraphStoreFactory.getDefault().create(id, false);
            }
            else {
                throw new GraphStoreException("Graph store does not exist for id: " + id);
            }
        }
        return gs;
    }

    public boolean isExistingAndOpen(GraphID id) throws GraphStoreException{
        //get the existing graph then return true/false if it has store  
        GraphUserData gud = GraphUserData.forGraph(id, false);
        // No user data means no store can exist, so the result is false.
        if (gud != null ){
            GraphStore gs = getGraphStore(gud);
            return gs != null && gs.isOpen();
        }
        return false;
    }
    
    @Override
    public void closeAll()
    {
        Set<Map.Entry<GraphID, GraphUserData>> allGraphs = GraphUserData.getAll().entrySet();
        for(Map.Entry<GraphID, GraphUserData> entry : allGraphs)
        {
                GraphStore gs = getGraphStore(entry.getValue());
                if (gs != null && gs.isOpen())
                {
                    try
                    {
                        // fireGraphClosed runs only after close returns without throwing.
                        gs.close(true);
                        GraphLifeCycleManager.getDefault().fireGraphClosed(entry.getKey());
                    }
                    catch(RuntimeException ex)
                    {
                        // The RuntimeException is logged and the loop goes on, so one failing
                        // store does not stop the rest from closing.
                        Exceptions.printStackTrace(ex);
                    }

                }
        }
    }

    private static GraphStore getGraphStore(GraphUserData gud)
    {
        // Yields null when no store was put under the key.
        return (GraphStore) gud.get(DefaultGraphStoreRegistry.class.getName());
    }

}
