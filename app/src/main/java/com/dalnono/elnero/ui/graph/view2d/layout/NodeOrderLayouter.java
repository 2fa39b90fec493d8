/*
 * Gives each node of the layout graph an order value taken from sorting the graph entities behind
 * the nodes, then runs the core layouter with that order. doLayout runs initialize,
 * configureNodeOrder and the core layout in that sequence, and its finally block removes the order
 * map and calls uninitialize. configureNodeOrder maps entity ids to layout nodes and asks
 * getSortedViewEntities for an order. It writes consecutive integers into one node map that is
 * registered under two keys. Entities that exist in the model are sorted by the store's data
 * reader on three fields, and view-only entities follow them, sorted by how many model entities
 * they hold.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.data.sort.SortField;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

import dalrarel.A.A.E;
import dalrarel.A.A.I;
import dalrarel.A.A.Y;
import dalrarel.A.G.RA;
import dalrarel.A.G.n;

public class NodeOrderLayouter extends SmartLayouter
{    
    /**
     * Key under which the order map is registered on the layout graph for one doLayout call; the
     * finally block in doLayout disposes it again.
     */
    public static final String NODE_ORDER_DPKEY = "nodeOrder";
    private static final Logger LOG = Logger.getLogger(NodeOrderLayouter.class.getName());

    /**
     * Accepts every graph; the check whether a layout can actually run is made in doLayout against
     * the core layouter.
     */
    @Override
    public boolean canLayout(RA lg)
    {
        return true;
    }

    @Override
    public void doLayout(RA lg)
    {
        n coreLayouter = getCoreLayouter();
        // If no core layouter is set or it refuses the graph, nothing is initialized and the graph
        // is left unchanged.
        if(coreLayouter != null && coreLayouter.canLayout(lg))
        {
            try
            {
                // The finally block disposes the order map and undoes initialize even when the
                // core layouter throws.
                initialize(lg);
                // Runs after initialize and before the core layout, so the order map exists for
                // the whole core layout run.
                configureNodeOrder();
                coreLayouter.doLayout(lg);
            }
            finally
            {
                disposeNodeMap(lg, NODE_ORDER_DPKEY);
                uninitialize();
            }
        }
    }

    /// <summary>
    /// This method is where the order of the layout nodes is determined.
    /// </summary>
    protected void configureNodeOrder()
    {
        // The wrapper turns each original node into the entity id that the store and the view sort
        // by.
        GraphID graphID = GraphIDProvider.forGraph(getOriginalGraph());
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graphID);
        Map<EntityID, Y> entityIDToNodes = new HashMap<EntityID, Y>();
        E nodeCursor = getLayoutGraph().¤();
        // Visits every node of the layout graph once, keying it by the entity id of its original
        // node.
        while(nodeCursor.ok())
        {
            Y layoutNode = nodeCursor.B();
            Y originalNode = getOriginalNode(layoutNode);
            
            // If two layout nodes share an entity id, the later node replaces the earlier one and
            // gets no order value.
            entityIDToNodes.put(wrapper.entityID(originalNode), layoutNode);
            
            nodeCursor.next();                    
        }

        // Both lists are logged only at FINE, because logViewEntityList queries the store again
        // for every entity.
        if(LOG.isLoggable(Level.FINE))
        {
            LOG.fine("Before sort");
            logViewEntityList(graphID, entityIDToNodes.keySet());
        }
        // If the store throws, this returns the entities in their unsorted order.
        List<EntityID> sorted = getSortedViewEntities(graphID, entityIDToNodes.keySet());
        if(LOG.isLoggable(Level.FINE))
        {
            LOG.fine("After sort");
            logViewEntityList(graphID, sorted);    
        }            
        
        //Create the layouter's ordering
        RA layoutGraph = getLayoutGraph();
        I nodeId = layoutGraph.º();
        // One map is registered under both keys, so the node ids used by the core are the same as
        // the sort order.
        layoutGraph.A(NODE_ORDER_DPKEY, nodeId);
        layoutGraph.A(NODE_ID_DPKEY, nodeId);
        
        // Numbers run from 0 to the list size minus one in sorted order; for example, sorted [c,
        // a, b] gives c=0, a=1, b=2.
        int num = 0;
        for(EntityID entityID : sorted)
        {
            // In the fallback path the list is a copy of the map's keys, so each lookup there
            // finds a node.
            Y node = entityIDToNodes.get(entityID);
            nodeId.set(node, num++);
        }        
    }

    /**
     * Entities that exist only in the view (collections) are placed after the other entities. Each
     * part is sorted on its own.
     */
    private List<EntityID> getSortedViewEntities(GraphID graphID, Set<EntityID> viewEntityIDs)
    {
        List<EntityID> sortedViewEntityIDs = null;
        try {
            // The default view's mappings decide which ids are view-only and so go into the
            // collection part.
            GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
            GraphModelViewMappings mappings = view.getModelViewMappings();
            List<EntityID> collectionEntityIDs = new ArrayList<EntityID>();
            List<EntityID> nonCollectionEntityIDs = new ArrayList<EntityID>();
            for (EntityID viewEntityID : viewEntityIDs)
            {
                if(mappings.isOnlyViewEntity(viewEntityID))
                {
                    collectionEntityIDs.add(viewEntityID);
                }
                else {
                    nonCollectionEntityIDs.add(viewEntityID);
                }
            }
            collectionEntityIDs = getSortedCollectionEntities(view, collectionEntityIDs);
            nonCollectionEntityIDs = getSortedNonCollectionEntities(graphID, nonCollectionEntityIDs);

            // Model entities come first and collections are appended; for example, model entities
            // [m2, m1] and collections [c1] give [m2, m1, c1].
            sortedViewEntityIDs = new ArrayList<EntityID>(nonCollectionEntityIDs);
            sortedViewEntityIDs.addAll(collectionEntityIDs);
        }
        catch (GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
            // The fallback keeps the iteration order of the key set passed in, which is not a
            // sorted order.
            sortedViewEntityIDs = new ArrayList<EntityID>(viewEntityIDs);
        }
        return sortedViewEntityIDs;
    }

    /**
     * The data reader does the sorting, so the order returned is whatever the reader gives for
     * these sort fields.
     */
    private List<EntityID> getSortedNonCollectionEntities(GraphID graphID, List<EntityID> modelEntities) throws GraphStoreException
    {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
        // The sort keys are passed as raw field numbers. The order of the keys decides which one
        // takes priority.
        return dataReader.getSortedEntities(modelEntities,
                new SortField[] {
                    new SortField(10, true),
                    new SortField(9, false),
                    new SortField(11, true)
                });
    }

    /**
     * Sorts the given list in place and returns that same list object.
     */
    private List<EntityID> getSortedCollectionEntities(GraphStoreView view, List<EntityID> collectionEntities) throws GraphStoreException
    {
        final GraphModelViewMappings mappings = view.getModelViewMappings();
        // Collections are sorted by the number of model entities, smallest first. If a lookup
        // fails, the comparison returns 0, so that pair counts as equal.
        Collections.sort(collectionEntities, new Comparator<EntityID>() {
            @Override
            public int compare(EntityID o1, EntityID o2)
            {
                int result = 0;
                try {
                    int o1Size = (mappings.getModelEntities(o1)).size();
                    int o2Size = (mappings.getModelEntities(o2)).size();
                    
                    // Sizes are never negative, so the difference cannot overflow; for example,
                    // sizes 3 and 5 give -2, which puts the smaller collection first.
                    result = o1Size - o2Size;
                } catch (GraphStoreException ex) {
                    // The exception is only printed, and the comparison goes on with a result of
                    // 0.
                    Exceptions.printStackTrace(ex);
                }
                
                return result;
            }
        });
        
        return collectionEntities;
    }

    /**
     * Writes one line per entity: a count of model entities for a view-only entity, and weight,
     * type name and display string for the others.
     */
    private void logViewEntityList(GraphID graphID, Collection<EntityID> entities)
    {
        try
        {
            GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
            GraphModelViewMappings mappings = view.getModelViewMappings();
            StringBuilder sb = new StringBuilder();

            for (EntityID entityID : entities)
            {
                if(mappings.isOnlyViewEntity(entityID))
                {
                    sb.append(mappings.getModelEntities(entityID).size()).append(" entities\n");
                }
                else {
                    ElneroEntity entity = GraphStoreHelper.getEntity(graphID, entityID);
                    sb.append(entity.getWeight()).append(" ");
                    sb.append(entity.getTypeName()).append(" ");
                    sb.append(entity.getDisplayString()).append("\n");
                }
            }
            LOG.fine(sb.toString());
        } catch (GraphStoreException ex)
        {
            // A store failure while logging only prints the stack trace; the layout itself goes
            // on.
            Exceptions.printStackTrace(ex);
        }
    }
}
