package com.dalnono.elnero.transform.runner.options;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

/**
 * Options controller for the transforms panel; the panel is created lazily and once.
 */
public final class TransformOptionsPanelController extends OptionsPanelController {

    /**
     * Built on the first getPanel call. Synchronized access means every caller gets this one
     * panel.
     */
    private TransformOptionsPanel _panel;
    private final PropertyChangeSupport _pcs = new PropertyChangeSupport(this);
    /**
     * Dirty flag; cleared by update and applyChanges and set by changed().
     */
    private boolean _changed;

    @Override
    public void update() {
        getPanel().load();
        // Reset after loading, so the freshly loaded state counts as unchanged.
        _changed = false;
    }

    @Override
    public void applyChanges() {
        getPanel().store();
        _changed = false;
    }

    /**
     * Nothing to undo, because changes reach the settings only in applyChanges.
     */
    @Override
    public void cancel() {
        // need not do anything special, if no changes have been persisted yet
    }

    @Override
    public boolean isValid() {
        // The panel is asked each time. The PROP_VALID event fired by changed() prompts listeners
        // to ask again.
        return getPanel().valid();
    }

    @Override
    public boolean isChanged() {
        return _changed;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return null;
    }

    @Override
    public JComponent getComponent(Lookup masterLookup) {
        return getPanel();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        _pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        _pcs.removePropertyChangeListener(l);
    }

    /**
     * Synchronized, so concurrent first calls cannot create two panels.
     */
    private synchronized TransformOptionsPanel getPanel() {
        if (_panel == null) {
            _panel = new TransformOptionsPanel(this);
        }
        return _panel;
    }

    /**
     * PROP_CHANGED fires only on the first edit after a load or store; PROP_VALID fires every time
     * so validity is checked again.
     */
    void changed() {
        if (!_changed) {
            _changed = true;
            _pcs.firePropertyChange(OptionsPanelController.PROP_CHANGED, false, true);
        }
        _pcs.firePropertyChange(OptionsPanelController.PROP_VALID, null, null);
    }
}
