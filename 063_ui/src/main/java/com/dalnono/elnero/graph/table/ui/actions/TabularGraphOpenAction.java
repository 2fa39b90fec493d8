/*
 * Opens an existing graph, known by its ID, in a new editor under a given name, then lays it out
 * in circular mode once loading finishes. Call setGraph before every performAction. performAction
 * fires the opening and loading events, registers a one-time listener for loading-done, and lets
 * the parent action do the open. The getDataObject override binds the ID and name to the data
 * object.
 */
package com.dalnono.elnero.graph.table.ui.actions;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.GraphViewNotificationAdapter;
import com.dalnono.elnero.ui.graph.actions.NewGraphAction;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutMode;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutSettings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.SwingUtilities;

import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.windows.TopComponent;

public class TabularGraphOpenAction extends NewGraphAction {

    /**
     * Set by setGraph and reset to null at the end of performAction; while it is null,
     * performAction throws.
     */
    private GraphID _graphID = null;
    private String _name = null;

    public void setGraph(GraphID graphID, String name) {
        _graphID = graphID;
        _name = name;
    }
    
    @Override
    public void performAction() {
        if(_graphID == null){
            throw new IllegalStateException("Graph not set.");
        }

        GraphLifeCycleManager.getDefault().fireGraphOpening(_graphID);
        GraphLifeCycleManager.getDefault().fireGraphLoading(_graphID);
        
        // The listener ignores other property names and removes itself on the first
        // graphLoadingDone, so the relayout runs at most once per open, deferred to the Swing
        // event thread.
        PropertyChangeListener listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("graphLoadingDone")) {
                    GraphViewNotificationAdapter.getDefault().removePropertyChangeListener(this);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            RelayoutNewGraph();
                        }
                    });

                }
            }
        };
        
        // Registered before the parent action runs, so a loading-done event fired during that work
        // is not missed.
        GraphViewNotificationAdapter.getDefault().addPropertyChangeListener(listener);

        super.performAction();
        
        // Cleared only after the parent returns, because getDataObject reads both fields during
        // the open.
        _graphID = null;
        _name = null;
    }
    
    @Override
    protected DataObject getDataObject() throws DataObjectNotFoundException, IOException {
        DataObject gdo = super.getDataObject();
        GraphCookie graphCookie = gdo.getCookie(GraphCookie.class);
        // The ID must be set on the cookie before onGraphLoaded is signalled.
        graphCookie.setGraphID(_graphID);
        graphCookie.onGraphLoaded();
        renameDataObject(gdo, _name);
        gdo.setModified(true);
        return gdo;
    }
    
    /**
     * Acts on whichever graph editor is topmost when the deferred task runs, not on an editor
     * looked up by _graphID.
     */
    private void RelayoutNewGraph() {
        GraphView graphView = getTopGraphView();
        graphView.setLayout(new LayoutSettings(true, LayoutMode.CIRCULAR), true);
        graphView.doLayout();
    }

    private GraphView getTopGraphView() {
        TopComponent tc = GraphEditorRegistry.getDefault().getTopmost();
        if (tc != null) {
            GraphViewCookie cookie = tc.getLookup().lookup(GraphViewCookie.class);
            GraphView graphView = cookie.getGraphView();
            return graphView;
        }
        return null;
    }
}
