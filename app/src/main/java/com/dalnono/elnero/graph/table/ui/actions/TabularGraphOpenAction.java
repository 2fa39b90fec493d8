/*
 * Opens an already built graph in a new editor under a given name, and lays it out in a circle
 * once loading completes. setGraph must be called before each performAction, which otherwise
 * throws IllegalStateException and clears both fields when it ends. performAction announces
 * opening and loading, registers a one-shot listener for the load-done notification, then runs the
 * inherited new-graph action. getDataObject overrides the inherited hook to bind the stored graph
 * and name to the new data object.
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
    private GraphID _graphID = null;
    private String _name = null;
    
    public void setGraph(GraphID graphID, String name){
        _graphID = graphID;
        _name = name;
    }

    @Override
    public void performAction() {
        if (_graphID == null) {
            throw new IllegalStateException("Graph not set.");
        }
        
        GraphLifeCycleManager.getDefault().fireGraphOpening(_graphID);
        GraphLifeCycleManager.getDefault().fireGraphLoading(_graphID);

        //Add listener for layouting
        final PropertyChangeListener loadListener = new PropertyChangeListener() {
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
        // Registered before the inherited action runs, so a done notification sent during that
        // call still reaches it.
        GraphViewNotificationAdapter.getDefault().addPropertyChangeListener(loadListener);
                    
        
        super.performAction();
        // After clearing, a second performAction without a new setGraph throws instead of
        // reopening the same graph.
        _graphID = null;
        _name = null;
    }
    
    /**
     * Points the new data object's graph cookie at the stored graph, renames the object to the
     * stored name and marks it modified, so it counts as unsaved.
     */
    @Override
    protected DataObject getDataObject() throws DataObjectNotFoundException, IOException {  
        DataObject ret = super.getDataObject();
        GraphCookie graphCookie = ret.getCookie(GraphCookie.class);
        graphCookie.setGraphID(_graphID);
        graphCookie.onGraphLoaded();       
        renameDataObject(ret, _name);
        ret.setModified(true);
        return ret;
    }
    
    /**
     * Applies a circular layout to whichever editor is topmost when the queued task runs.
     */
    private void RelayoutNewGraph() {   
        GraphView curGraphView = getTopGraphView();
        LayoutSettings layoutSettings = new LayoutSettings(true, LayoutMode.CIRCULAR);
        curGraphView.setLayout(layoutSettings, true);
        curGraphView.doLayout();
    }

    private GraphView getTopGraphView() {
        TopComponent topmost = GraphEditorRegistry.getDefault().getTopmost();
        GraphView topGraphView = null;
        if(topmost != null){
            topGraphView = topmost.getLookup().lookup(GraphViewCookie.class).getGraphView();        
        }
        return topGraphView;
    }
}
