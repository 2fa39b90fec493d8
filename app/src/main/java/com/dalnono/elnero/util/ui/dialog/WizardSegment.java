package com.dalnono.elnero.util.ui.dialog;

import org.openide.WizardDescriptor;

/**
 * Represents a segment in a wizard, which may be run in isolation.
 * 
 * @see WizardUtilities
 */
public interface WizardSegment {
    /**
     * The panels and iterator are read by WizardUtilities.createWizard, which passes the
     * descriptor to initialize before it is shown.
     */
    WizardDescriptor.Panel[] getPanels();
    void initialize(WizardDescriptor descriptor);
    void handleFinish(WizardDescriptor descriptor);
    void handleCancel(WizardDescriptor descriptor);
    WizardDescriptor.Iterator getIterator();
    int getPosition();
    String[] getContentPaneData();
}
