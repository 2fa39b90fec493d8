/*
 * A singleton that follows whichever graph view is on top and exposes that graph's selection. The
 * top-graph registry and the life-cycle manager notify it. Each switch moves the selection
 * listener from the old selection to the new one, recomputes the graph ID and selection, and fires
 * a change. Selection changes inside the top graph fire the same change event, so listeners cannot
 * tell the two causes apart.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.selection.GraphSelection;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;
import org.openide.util.Utilities;

import dalrarel.A.J.SA;

/**
 * Aggregates the full graph selection. Listens to the top graph and fires
 * change events when the selection in that graph changes (or the top graph
 * changes).
 *
 */
public class GraphSelectionContext implements SelectionProvider {

    private static final Logger LOG = Logger.getLogger(GraphSelectionContext.class.getName());
    /**
     * Created lazily under the class lock in instance(); the two registry listeners are added
     * once, in the constructor.
     */
    private static GraphSelectionContext _instance;
    private final ChangeSupport _changeSupport = new ChangeSupport(this);
    private final PropertyChangeListener _graphSelectionListener = new GraphSelectionListener();
    /**
     * These three fields are replaced together in onTopGraphChanged, and each is null when nothing
     * is on top or no graph ID is found.
     */
    private GraphView _topGraphView = null;
    private GraphID _topGraphID = null;
    private GraphSelection _topGraphSelection = null;
    private final TopGraphViewListener _topGraphListeners = new TopGraphViewListener();
    private final GraphCloseListener _graphCloseListener = new GraphCloseListener();

    public synchronized static GraphSelectionContext instance() {
        if (_instance == null) {
            _instance = new GraphSelectionContext();
        }
        return _instance;
    }

    private GraphSelectionContext() {
        TopGraphViewRegistry.getDefault().addPropertyChangeListener(_topGraphListeners);
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(_graphCloseListener);
    }

    public Set<EntityID> getSelectedViewEntities() {
        // A missing top selection and a null result from it both become an empty set, so these set
        // getters never return null.
        Set<EntityID> selected = _topGraphSelection == null ? null : _topGraphSelection.getSelectedViewEntities();
        return selected != null ? selected : Collections.<EntityID>emptySet();
    }

    @Override
    public Set<EntityID> getSelectedModelEntities() {
        Set<EntityID> selected = _topGraphSelection == null ? null : _topGraphSelection.getSelectedModelEntities();
        return selected != null ? selected : Collections.<EntityID>emptySet();
    }

    public Set<LinkID> getSelectedViewLinks() {
        Set<LinkID> selected = _topGraphSelection == null ? null : _topGraphSelection.getSelectedViewLinks();
        return selected != null ? selected : Collections.<LinkID>emptySet();
    }

    @Override
    public Set<LinkID> getSelectedModelLinks() {
        Set<LinkID> selected = _topGraphSelection == null ? null : _topGraphSelection.getSelectedModelLinks();
        return selected != null ? selected : Collections.<LinkID>emptySet();
    }

    public GraphSelection getTopGraphSelection() {
        return _topGraphSelection;
    }

    public GraphID getTopGraphID() {
        return _topGraphID;
    }

    public GraphView getTopGraphView() {
        return _topGraphView;
    }

    public SA getTopViewGraph() {
        return _topGraphView == null ? null : _topGraphView.getViewGraph();
    }

    public void addChangeListener(ChangeListener listener) {
        _changeSupport.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        _changeSupport.removeChangeListener(listener);
    }

    @Override
    public void addSelectionChangeListener(ChangeListener listener) {
        addChangeListener(listener);
    }

    @Override
    public void removeSelectionChangeListener(ChangeListener listener) {
        removeChangeListener(listener);
    }

    public void fireChange(boolean fireImmediately) {
        _changeSupport.fireChange();
    }

    public void onTopGraphChanged(GraphView newGraphView) {
        // compareObjects treats two nulls as equal, so repeated notices for the same view, or a
        // close when nothing is on top, do nothing.
        if (!Utilities.compareObjects(_topGraphView, newGraphView)) {
            // The listener is detached before the fields are overwritten; otherwise the old
            // graph's selection would keep firing into this context.
            if (_topGraphSelection != null) {
                _topGraphSelection.removePropertyChangeListener(_graphSelectionListener);
            }

            _topGraphView = newGraphView;
            SA viewGraph = _topGraphView == null ? null : _topGraphView.getViewGraph();
            // A view without a view graph yields no ID, and a missing ID yields no selection.
            _topGraphID = viewGraph == null ? null : GraphViewManager.getDefault().getGraphID(viewGraph);
            _topGraphSelection = _topGraphID == null ? null : GraphSelection.forGraph(_topGraphID);

            if (_topGraphSelection != null) {
                _topGraphSelection.addPropertyChangeListener(_graphSelectionListener);
            }
            LOG.fine("top graph changed");
            // The change fires even when the new top view is null, so listeners also learn that
            // the top graph went away.
            fireChange(true);
        }
    }

    private class GraphSelectionListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            LOG.fine("selection changed");
            fireChange(false);
        }
    }

    private class TopGraphViewListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only topGraphViewChanged is handled; its new value must be a GraphView or null, or
            // the cast throws.
            switch (evt.getPropertyName()) {
                case "topGraphViewChanged":
                    GraphView newGraphView = (GraphView) evt.getNewValue();
                    onTopGraphChanged(newGraphView);
                    break;
            }
        }
    }

    private class GraphCloseListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("graphClosing".equals(evt.getPropertyName())) {
                // Only closing the current top graph clears it. The new value is compared by
                // equals and so must not be null.
                if (evt.getNewValue().equals(_topGraphID)) {
                    onTopGraphChanged(null);
                }
            }
        }
    }
}
