/*
 * Base for wizard segments that holds the fixed position given at construction and supplies no-op
 * initialize, finish and cancel hooks, leaving panels and iterator to subclasses.
 */
package com.dalnono.elnero.util.ui.dialog;

import org.openide.WizardDescriptor;

/**
 * Base wizard segment that keeps the position it was created with.
 */
public abstract class AbstractWizardSegment implements WizardSegment
{
    private final int pos;
    
    public AbstractWizardSegment(int pos)
    {
        this.pos=pos;
    }
    
    @Override
    public abstract WizardDescriptor.Panel[] getPanels();

    /**
     * The three lifecycle hooks do nothing here, so a subclass overrides only the ones it needs.
     */
    @Override
    public void initialize(WizardDescriptor wiz)
    {
    }

    @Override
    public void handleFinish(WizardDescriptor wiz)
    {
    }

    @Override
    public void handleCancel(WizardDescriptor wiz)
    {
    }
    
    @Override
    public abstract WizardDescriptor.Iterator getIterator();

    @Override
    public int getPosition()
    {
        return pos;
    }
   
}
