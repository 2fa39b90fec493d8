/*
 * Static helpers for the 2D graph view that answer questions about nodes and their realizers. A
 * node counts as a collection node only when its realizer is a LightweightEntityRealizer and the
 * graph's GraphWrapper reports its entity as one. Selection state comes from the per-graph
 * GraphSelection for such realizers and from the graph itself for any other. The count helpers ask
 * the default GraphStoreView how many model entities or links map to a view ID, and
 * isFiredByCollectionNode tests a container event's child by its class name.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.selection.SelectionState;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.view2d.painter.MainEntityPainter;

import java.awt.Component;
import java.awt.event.ContainerEvent;

import dalrarel.A.A.D;
import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.V;

public class CollectionNodeUtils {
    public static boolean isCollectionNode(Y node) {
        D graph = node.H();
        // Returns false before the cast when H() yields null, so a node with no graph is never a
        // collection node.
        if (graph == null) {
            return false;
        }
        return isCollectionNode(((SA) graph).f(node));
    }
    
    public static boolean isCollectionNode(BA nodeRealizer) {
        boolean isCollectionNode = false;
        // Any other realizer type, and null, yields false.
        if (nodeRealizer instanceof LightweightEntityRealizer) {
            LightweightEntityRealizer realizer = (LightweightEntityRealizer) nodeRealizer;
            GraphEntity graphEntity = realizer.getGraphEntity();
            GraphID graphID = graphEntity.getGraphID();
            EntityID entityID = graphEntity.getID();
            GraphWrapper wrapper = ElneroGraphManager.getWrapper(graphID);
            isCollectionNode = wrapper.isCollectionNode(entityID);
        }
        return isCollectionNode;
    }

    public static boolean isShowComponents(U view) {
        // Components are shown exactly when MainEntityPainter.isDeepZoom accepts the view's
        // current zoom.
        return MainEntityPainter.isDeepZoom(view.getZoom());
    }

    public static SelectionState getSelectionState(BA nodeRealizer) {
        SelectionState state;
        if (nodeRealizer instanceof LightweightEntityRealizer) {
            LightweightEntityRealizer realizer = (LightweightEntityRealizer) nodeRealizer;
            GraphEntity graphEntity = realizer.getGraphEntity();
            state = getSelectionState(graphEntity);
        } else {
            Y node = nodeRealizer.getNode();
            SA graph = (SA) node.H();
            // Other realizers only ever give YES or NO, taken from the graph's g(node), while
            // lightweight realizers get whatever view state GraphSelection reports.
            state = graph.g(node) ? SelectionState.YES : SelectionState.NO;
        }
        return state;
    }

    public static SelectionState getSelectionState(GraphEntity graphEntity) {
        return getSelectionState(graphEntity.getGraphID(), graphEntity.getID());
    }

    public static SelectionState getSelectionState(GraphID graphID, EntityID entityID) {
        GraphSelection selection = GraphSelection.forGraph(graphID);
        return selection.getViewSelectionState(entityID);
    }

    /**
     * Get the number of model entities mapped to this collection node.
     * The collection node's entity ID must be passed in.
     * 
     * @param graphID any graph ID
     * @param collectionEntityID the collection node's entity ID
     * @return the number of model entities
     */
    public static int getModelEntityCount(GraphID graphID, EntityID collectionEntityID) throws GraphStoreException {
        GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
        GraphModelViewMappings mappings = view.getModelViewMappings();
        // Counts the model entities behind one view entity; an ID mapped to three entities gives
        // 3. Store failures propagate as GraphStoreException.
        return mappings.getModelEntities(collectionEntityID).size();
    }

    public static int getModelLinkCount(GraphID graphID, LinkID collectionLinkID) throws GraphStoreException {
        GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
        GraphModelViewMappings mappings = view.getModelViewMappings();
        return mappings.getModelLinks(collectionLinkID).size();
    }

    static boolean isFiredByCollectionNode(ContainerEvent e) {
        boolean fireByCollectionNode = false;
        Component child = e.getChild();
        if (child != null) {
            Class aClass = child.getClass();
            if (aClass != null) {
                String name = aClass.getName();
                // Nested and anonymous classes of V are named with V's name, a "$" and a suffix,
                // so a child class such as V$1 matches while V itself does not.
                if (name != null && name.contains(V.class.getName() + "$")) {
                    fireByCollectionNode = true;
                }
            }
        }
        return fireByCollectionNode;
    }
}
