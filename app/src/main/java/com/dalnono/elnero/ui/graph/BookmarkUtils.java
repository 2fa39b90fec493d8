/*
 * Sets and selects graph entities by bookmark value. setBookmarkForSelection reads the graph's
 * selected model entities and changes their bookmark through a transaction helper.
 * selectBookmarked with a TopComponent finds the view graph and runs the selection toggle first
 * when the mode is links. It then delegates to the view-graph overload, which computes and applies
 * the selection, zooms, and finally re-activates the component later on the Swing event queue.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.ui.graph.actions.SelectionMode;
import com.dalnono.elnero.ui.graph.actions.SelectionToggleAction;
import com.dalnono.elnero.ui.graph.actions.ZoomToSelectionAction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.ui.graph.view2d.ZoomAndFlasher;

import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

import dalrarel.A.J.SA;

public class BookmarkUtils {
    
    public static void setBookmarkForSelection(GraphID graphID, int newBookmark){
        GraphSelection selection = GraphSelection.forGraph(graphID);
        Set<EntityID> entityIDs = selection.getSelectedModelEntities();
        // With nothing selected, no entities are fetched and no bookmark transaction is issued.
        if (!entityIDs.isEmpty()) {
            Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(graphID, entityIDs);
            GraphTransactionHelper.doChangeBookmark(graphID, entities, newBookmark);
        }
    }
    
    public static void selectBookmarked(final TopComponent tc, GraphID graphID, int bookmark, boolean invert) {
        SA viewGraph = null;
        boolean normalZoomToSelection = true;
        
        // A GraphViewCookie in the component's lookup wins over graphID. Its view graph is used
        // and the flag is cleared, so in that case neither the flash nor the generic zoom runs.
        GraphViewCookie cookie = tc.getLookup().lookup(GraphViewCookie.class);
        if(cookie != null){
            viewGraph = cookie.getGraphView().getViewGraph();
            normalZoomToSelection = false;
        }else if (graphID != null) {
            viewGraph = GraphViewManager.getDefault().getViewGraph(graphID);
        }
        // With neither a cookie nor a view graph for graphID, nothing is selected, zoomed or
        // activated.
        if (viewGraph == null) {
            return;
        }
        // In links mode the toggle action is performed before the entities are selected.
        if (SelectionMode.isLinks()) {
            SelectionToggleAction selectionToggle = SystemAction.get(SelectionToggleAction.class);
            selectionToggle.performAction();
        }
        
        Set<EntityID> toSelect = selectBookmarked(viewGraph, bookmark, invert);
        // The flag is false only when a cookie was found. Otherwise the view zooms and flashes
        // when exactly one entity matches; zero or several matches get the normal zoom.
        if (normalZoomToSelection && toSelect.size() == 1) {
            Guid id = toSelect.iterator().next();
            if (id instanceof EntityID) {
                EntityID entityID = (EntityID) id;
                if (graphID != null) {
                    try {
                        ZoomAndFlasher.instance().zoomAndFlash(graphID, entityID);
                        // Clearing the flag after a successful flash keeps the generic zoom below
                        // from also running.
                        normalZoomToSelection = false;
                    } catch (GraphStoreException ex) {
                        // The error is only printed. The flag stays true, so the normal zoom
                        // follows.
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
        }
        
        if (normalZoomToSelection) {
            ZoomToSelectionAction zoomAction = SystemAction.get(ZoomToSelectionAction.class);
            if (zoomAction != null) {
                zoomAction.zoomToSelection();
            }
        }
                
        // Activation is deferred with invokeLater, so it runs after events already waiting on the
        // Swing queue.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                tc.requestActive();
            }
        });
    }
    
    /**
     * Keeps every entity whose bookmark equals the given value, or every one that differs when
     * invert is true. For example, with bookmark 2, invert false and entities bookmarked 0, 2, 2,
     * the two entities with 2 are kept. The set then replaces the graph's model selection, even
     * when it is empty, and is returned.
     */
    public static Set<EntityID> selectBookmarked(SA viewGraph, int bookmark, boolean invert) {
        Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(viewGraph);
        Set<EntityID> toSelect = new HashSet<EntityID>();
        for (ElneroEntity entity : entities) {
            boolean select = entity.getBookmark() == bookmark;
            if (invert) {
                select = !select;
            }

            if (select) {
                toSelect.add(entity.getID());
            }
        }

        GraphSelection selection = GraphSelection.forGraph(GraphIDProvider.forGraph(viewGraph));
        selection.setSelectedModelEntities(toSelect);
        return toSelect;
    }
    
}
