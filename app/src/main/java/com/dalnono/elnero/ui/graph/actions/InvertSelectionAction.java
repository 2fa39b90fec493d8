/*
 * Inverts the selection in the graph that GraphSelectionContext reports as topmost, on either the
 * entity side or the non-entity side.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.ui.graph.GraphSelectionContext;

import org.openide.windows.TopComponent;

public final class InvertSelectionAction extends TopGraphAction {

    @Override
    protected void actionPerformed(TopComponent tc) {
        GraphID graphID = GraphSelectionContext.instance().getTopGraphID();
        GraphSelection selection = GraphSelection.forGraph(graphID);

        // With nothing selected the global SelectionMode decides; otherwise the kind already
        // selected wins, so a selection that contains entities is inverted among entities.
        boolean entities;
        if (!selection.hasSelection()) {
            entities = SelectionMode.isEntities();
        } else {
            entities = selection.hasSelectedEntities();
        }
        selection.invertSelection(entities);
    }
    
    @Override
    public String getName() {
        return "Invert Selection";
    }

    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/InvertSelection.png";
    }

    
}
