/*
 * Runs the items carried by an action event against the current selection. It reads the top graph
 * and the selected model entities from the global selection context and passes them to the default
 * run registry only when a graph exists and the selection is not empty. The one shared instance is
 * created on its first request.
 */
package com.dalnono.elnero.runviews.list;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.runregistry.RunRegistry;
import com.dalnono.elnero.ui.graph.impl.SelectiveGlobalActionContext;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;

class ContextRunAction extends AbstractAction {
    private static ContextRunAction _instance;

    public static ContextRunAction getInstance() {
        if(_instance == null){
            _instance = new ContextRunAction();
        }
        return _instance;
    }
    
    private ContextRunAction() {
        super("Run");
        putValue("position", 100);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source must be a List of items to run; any other source type fails this cast.
        List items = (List) e.getSource();

        SelectiveGlobalActionContext selection = SelectiveGlobalActionContext.instance();
        GraphID graphID = selection.getTopGraphID();
        if(graphID != null){
            Set selectedModelEntities = selection.getSelectedModelEntities();
            if(!selectedModelEntities.isEmpty()){
                RunRegistry.getDefault().run(items, graphID, selectedModelEntities);
            }
        }
    }
}
