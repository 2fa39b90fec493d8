/*
 * Same as SelectParentsAction except that the second constructor argument is true, labelled "Add
 * parents" and given a separate icon.
 */
package com.dalnono.elnero.ui.graph.actions;

public final class SelectParentsKeepAction extends SelectFamilyAction {
    public SelectParentsKeepAction() {
        super(SelectFamilyAction.PARENTS, true);
    }

    @Override
    public String getName() {
        return "Add parents";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/SelectParentNode.png";
    }
}
