/*
 * Supplies the hiding variant of the all-notes action: isShowNotes answers false, with its own
 * menu name and icon resource.
 */
package com.dalnono.elnero.ui.graph.actions;

public final class HideAllNotesAction extends AllNotesAction {
    @Override
    protected boolean isShowNotes() {
        return false;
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
