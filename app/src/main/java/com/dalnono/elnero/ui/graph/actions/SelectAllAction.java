package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.ui.graph.GraphSelectionContext;

import org.openide.windows.TopComponent;

/**
 * Selects all entities, or all links when the selection mode is links, in the top graph.
 */
public final class SelectAllAction extends TopGraphAction {

    @Override
    protected void actionPerformed(TopComponent tc) {
        // The graph comes from the selection context, not from tc.
        GraphID graphID = GraphSelectionContext.instance().getTopGraphID();
        GraphSelection selection = GraphSelection.forGraph(graphID);
        // Any mode other than entities selects links.
        if (SelectionMode.isEntities()) {
            selection.selectAllEntities();
        } else {
            selection.selectAllLinks();
        }
    }

    @Override
    public String getName() {
        return "Select All";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/SelectAll.png";
    }
}
