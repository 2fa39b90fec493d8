/*
 * Wizard iterator over a fixed array of panels that moves one panel at a time and can also jump to
 * any index with moveTo. Only moveTo notifies change listeners, which lets the wizard pick up the
 * new current panel after a jump. Step-by-step moves are not announced. Listener support is
 * created on the first addChangeListener.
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
    /**
     * Zero-based position in _panels; the printed messages show it counted from one.
     */
    private int _index;
    private ChangeSupport _changeSupport;
    
    public SkippableWizardIterator(WizardDescriptor.Panel<Data>[] panels)
    {
        _index = 0;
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
        return "morgan";
    }

    @Override
    public boolean hasNext()
    {
        // Example: with three panels, hasNext is true at indexes 0 and 1 and false at 2. With an
        // empty array it is false, because 0 < −1 fails.
        return _index < _panels.length - 1;
    }

    @Override
    public boolean hasPrevious()
    {
        return _index > 0;
    }

    @Override
    public void nextPanel()
    {
        // Precondition: hasNext() is true, because the index is not checked here. The same holds
        // for hasPrevious() in previousPanel.
        _index++;
        System.out.println("moved to " + (_index+1));
    }

    @Override
    public void previousPanel()
    {
        _index--;
    }
    
    public void moveTo(int index)
    {
        // The index is stored before the event fires, so listeners that call current() get the new
        // panel.
        _index = index;
        if(_changeSupport != null)
            _changeSupport.fireChange();
    }
    

    @Override
    public void addChangeListener(ChangeListener cl)
    {
        // Created on first use, so moveTo fires nothing until at least one listener has been
        // added.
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
    

    /**
     * Raw panel type that builds a new JLabel showing its number on every getComponent call, is
     * always valid, and keeps no listeners.
     */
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
            return HelpCtx.DEFAULT_HELP;
        }

        @Override
        public void readSettings(Object data)
        {
            System.out.println("read " + _number);
        }

        @Override
        public void storeSettings(Object data)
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
