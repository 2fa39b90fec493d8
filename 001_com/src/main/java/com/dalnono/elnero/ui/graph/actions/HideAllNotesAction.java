package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.ElneroEntity;

import java.beans.PropertyVetoException;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;

public final class HideAllNotesAction extends EditorAction {
    @Override
    protected void performAction(ExplorerManager explorer) throws PropertyVetoException {
        // Visits only the direct children of the root context. Nodes without a ElneroEntity in
        // their lookup are skipped.
        for(Node node : explorer.getRootContext().getChildren().getNodes()) {
            ElneroEntity entity = node.getLookup().lookup(ElneroEntity.class);
            if (entity != null)
                entity.setShowNotes(false);
        }
    }
    
    @Override
    public String getName() {
        return "Hide All Notes";
    }
    
    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/HideNotes.png";
    }
}
