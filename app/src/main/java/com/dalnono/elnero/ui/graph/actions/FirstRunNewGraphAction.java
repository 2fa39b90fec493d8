/*
 * A NewGraphAction with a first-run menu label that reports graph creation with the wizard
 * trigger.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.ui.graph.analytics.CreateGraphEvent;

public class FirstRunNewGraphAction extends NewGraphAction {
    @Override
    public String getName() {
        return "Open a blank graph and let me play around";
    }
    
    @Override
    protected void sendAnalyticsEvent() {
        CreateGraphEvent.send(CreateGraphEvent.Trigger.WIZARD);
    }    
}
