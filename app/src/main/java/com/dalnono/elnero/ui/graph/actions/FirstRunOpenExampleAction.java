/*
 * Inherits every behaviour of OpenRandomExampleAction and only replaces the name it reports.
 */
package com.dalnono.elnero.ui.graph.actions;

public class FirstRunOpenExampleAction extends OpenRandomExampleAction {
    @Override
    public String getName() {
        return "Open an example graph";
    }
}
