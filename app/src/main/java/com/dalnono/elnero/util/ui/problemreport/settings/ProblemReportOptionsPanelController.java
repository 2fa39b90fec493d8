package com.dalnono.elnero.util.ui.problemreport.settings;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

/**
 * Options window controller for the problem report page.
 */
public final class ProblemReportOptionsPanelController extends OptionsPanelController {

    /**
     * Listeners registered here receive the PROP_CHANGED and PROP_VALID events that change()
     * fires.
     */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Created on first use and then kept. The panel gets this controller so that its edits can
     * call change().
     */
    private ProblemReportOptionsPanel panel;
    private boolean changed;

    @Override
    public void update() {
        getPanel().update();
        // Loading the stored values is not a user edit, so the page starts out unchanged.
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

    private ProblemReportOptionsPanel getPanel() {
        if (panel == null) {
            panel = new ProblemReportOptionsPanel(this);
        }
        return panel;
    }

    /**
     * The panel calls this on each edit. PROP_CHANGED fires only on the first edit since the last
     * update or apply. PROP_VALID fires every time, because null old and new values are never
     * treated as equal.
     */
    void change() {
        if (!changed) {
            changed = true;
            pcs.firePropertyChange(OptionsPanelController.PROP_CHANGED, false, true);
        }
        pcs.firePropertyChange(OptionsPanelController.PROP_VALID, null, null);
    }
}
