/*
 * Swing panel that ties a controller's validation to its ChangeEventPropagator while shown. The
 * controller's cached listener is added when the panel joins a displayable hierarchy and removed
 * when it leaves, so no validation callbacks arrive after removal.
 */
package com.dalnono.elnero.util.ui.dialog;

import javax.swing.JPanel;

public class ValidatingPanel extends JPanel{
    private final ChangeEventPropagator changePropagator;
    private final ValidatingController controller;
    
    public ValidatingPanel(ValidatingController controller) {
        changePropagator = new ChangeEventPropagator(this);
        this.controller = controller;
    }
    
    @Override
    public void addNotify() {
        super.addNotify();
        changePropagator.addChangeListener(controller.changeListener());
    }

    @Override
    public void removeNotify() {
        changePropagator.removeChangeListener(controller.changeListener());
        super.removeNotify();
    }
    
    protected ChangeEventPropagator getChangeEventPropagator() {
        return changePropagator;
    }
}
