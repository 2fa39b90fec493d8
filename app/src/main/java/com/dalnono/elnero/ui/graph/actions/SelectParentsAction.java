/*
 * Fixed SelectFamilyAction configuration that passes only the PARENTS flag with false, labelled
 * "Select parents" with its icon.
 */
package com.dalnono.elnero.ui.graph.actions;

public final class SelectParentsAction extends SelectFamilyAction{
    public SelectParentsAction() {
        super(SelectFamilyAction.PARENTS, false);
    }

    @Override
    public String getName() {
        return "Select parents";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/SelectParent.png";
    }
}
