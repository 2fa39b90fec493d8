/*
 * Supplies a status-bar label that summarises the topmost graph's counts. With a selection it
 * shows "selected of total" for entities, or for links when no entity is selected; without one it
 * shows the totals. View node or edge counts are added in brackets when they differ from the model
 * counts. Selection changes and the "topmost" and "graphLoadingDone" events schedule a refresh,
 * which fires 500 ms after the last of them. Listeners exist only while the panel is in a
 * component hierarchy. HideTypingMode and HideLineColumn each return a blank JLabel.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphSelectionContext;
import com.dalnono.elnero.ui.graph.GraphViewNotificationAdapter;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.awt.StatusLineElementProvider;
import org.openide.util.Exceptions;

import dalrarel.A.J.SA;

public class SelectedStatusLine implements StatusLineElementProvider {

    /**
     * A single panel is built per provider and returned on every call, so its listeners follow
     * that one component's add and remove notifications.
     */
    private final Component _component = new SelectedPanel();

    @Override
    public Component getStatusLineElement() {
        return _component;
    }

    private class SelectedPanel extends JPanel {

        private SelectionListener _selectionListener;
        private final JLabel _label = new JLabel();
        private TopGraphListener _topGraphListener;
        private Timer _timer;

        public SelectedPanel() {
            setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
            setBorder(new EmptyBorder(0, 0, 0, 0));
            _label.setBorder(new EmptyBorder(0, 0, 0, 0));
            add(_label);

            // The handler stops the timer after updating, which makes it one-shot: each burst of
            // events ends in exactly one refresh.
            _timer = new Timer(500, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    updateText();
                    _timer.stop();
                }
            });
        }

        @Override
        public void addNotify() {
            super.addNotify();
            _selectionListener = new SelectionListener();
            GraphSelectionContext.instance().addChangeListener(_selectionListener);
            _topGraphListener = new TopGraphListener();
            GraphEditorRegistry.getDefault().addPropertyChangeListener(_topGraphListener);
            GraphViewNotificationAdapter.getDefault().addPropertyChangeListener(_topGraphListener);
            // No events reach the panel while it is detached, so the text is refreshed at once
            // when it is shown.
            updateText();
        }

        @Override
        public void removeNotify() {
            super.removeNotify();
            // The listeners are dropped on detach and recreated on the next addNotify, so add and
            // remove calls must stay paired.
            GraphSelectionContext.instance().removeChangeListener(_selectionListener);
            _selectionListener = null;
            GraphEditorRegistry.getDefault().removePropertyChangeListener(_topGraphListener);
            GraphViewNotificationAdapter.getDefault().removePropertyChangeListener(_topGraphListener);
            _topGraphListener = null;
        }

        /**
         * Restarting pushes the firing back. Events at 0 ms and 300 ms give a single update at
         * about 800 ms.
         */
        private void scheduleUpdateText() {
            if (_timer.isRunning()) {
                _timer.restart();
            } else {
                _timer.start();
            }
        }

        private void updateText() {
            try {
                updateTextInner();
            } catch (GraphStoreException ex) {
                // A store error is only printed; setText is never reached, so the label keeps its
                // previous text.
                Exceptions.printStackTrace(ex);
            }
        }

        private void updateTextInner() throws GraphStoreException {
            StringBuilder selectedStatus = new StringBuilder();
            GraphID graphID = GraphSelectionContext.instance().getTopGraphID();

            // With no top graph, or its store not open, the builder stays empty and the label is
            // cleared.
            if(graphID != null && GraphStoreRegistry.getDefault().isExistingAndOpen(graphID)){
                SA graph = GraphSelectionContext.instance().getTopViewGraph();
                GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
                GraphStructureReader modelStructureReader = view.getModel().getGraphStructureStore().getStructureReader();
                int modelEntityCount = modelStructureReader.getEntityCount();
                int modelLinkCount = modelStructureReader.getLinkCount();
                int viewEntityCount = graph.v();
                int viewLinkCount = graph.y();
                GraphSelection selection = GraphSelection.forGraph(graphID);
                // Entities win: link counts are reported only when no entity is selected.
                if (selection.hasSelection()) {
                    int selectedModelEntityCount = selection.getSelectedModelEntityCount();
                    if (selectedModelEntityCount > 0) {
                        appendXOfY(selectedStatus, selectedModelEntityCount, modelEntityCount, "entity");
                        // The bracket appears only when view and model counts differ and the
                        // selected counts also differ. For example, 3 of 10 entities with 2 of 8
                        // nodes selected reads "3 of 10 entities (2 of 8 nodes)".
                        if (modelEntityCount != viewEntityCount) {
                            int selectedViewEntityCount = selection.getSelectedViewEntityCount();
                            if (selectedModelEntityCount != selectedViewEntityCount) {
                                selectedStatus.append(" (");
                                appendXOfY(selectedStatus, selectedViewEntityCount, viewEntityCount, "node");
                                selectedStatus.append(")");
                            }
                        }
                    } else {
                        int selectedModelLinkCount = selection.getSelectedModelLinkCount();
                        appendXOfY(selectedStatus, selectedModelLinkCount, modelLinkCount, "link");
                        if (modelLinkCount != viewLinkCount) {
                            int selectedViewLinkCount = selection.getSelectedViewLinkCount();
                            if (selectedModelLinkCount != selectedViewLinkCount) {
                                selectedStatus.append(" (");
                                appendXOfY(selectedStatus, selectedViewLinkCount, viewLinkCount, "edge");
                                selectedStatus.append(")");
                            }
                        }
                    }
                } else if (modelEntityCount > 0) {
                    appendCount(selectedStatus, modelEntityCount, "entity");
                    if (modelEntityCount != viewEntityCount) {
                        selectedStatus.append(" (");
                        appendCount(selectedStatus, viewEntityCount, "node");
                        selectedStatus.append(")");
                    }
                    if (modelLinkCount > 0) {
                        selectedStatus.append(", ");
                        appendCount(selectedStatus, modelLinkCount, "link");
                        if (modelLinkCount != viewLinkCount) {
                            selectedStatus.append(" (");
                            appendCount(selectedStatus, viewLinkCount, "edge");
                            selectedStatus.append(")");
                        }
                    }
                }
            }
            _label.setText(selectedStatus.toString());
        }

        private void appendCount(StringBuilder stringBuilder, int x, String singular) {
            // The plural follows x, so 1 gives "1 entity" and 0 gives "0 entities".
            stringBuilder.append(x).append(" ").append(x == 1 ? singular : getPlural(singular));
        }

        private void appendXOfY(StringBuilder stringBuilder, int x, int y, String singular) {
            // The plural follows the total y, not x, so the label reads "1 of 2 entities" but "0
            // of 1 entity".
            stringBuilder.append(x).append(" of ").append(y).append(" ").append(y == 1 ? singular : getPlural(singular));
        }

        private String getPlural(String singular) {
            // Only "entity" is irregular; "node", "link" and "edge" just take an "s".
            return "entity".equals(singular) ? "entities" : singular + "s";
        }

        private class SelectionListener implements ChangeListener {

            @Override
            public void stateChanged(ChangeEvent e) {
                scheduleUpdateText();
            }
        }

        private class TopGraphListener implements PropertyChangeListener {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // One listener serves both registries, and any other property name is ignored.
                switch (evt.getPropertyName()) {
                    case "topmost":
                    case "graphLoadingDone": {
                        scheduleUpdateText();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the same blank label every time, so the subclasses below add nothing but their type
     * names.
     */
    private static class EmptyStatusLineElement implements StatusLineElementProvider {
        private final Component _empty = new JLabel();
        
        @Override
        public Component getStatusLineElement() {
            return _empty;
        }
    }
    
    @SuppressWarnings("unused")
    public static class HideTypingMode extends EmptyStatusLineElement {

    }
    
    @SuppressWarnings("unused")
    public static class HideLineColumn extends EmptyStatusLineElement {

    }
}
