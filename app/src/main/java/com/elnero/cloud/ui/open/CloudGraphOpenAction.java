/*
 * Opens a cloud graph by reusing the new-graph flow: setGraph stores the graph ID and display
 * name, then performAction fires the opening and loading lifecycle events, registers a one-shot
 * listener and delegates to the superclass. The overridden getDataObject binds the stored ID to
 * the data object and renames it. When loading completes, the listener lays the graph out
 * circularly on the event thread and clears the modified flag two seconds later. Both stored
 * values are cleared after each call, so setGraph must precede every performAction.
 */
package com.elnero.cloud.ui.open;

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
import javax.swing.Timer;

import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.RequestProcessor;
import org.openide.windows.TopComponent;

/**
 * Open a cloud graph.
 *
 */
public class CloudGraphOpenAction extends NewGraphAction {
    private GraphID elneroGraphID;
    private String name;
    private DataObject gdo;

    public void setGraph(GraphID elneroGraphID, String name){
        this.elneroGraphID=elneroGraphID;
        this.name = name;
    }
    
    @Override
    public void performAction() {
        // Without a prior setGraph, the error is raised 30 ms later on the event thread rather
        // than thrown to the caller.
        if(elneroGraphID==null){
            RequestProcessor.getDefault().post(() -> SwingUtilities.invokeLater(() -> {
                throw new IllegalStateException("Graph not set.");
            }), 30);
        }
        else{
            GraphLifeCycleManager.getDefault().fireGraphOpening(elneroGraphID);
            
            GraphLifeCycleManager.getDefault().fireGraphLoading(elneroGraphID);
            // Registered before super.performAction so a loading-done notification fired during
            // that call is not missed; it unregisters itself on the first such event.
            PropertyChangeListener listener=new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if(evt.getPropertyName().equals("graphLoadingDone")){
                        GraphViewNotificationAdapter.getDefault().removePropertyChangeListener(this);
                        SwingUtilities.invokeLater(()->{
                            relayoutNewGraph();
                            // Non-repeating 2 s timer; gdo is the object stored by getDataObject.
                            Timer t=new Timer(2000, (e) -> gdo.setModified(false));
                            t.setRepeats(false);
                            t.start();
                        });
                    }
                }
            };
            GraphViewNotificationAdapter.getDefault().addPropertyChangeListener(listener);
            
            super.performAction();
            // Reset so that a later call without setGraph takes the null branch.
            elneroGraphID=null;
            name=null;
        }
    }
    
    @Override
    protected DataObject getDataObject() throws DataObjectNotFoundException, IOException {
        // Kept in a field so the delayed timer can later clear its modified flag.
        gdo = super.getDataObject();
        GraphCookie graphCookie = gdo.getCookie(GraphCookie.class);
        graphCookie.setGraphID(elneroGraphID);
        graphCookie.onGraphLoaded();
        renameDataObject(gdo, name);
        return gdo;
    }

    private void relayoutNewGraph() {
        GraphView graphView = getTopGraphView();
        graphView.setLayout(new LayoutSettings(true, LayoutMode.CIRCULAR), true);
        graphView.doLayout();
    }

    private GraphView getTopGraphView() {
        TopComponent tc = GraphEditorRegistry.getDefault().getTopmost();
        if (tc != null)     {
            GraphViewCookie cookie = tc.getLookup().lookup(GraphViewCookie.class);
            return cookie.getGraphView();
        }
        return null;
    }
}
