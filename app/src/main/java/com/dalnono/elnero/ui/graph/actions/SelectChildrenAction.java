/*
 * Fixed SelectFamilyAction configuration that passes only the CHILDREN flag with false, labelled
 * "Select children" and given its own icon.
 */
package com.dalnono.elnero.ui.graph.actions;

public final class SelectChildrenAction extends SelectFamilyAction{
    public SelectChildrenAction() {
        super(SelectFamilyAction.CHILDREN, false);
    }

    @Override
    public String getName() {
        return "Select children";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/SelectChildren.png";
    }
}
