/*
 * Same as SelectChildrenAction except that the second constructor argument is true, labelled "Add
 * children" and given a separate icon.
 */
package com.dalnono.elnero.ui.graph.actions;

public final class SelectChildrenKeepAction extends SelectFamilyAction{
    public SelectChildrenKeepAction() {
        super(SelectFamilyAction.CHILDREN, true);
    }

    @Override
    public String getName() {
        return "Add children";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/SelectChildrenNode.png";
    }
}
