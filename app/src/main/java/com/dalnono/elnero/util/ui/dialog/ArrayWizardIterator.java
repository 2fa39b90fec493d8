/*
 * Steps a wizard through a fixed array of panels by index and reports progress as "n of total".
 * The constructor hands one shared ChangeSupport to every panel that is a ValidatingController. A
 * panel can then fire changes that reach the listeners added to this iterator. Going back can be
 * blocked by the current panel through WizardNavigationSupport.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;

public class ArrayWizardIterator<Data> implements WizardDescriptor.Iterator<Data> {
    private final WizardDescriptor.Panel<Data> [] _panels;
    private int _index = 0;
    private final ChangeSupport _changeSupport = new ChangeSupport(this);
    
    public ArrayWizardIterator(WizardDescriptor.Panel<Data>[] panels) {
        _panels = panels;
        for (WizardDescriptor.Panel panel : panels) {
            if(panel instanceof ValidatingController) {
                ValidatingController validating = (ValidatingController)panel;
                // The panel receives the iterator's own ChangeSupport under this key, so anything
                // it fires goes to the listeners registered through addChangeListener.
                validating.putClientProperty("elnero.navigation.changesupport", _changeSupport);
            }
        }
    }
    
    @Override
    public WizardDescriptor.Panel<Data> current() {
        return _panels[_index];
    }

    @Override
    public String name() {
        // Index is zero-based, so index 0 of 3 panels gives "1 of 3".
        return String.format("%d of %d", _index + 1, _panels.length);
    }

    @Override
    public boolean hasNext() {
        return _index < _panels.length - 1;
    }

    @Override
    public boolean hasPrevious() {
        // The first panel can never go back; later panels may refuse through canBack.
        if(_index > 0) {
            WizardDescriptor.Panel current = current();
            if(current instanceof WizardNavigationSupport) {
                WizardNavigationSupport support = (WizardNavigationSupport)current;
                return support.canBack();
            }
            return true;
        }
        return false;
    }

    @Override
    public void nextPanel() {
        // Neither step checks bounds; callers check hasNext or hasPrevious first.
        _index++;
    }

    @Override
    public void previousPanel() {
        _index--;
    }
    
    protected void fireChange() {
        _changeSupport.fireChange();
    }
    
    public String[] getContentPaneData() {
        List<String> steps = new ArrayList<>();
        for (WizardDescriptor.Panel panel : _panels) {
            // Each step label is the name of the panel's component, so this builds every panel's
            // component.
            steps.add(panel.getComponent().getName());
        }
        return steps.toArray(new String[steps.size()]);
    }

    @Override
    public void addChangeListener(ChangeListener cl)
    {
        _changeSupport.addChangeListener(cl);
    }

    @Override
    public void removeChangeListener(ChangeListener cl)
    {
        if(_changeSupport != null){
            _changeSupport.removeChangeListener(cl);
        }
    }
    
}
