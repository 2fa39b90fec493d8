/*
 * Steps through a fixed array of wizard panels by an index that starts at 0. hasNext and
 * hasPrevious keep the index between 0 and length minus 1. nextPanel and previousPanel move it one
 * step without checking, so the wizard must consult those two first. moveTo jumps straight to a
 * position and fires a change so listeners can query current() again.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;

public class SkippableWizardIterator<Data> implements WizardDescriptor.Iterator<Data>
{
    private WizardDescriptor.Panel<Data>[] _panels;
    private int _index = 0;
    private ChangeSupport _changeSupport;
    
    public SkippableWizardIterator(WizardDescriptor.Panel<Data>[] panels)
    {
        _panels = panels;
    }

    @Override
    public WizardDescriptor.Panel<Data> current()
    {
        System.out.println("getting " + (_index+1));
        return _panels[_index];
    }

    @Override
    public String name()
    {
        // Returns the same fixed label whatever the position.
        return "hannes";
    }

    @Override
    public boolean hasNext()
    {
        // For three panels, index 1 still has a next panel and index 2 does not.
        return _index < _panels.length-1;
    }

    @Override
    public boolean hasPrevious()
    {
        return _index > 0;
    }

    @Override
    public void nextPanel()
    {
        _index++;
        System.out.println("moved to " + (_index+1));
    }

    @Override
    public void previousPanel()
    {
        _index--;
    }
    
    /**
     * The index must lie within the array, or current() throws. A change listener must already be
     * registered, since the ChangeSupport is only created in addChangeListener.
     */
    public void moveTo(int index)
    {
        _index = index;
        _changeSupport.fireChange();
    }

    @Override
    public void addChangeListener(ChangeListener cl)
    {
        // Created on first registration; a removal before that is ignored.
        if(_changeSupport == null)
            _changeSupport = new ChangeSupport(this);
        _changeSupport.addChangeListener(cl);
    }

    @Override
    public void removeChangeListener(ChangeListener cl)
    {
        if(_changeSupport != null)
            _changeSupport.removeChangeListener(cl);
    }
    
    private static class NumberPanel implements WizardDescriptor.Panel
    {
        private int _number;

        public NumberPanel(int number)
        {
            _number = number;
        }

        @Override
        public Component getComponent()
        {
            System.out.println("retrieve " + _number);
            return new JLabel(String.valueOf(_number));
        }

        @Override
        public HelpCtx getHelp()
        {
            return null;
        }

        @Override
        public void readSettings(Object settings)
        {
            System.out.println("read " + _number);
        }

        @Override
        public void storeSettings(Object settings)
        {
            System.out.println("store " + _number);
        }

        @Override
        public boolean isValid()
        {
            return true;
        }

        @Override
        public void addChangeListener(ChangeListener cl)
        {
        }

        @Override
        public void removeChangeListener(ChangeListener cl)
        {            
        }
    }
}
