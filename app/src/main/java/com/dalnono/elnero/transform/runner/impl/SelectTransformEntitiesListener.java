/*
 * Turns a clickable message in the output window into a jump to a set of entities in one graph.
 * The constructor stores the graph ID and entity IDs and registers a lifecycle listener. When that
 * graph reports "graphClosed", the listener clears both fields and unregisters itself, so a later
 * click finds no matching window and shows the "not open" dialog instead. linkAction scans the
 * opened TopComponents for windows whose GraphCookie matches the graph. For each one it selects
 * those stored entities that still exist in the graph store, then zooms to them.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.actions.ZoomToSelectionAction;
import com.dalnono.elnero.ui.graph.view2d.ZoomAndFlasher;
import com.dalnono.elnero.util.output.MessageLinkAdapter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

public class SelectTransformEntitiesListener extends MessageLinkAdapter {
    private static final Logger LOG = Logger.getLogger(SelectTransformEntitiesListener.class.getName());
    /**
     * Replaced by an empty list when the graph closes, so getEntityIDs keeps returning a usable
     * view afterwards.
     */
    private Collection<EntityID> _transformEntities;
    /**
     * Set to null on close; linkAction checks for null before comparing, which makes every window
     * fail to match.
     */
    private GraphID _graphID;
    
    public SelectTransformEntitiesListener(GraphID graphID, Collection<EntityID> entityIDs) {
        _graphID = graphID;
        _transformEntities = entityIDs;
        LOG.log(Level.FINE, "Link made Graph: {0} Entities: {1}", new Object[]{graphID, entityIDs});
        // The listener removes itself through this, so the lifecycle manager stops calling it once
        // the link's graph is gone.
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if("graphClosed".equals(evt.getPropertyName())){
                    // The event's new value carries the ID of the graph that closed; other graphs
                    // closing leave this link untouched.
                    GraphID closedGraphID = (GraphID)evt.getNewValue();
                    if(closedGraphID.equals(_graphID)){
                        _transformEntities = Collections.EMPTY_LIST;
                        _graphID = null;
                        GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                    }
                }
            }
        });
    }
    
    public Collection<EntityID> getEntityIDs(){
        // Read-only view over whatever collection is current, which after a close is the empty
        // list.
        return Collections.unmodifiableCollection(_transformEntities);
    }

    public void linkAction() {
        try {
            boolean found = false;
            TopComponent[] opened = TopComponent.getRegistry().getOpened().toArray(new TopComponent[0]);
            // The loop never breaks, so if more than one open window shows the same graph, each of
            // them gets the selection and zoom.
            for (TopComponent tc : opened) {
                GraphCookie cookie = tc.getLookup().lookup(GraphCookie.class);
                if(cookie != null && _graphID!=null && _graphID.equals(cookie.getGraphID())){
                    // Only windows that are not already showing are activated.
                    if(!tc.isShowing())
                        tc.requestActive();
                    
                    GraphID graphID = cookie.getGraphID();
                    GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                    GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
                    
                    // Narrows the stored IDs to those still present in the graph, so deleted
                    // entities are neither selected nor zoomed to; an empty result still goes to
                    // the selection and then to zoomToSelection.
                    Set<EntityID> existingEntityIDs = structureReader.getExistingEntities(_transformEntities);
                    
                    LOG.log(Level.FINE, "Link clicked Graph: {0} Entities: {1}", new Object[]{graphID, _transformEntities});
                    GraphSelection selection = GraphSelection.forGraph(graphID);
                    selection.setSelectedModelEntities(existingEntityIDs);
                    // Example: of three stored IDs, if only one still exists, that entity is
                    // zoomed to and flashed; if none or two or more exist, the view zooms to the
                    // selection instead.
                    if(existingEntityIDs.size()==1){
                        EntityID entityID = existingEntityIDs.iterator().next();
                        try {
                            ZoomAndFlasher.instance().zoomAndFlash(graphID, entityID);
                        } catch (GraphStoreException ex) {
                            // A zoom failure is only reported, and found is still set below, so no
                            // "missing" dialog follows.
                            Exceptions.printStackTrace(ex);
                        }
                    }else{
                        zoomToSelection(tc);
                    }
                    found = true;
                }
            }
            // Shown when no open window matched, including every click made after the graph has
            // closed.
            if(!found){
                NotifyDescriptor.Message msg = new NotifyDescriptor.Message("The applicable graph is not open or entities deleted.");
                msg.setTitle("Entities Missing");
                DialogDisplayer.getDefault().notify(msg);
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    /**
     * Does nothing when the window has no GraphViewCookie.
     */
    private void zoomToSelection(TopComponent tc){
        GraphViewCookie cookie = tc.getLookup().lookup(GraphViewCookie.class);
        if(cookie!=null) {
            SystemAction.get(ZoomToSelectionAction.class).zoomToSelection(cookie);
        }
    }
}
