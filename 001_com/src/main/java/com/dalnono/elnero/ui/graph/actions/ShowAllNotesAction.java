package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.util.StringUtilities;

import java.beans.PropertyVetoException;
import java.util.Arrays;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;

public final class ShowAllNotesAction extends ExplorerManagerAction {

    @Override
    protected void performAction(ExplorerManager em) throws PropertyVetoException {
        // Only direct children of the root context are visited. Entities with null or empty notes
        // are skipped, so no blank notes are switched on.
        for(Node node : Arrays.asList(em.getRootContext().getChildren().getNodes())){
            ElneroEntity entity = node.getLookup().lookup(ElneroEntity.class);
            if(entity != null && !StringUtilities.isNullOrEmpty(entity.getNotes())){
                entity.setShowNotes(true);
            }
        }
    }

    @Override
    public String getName() {
        return "Show All Notes";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/ShowNotes.png";
    }

}
