package com.dalnono.elnero.ui.graph.view2d.controls;

import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Panel that shows custom add-on components as registered via {@link GraphAddOnControls}.
 */
public class AddOnPanel extends JPanel {
    private final GraphDataObject _gdo;
    private GraphAddOnListener _addOnListener;

    public AddOnPanel(GraphDataObject gdo) {
        _gdo = gdo;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    /**
     * Listen for changes to add-ons for the graph.
     */
    public void componentShowing() {
        // A fresh listener is made on each showing so the one removed on hiding is exactly the one
        // registered here.
        _addOnListener = new GraphAddOnListener();
        GraphAddOnControls.getDefault().addPropertyChangeListener(_gdo, _addOnListener);
        // Fills the panel at once, since add-ons registered while hidden fired no event to this
        // panel.
        refreshAddOns();
    }

    /**
     * Stop listening for changes to the add-ons for the graph.
     */
    public void componentHidden() {
        GraphAddOnControls.getDefault().removePropertyChangeListener(_gdo, _addOnListener);
        _addOnListener = null;
        // Dropping the components lets the panel hold nothing while hidden; the next showing
        // rebuilds them.
        removeAll();
    }

    private void refreshAddOns() {
        removeAll();

        // Adding a component to this panel takes it out of any previous parent, so each add-on
        // lives in one panel at a time.
        for (Component addOn : GraphAddOnControls.getDefault().get(_gdo)) {
            add(addOn);
        }

        // The parent is revalidated, not only this panel, because the number of add-ons changes
        // this panel's preferred size.
        Container parent = getParent();
        if (parent != null) {
            parent.validate();
            parent.repaint();
        }
    }


    /**
     * Listens for changes to the add-ons for the graph.
     */
    private class GraphAddOnListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Any change, added or removed, rebuilds the whole list rather than patching one
            // component.
            refreshAddOns();
        }
    }
}
