package com.dalnono.elnero.util.ui.options;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

import org.netbeans.spi.options.OptionsPanelController;

/**
 * Options window controller for an {@link OptionsContainerPanel}: loads and applies all its sub
 * panels and tracks whether the user changed anything.
 */
public abstract class OptionsContainerPanelController<T extends OptionsContainerPanel> extends OptionsPanelController {

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private boolean changed;

    public abstract T getPanel();

    @Override
    public void update() {
        getPanel().update();
        // Loading resets the flag, so freshly loaded values do not count as edits.
        changed = false;
    }

    @Override
    public void applyChanges() {
        getPanel().applyChange();
        changed = false;
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    @Override
    public JComponent getComponent(Lookup masterLookup) {
        // The same panel for any master lookup.
        return getPanel();
    }

    @Override
    public HelpCtx getHelpCtx() {
        return null;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    /**
     * Called by the panel whenever the user edits a setting.
     */
    public void change() {
        // PROP_CHANGED fires only on the first edit after a load or apply; PROP_VALID fires on
        // every edit so the window asks isValid again.
        if (!changed) {
            changed = true;
            pcs.firePropertyChange(OptionsPanelController.PROP_CHANGED, false, true);
        }
        pcs.firePropertyChange(OptionsPanelController.PROP_VALID, null, null);
    }
}
