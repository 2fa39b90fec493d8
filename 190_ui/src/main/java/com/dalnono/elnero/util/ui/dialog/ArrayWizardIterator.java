/*
 * Steps through a fixed array of wizard panels by index. At construction it hands its
 * ChangeSupport to each ValidatingController panel under a shared client-property key, so those
 * panels can fire navigation changes that reach the listeners registered on this iterator. A panel
 * implementing WizardNavigationSupport can veto the Back step.
 */
package com.dalnono.elnero.util.ui.dialog;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;

public class ArrayWizardIterator<Data> implements WizardDescriptor.Iterator<Data>
{
    private WizardDescriptor.Panel<Data>[] _panels;
    /**
     * Zero-based index into _panels; nextPanel and previousPanel don't check bounds, so they rely
     * on hasNext and hasPrevious being checked first.
     */
    private int _index = 0;
    private ChangeSupport _changeSupport;

    public ArrayWizardIterator(WizardDescriptor.Panel<Data>[] panels)
    {
        _changeSupport = new ChangeSupport(this);
        _panels = panels;
        for(WizardDescriptor.Panel panel : panels)
        {
            if(panel instanceof ValidatingController)
            {
                ((ValidatingController)panel).putClientProperty(Constants.NAVIGATION_CHANGE_SUPPORT, _changeSupport);
            }
        }
    }

    @Override
    public WizardDescriptor.Panel<Data> current()
    {
        return _panels[_index];
    }

    @Override
    public String name()
    {
        // The step label is one-based: index 0 of 3 panels reads "1 of 3".
        return String.format("%d of %d", _index + 1, _panels.length);
    }

    @Override
    public boolean hasNext()
    {
        return _index < _panels.length - 1;
    }

    @Override
    public boolean hasPrevious()
    {
        // Back is decided by the current panel, not the previous one. On the first panel it is
        // false; otherwise canBack() decides, and panels without that interface allow it.
        if(_index > 0)
        {
            WizardDescriptor.Panel panel = current();
            if(panel instanceof WizardNavigationSupport)
            {
                return ((WizardNavigationSupport)panel).canBack();
            }
            else
                return true;
        }
        return false;
    }

    @Override
    public void nextPanel()
    {
        _index++;
    }

    @Override
    public void previousPanel()
    {
        _index--;
    }

    protected void fireChange()
    {
        _changeSupport.fireChange();
    }

    @Override
    public void addChangeListener(ChangeListener l)
    {
        _changeSupport.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l)
    {
        if(_changeSupport != null)
            _changeSupport.removeChangeListener(l);
    }
}
