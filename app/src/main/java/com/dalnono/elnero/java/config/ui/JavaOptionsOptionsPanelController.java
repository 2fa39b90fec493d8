/*
 * Options-window controller for the Java settings panel. It builds the panel lazily, wrapped in a
 * scroll pane, loads it on update and stores it on apply. A changed flag is set by panel events
 * and cleared by update and applyChanges. Listeners get PROP_CHANGED on the first change after a
 * load or store, and PROP_VALID on every change so the window asks isValid again.
 */
package com.dalnono.elnero.java.config.ui;

import com.dalnono.elnero.util.ui.components.ScrollablePanel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

public final class JavaOptionsOptionsPanelController extends OptionsPanelController {

    private JavaOptionsControlledPanel _panel;
    private JPanel _outerPanel;
    private final PropertyChangeSupport _pcs = new PropertyChangeSupport(this);
    private boolean _changed;

    public void update() {
        getPanel().load();
        _changed = false;
    }

    public void applyChanges() {
        getPanel().store();
        _changed = false;
    }

    /**
     * Nothing needs undoing, because the panel writes only in store(), which runs only from
     * applyChanges.
     */
    public void cancel() {
        // need not do anything special, if no changes have been persisted yet
    }

    public boolean isValid() {
        return getPanel().valid();
    }

    public boolean isChanged() {
        return _changed;
    }

    public HelpCtx getHelpCtx() {
        return null;
    }

    public JComponent getComponent(Lookup masterLookup) {
        return getOuterPanel();
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        _pcs.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        _pcs.removePropertyChangeListener(l);
    }

    /**
     * The config path is set before the panel is created, so the panel's load and store have a
     * file to use.
     */
    private synchronized JavaOptionsControlledPanel getPanel() {
        if (_panel == null) {
            JavaOptions.initConfigPath();
            _panel = new JavaOptionsControlledPanel(this);
        }
        return _panel;
    }

    private synchronized JPanel getOuterPanel() {
        if(_outerPanel == null){
            // The outer panel and the inner panel are each created once and reused for every
            // getComponent call.
            JScrollPane scrollPane = createScrollablePanel(getPanel());

            _outerPanel = new JPanel(new BorderLayout());
            _outerPanel.add(scrollPane, BorderLayout.CENTER);
        }
        return _outerPanel;
    }

    private static JScrollPane createScrollablePanel(final JavaOptionsControlledPanel panel) {
        JScrollPane scrollPane = new JScrollPane();
        ScrollablePanel scrollablePanel = new ScrollablePanel(new BorderLayout());
        // The content is sized to the viewport width and keeps its own height, so long content
        // scrolls vertically.
        scrollablePanel.setScrollableWidth(ScrollablePanel.ScrollableSizeHint.FIT);
        scrollablePanel.setScrollableHeight(ScrollablePanel.ScrollableSizeHint.NONE);            
        scrollablePanel.add(panel, BorderLayout.CENTER);
        scrollPane.setViewportView(scrollablePanel);
        return scrollPane;
    }

    /**
     * PROP_CHANGED fires only on the false-to-true transition. PROP_VALID fires with null values
     * on every call so listeners always re-query validity.
     */
    void changed() {
        if (!_changed) {
            _changed = true;
            _pcs.firePropertyChange(OptionsPanelController.PROP_CHANGED, false, true);
        }
        _pcs.firePropertyChange(OptionsPanelController.PROP_VALID, null, null);
    }

}
