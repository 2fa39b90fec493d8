/*
 * Wizard segment that wraps its panels in an ArrayWizardIterator and takes its step labels from
 * that iterator.
 */
package com.dalnono.elnero.util.ui.dialog;

import org.openide.WizardDescriptor;

/**
 * Wizard segment whose panels are stepped through by an {@link ArrayWizardIterator}.
 */
public abstract class ArrayWizardSegment extends AbstractWizardSegment
{
    private WizardDescriptor.Iterator _iterator;
    
    public ArrayWizardSegment(int pos)
    {
        super(pos);
    }

    @Override
    public WizardDescriptor.Iterator getIterator()
    {
        // The iterator is built once from the first getPanels result and reused after that.
        if(_iterator == null){
            _iterator = new ArrayWizardIterator(getPanels());
        }
        return _iterator;
    }
    
    @Override
    public String[] getContentPaneData(){
        return ((ArrayWizardIterator)getIterator()).getContentPaneData();
    }
    
}
