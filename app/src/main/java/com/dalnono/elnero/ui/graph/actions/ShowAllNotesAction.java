/*
 * Sets up the inherited all-notes action to show notes rather than hide them, with a fixed name
 * and icon resource path.
 */
package com.dalnono.elnero.ui.graph.actions;

public final class ShowAllNotesAction extends AllNotesAction {

    @Override
    protected boolean isShowNotes() {
        return true;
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
