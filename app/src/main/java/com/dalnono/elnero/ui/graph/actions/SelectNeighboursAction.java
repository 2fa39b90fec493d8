/*
 * Passes CHILDREN and PARENTS combined into one flag value with false, labelled "Select
 * neighbours".
 */
package com.dalnono.elnero.ui.graph.actions;

public final class SelectNeighboursAction extends SelectFamilyAction{
    public SelectNeighboursAction() {
        // Bitwise OR sets both flags together in a single int argument.
        super(SelectFamilyAction.CHILDREN | SelectFamilyAction.PARENTS, false);
    }

    @Override
    public String getName() {
        return "Select neighbours";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/SelectNeighbours.png";
    }
}
