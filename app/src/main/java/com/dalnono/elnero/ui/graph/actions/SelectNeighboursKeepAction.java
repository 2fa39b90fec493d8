/*
 * Passes the combined CHILDREN and PARENTS flags with true, differing from SelectNeighboursAction
 * only by that argument, label and icon.
 */
package com.dalnono.elnero.ui.graph.actions;

public final class SelectNeighboursKeepAction extends SelectFamilyAction{
    public SelectNeighboursKeepAction() {
        super(SelectFamilyAction.CHILDREN|SelectFamilyAction.PARENTS, true);
    }

    @Override
    public String getName() {
        return "Add neighbours";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/AddNeighbours.png";
    }
}
