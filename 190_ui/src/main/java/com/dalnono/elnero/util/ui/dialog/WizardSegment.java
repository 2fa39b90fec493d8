package com.dalnono.elnero.util.ui.dialog;

import org.openide.WizardDescriptor;

/**
 * A wizard segment is a subset of the wizard panels with some additional logic
 * behind it.
 */
public interface WizardSegment
{
    /**
     * Creates the panels for this segment.
     * @return array of panels
     */
    WizardDescriptor.Panel[] createPanels();
    
    /**
     *  Initializes the wizard.
     * @param wizard the wizard descriptor
     * @param panels array of panels
     */
    void initialize(WizardDescriptor wizard, WizardDescriptor.Panel[] panels);
    
    /**
     * Handles the finish button
     * @param wizard wizard descriptor
     */
    void handleFinish(WizardDescriptor wizard);
    
    /**
     * Called whenever the dialog closes without Finish, including when it is closed.
     */
    void handleCancel(WizardDescriptor wizard);
    
    /**
     * Gets the panels after updatePanels, so the steps properties are already set.
     */
    WizardDescriptor.Iterator createIterator(WizardDescriptor.Panel[] panels);
    
    int getPosition();
}
