/*
 * Base for wizard segments: subclasses supply the panels, the initialize, finish and cancel hooks
 * do nothing by default, and navigation uses a plain array iterator. A segment's place among
 * others comes from an optional attribute map given at construction and is read under the key
 * "position".
 */
package com.dalnono.elnero.util.ui.dialog;

import java.util.Map;

import org.openide.WizardDescriptor;

public abstract class AbstractWizardSegment implements WizardSegment
{
    private Map _map;

    public AbstractWizardSegment(Map map)
    {
        _map = map;
    }
    
    @Override
    public abstract WizardDescriptor.Panel[] createPanels();
    
    @Override
    public void initialize(WizardDescriptor wizard, WizardDescriptor.Panel[] panels)
    {
    }
    
    @Override
    public void handleFinish(WizardDescriptor wizard)
    {
    }

    @Override
    public void handleCancel(WizardDescriptor wizard)
    {
    }

    @Override
    public WizardDescriptor.Iterator createIterator(WizardDescriptor.Panel[] panels)
    {
        return new ArrayWizardIterator(panels);
    }
    
    @Override
    public int getPosition()
    {
        // A missing map or missing "position" entry gives Integer.MAX_VALUE, so unpositioned
        // segments come after any positioned one in an ascending order. A non-Integer value throws
        // ClassCastException.
        if(_map != null)
        {
            Object position = _map.get("position");
            if(position != null)
            {
                return (Integer) position;
            }
        }
        
        return Integer.MAX_VALUE;
    }
}
