/*
 * Action that opens the example graph template through the inherited OpenTemplateAction logic,
 * supplying its own label, icon and template path.
 */
package com.dalnono.elnero.branding;

import com.dalnono.elnero.ui.graph.actions.OpenTemplateAction;

/**
 * Opens the example graph template.
 */
public class OpenExampleAction extends OpenTemplateAction {
    @Override
    public String getName() {
        return "Open Example";
    }

    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/New.png";
    }

    @Override
    protected String getTemplate() {
        return "Templates/ElneroGraph/ExampleDalnonoVelnoren.mtgx";
    }

    /**
     * Ignores the passed name and always returns "Example Graph".
     */
    @Override
    protected String getName(String name) {
        return "Example Graph";
    }
}
