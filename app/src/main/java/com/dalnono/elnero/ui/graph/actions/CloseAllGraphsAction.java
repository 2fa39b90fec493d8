/*
 * Menu action that closes every graph editor that GraphEditorRegistry lists as open, and is
 * enabled only while that list is non-empty. Enablement is computed once at initialization, again
 * whenever the registry fires an "opened" property change, and again after the closing loop.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.ui.graph.GraphEditorRegistry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;

public class CloseAllGraphsAction extends CallableSystemAction {
    public CloseAllGraphsAction() {
        // Keeps the menu entry free of an icon, even though iconResource supplies one for other
        // places.
        putProperty("noIconInMenu", Boolean.TRUE);
    }

    @Override
    protected void initialize() {
        GraphEditorRegistry.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("opened".equals(evt.getPropertyName())) {
                    checkEnabled();
                }
            }
        });
        checkEnabled();
    }

    private void checkEnabled() {
        setEnabled(!GraphEditorRegistry.getDefault().getOpen().isEmpty());
    }

    @Override
    public void performAction() {
        for (TopComponent tc : GraphEditorRegistry.getDefault().getOpen()) {
            // The inCloseAll client property is set before close() is called, so it is already on
            // the component while that component is being closed.
            tc.putClientProperty("inCloseAll", Boolean.TRUE);
            tc.close();
        }
        // Checked again after the loop, so the enabled state matches whatever editors the registry
        // still lists as open.
        checkEnabled();
    }
    
    @Override
    public String getName() {
        return "Close All Documents";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return null;
    }
    
    @Override
    protected boolean asynchronous() {
        // Returning false makes performAction run synchronously rather than in the background.
        return false;
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/New.png";
    }
}
