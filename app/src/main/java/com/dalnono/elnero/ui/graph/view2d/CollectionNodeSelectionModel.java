/*
 * Keeps a JTable's row selection and the graph-wide GraphSelection in step in both directions.
 * Every Swing selection call is forwarded to a private DefaultListSelectionModel delegate. The
 * inner SelectionSyncListener hears the delegate's changes, writes them to the graph selection and
 * re-fires them to listeners registered here; it also hears graph selection changes and rebuilds
 * the delegate from the graph. The shared _isUpdating flag stops each direction from echoing back
 * into the other, and _clearGlobalSelection, set by each mutator, decides whether a change
 * replaces or edits the graph selection. The two sides are linked only between addNotify and
 * removeNotify.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.treelist.parts.entity.EntityTreeModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Maps node selection table selection to graph model's selection.
 */
public class CollectionNodeSelectionModel extends DefaultListSelectionModel {

    private final GraphEntity _graphEntity;
    private final EntityTreeModel _tableModel;
    private final GraphSelection _selection;
    /**
     * Own listener list in place of the inherited one; it is notified only from
     * SelectionSyncListener.valueChanged, so listeners added here hear nothing until addNotify has
     * registered that listener on the delegate. Duplicates are kept, and each copy is notified.
     */
    private final List<ListSelectionListener> _listeners = new LinkedList<>();
    /**
     * Holds the selection state that the overrides below read and change.
     */
    private final DefaultListSelectionModel _delegate = new DefaultListSelectionModel();
    private final JTable _table;
    /**
     * True when the latest delegate change came from clearSelection or a one-row
     * setSelectionInterval, telling valueChanged to replace the whole graph selection instead of
     * editing it.
     */
    private boolean _clearGlobalSelection = false;
    private SelectionSyncListener _selectionSyncListener;
    /**
     * Set while either direction of the sync runs, so changes caused by the sync itself are not
     * copied back to where they came from.
     */
    private boolean _isUpdating = false;

    public CollectionNodeSelectionModel(GraphEntity graphEntity, EntityTreeModel tableModel, JTable table) {
        super();
        // setSelectionMode is overridden, so this sets the mode on the delegate, which already
        // exists because field initializers run before this line.
        setSelectionMode(MULTIPLE_INTERVAL_SELECTION);
        _graphEntity = graphEntity;
        _tableModel = tableModel;
        _table = table;
        _selection = GraphSelection.forGraph(_graphEntity.getGraphID());
    }

    /**
     * Copies the current graph selection into the delegate first, then listens to both sides;
     * syncing before listening to the delegate keeps that first rebuild from being forwarded to
     * this model's listeners.
     */
    public void addNotify() {
        _selectionSyncListener = new SelectionSyncListener();
        _selectionSyncListener.syncWithGraphSelection();
        _selection.addPropertyChangeListener(_selectionSyncListener);
        _delegate.addListSelectionListener(_selectionSyncListener);
    }

    /**
     * Undoes addNotify; without it the graph selection keeps a reference to the listener and keeps
     * rebuilding this model.
     */
    public void removeNotify() {
        _selection.removePropertyChangeListener(_selectionSyncListener);
        _delegate.removeListSelectionListener(_selectionSyncListener);
        _selectionSyncListener = null;
    }

    @Override
    public void setSelectionInterval(int firstIndex, int lastIndex) {
        // Only a one-row interval, such as a click on row 3 giving (3, 3), marks the change as
        // replacing the graph selection; a range such as (2, 5) only edits the graph entries for
        // the rows in the event.
        _clearGlobalSelection = firstIndex == lastIndex;
        _delegate.setSelectionInterval(firstIndex, lastIndex);
    }

    @Override
    public void addSelectionInterval(int firstIndex, int lastIndex) {
        // Adding, removing, index shifts and anchor or lead moves all edit the graph selection
        // rather than replace it.
        _clearGlobalSelection = false;
        _delegate.addSelectionInterval(firstIndex, lastIndex);
    }

    @Override
    public void removeSelectionInterval(int firstIndex, int lastIndex) {
        _clearGlobalSelection = false;
        _delegate.removeSelectionInterval(firstIndex, lastIndex);
    }

    @Override
    public int getMinSelectionIndex() {
        return _delegate.getMinSelectionIndex();
    }

    @Override
    public int getMaxSelectionIndex() {
        return _delegate.getMaxSelectionIndex();
    }

    @Override
    public boolean isSelectedIndex(int index) {
        // Calls from outside go through the sync check, so a graph selection changed elsewhere is
        // picked up the next time a row is asked about.
        return isSelectedIndex(index, true);
    }

    private boolean isSelectedIndex(int viewIndex, boolean doSyncCheck) {
        boolean selected = _delegate.isSelectedIndex(viewIndex);
        if (doSyncCheck) {
            // Graph selection might have changed outside though
            int modelIndex = _table.convertRowIndexToModel(viewIndex);
            int rowCount = _tableModel.getChildCount(_tableModel.getRoot());
            // Indexes outside the root's children are not checked against the graph and keep the
            // delegate's answer.
            if (modelIndex < rowCount && modelIndex >= 0) {
                EntityID entityID = _tableModel.getPartID(modelIndex);
                boolean selectedInGraph = _selection.isSelectedInModel(entityID);
                if (selected != selectedInGraph) {
                    // One mismatch rebuilds the whole delegate from the graph, and the graph's
                    // answer is returned, so the caller sees the graph's state even when the
                    // rebuild is skipped because a sync is already running.
                    syncListSelectionWithGraph();
                    selected = selectedInGraph;
                }
            }
        }
        return selected;
    }

    @Override
    public int getAnchorSelectionIndex() {
        return _delegate.getAnchorSelectionIndex();
    }

    @Override
    public void setAnchorSelectionIndex(int index) {
        _clearGlobalSelection = false;
        _delegate.setAnchorSelectionIndex(index);
    }

    @Override
    public int getLeadSelectionIndex() {
        return _delegate.getLeadSelectionIndex();
    }

    @Override
    public void setLeadSelectionIndex(int index) {
        _clearGlobalSelection = false;
        _delegate.setLeadSelectionIndex(index);
    }

    @Override
    public void clearSelection() {
        _clearGlobalSelection = true;
        _delegate.clearSelection();
    }

    @Override
    public boolean isSelectionEmpty() {
        return _delegate.isSelectionEmpty();
    }

    @Override
    public void insertIndexInterval(int index, int length, boolean before) {
        _clearGlobalSelection = false;
        _delegate.insertIndexInterval(index, length, before);
    }

    @Override
    public void removeIndexInterval(int firstIndex, int lastIndex) {
        _clearGlobalSelection = false;
        _delegate.removeIndexInterval(firstIndex, lastIndex);
    }

    @Override
    public void setValueIsAdjusting(boolean valueIsAdjusting) {
        _delegate.setValueIsAdjusting(valueIsAdjusting);
    }

    @Override
    public boolean getValueIsAdjusting() {
        return _delegate.getValueIsAdjusting();
    }

    @Override
    public void setSelectionMode(int selectionMode) {
        _delegate.setSelectionMode(selectionMode);
    }

    @Override
    public int getSelectionMode() {
        return _delegate.getSelectionMode();
    }

    @Override
    public void addListSelectionListener(ListSelectionListener listener) {
        _listeners.add(listener);
    }

    @Override
    public void removeListSelectionListener(ListSelectionListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Called for every delegate event, including those caused by syncListSelectionWithGraph, so
     * the table also hears about rebuilds from the graph.
     */
    private void fireSelectionChanged(ListSelectionEvent event) {
        for (ListSelectionListener listener : _listeners) {
            listener.valueChanged(event);
        }
    }

    @Override
    public void moveLeadSelectionIndex(int leadIndex) {
        _delegate.moveLeadSelectionIndex(leadIndex);
    }

    @Override
    public void setLeadAnchorNotificationEnabled(boolean flag) {
        _delegate.setLeadAnchorNotificationEnabled(flag);
    }

    @Override
    public boolean isLeadAnchorNotificationEnabled() {
        return _delegate.isLeadAnchorNotificationEnabled();
    }

    /**
     * Rebuilds the delegate from the graph: clears it, then adds one single-row interval for each
     * model row the graph reports as selected, converted to its view row. It does nothing while a
     * sync is already running, so graph notices triggered by valueChanged's own writes cannot
     * rebuild the list mid-update.
     */
    private void syncListSelectionWithGraph() {
        if (!_isUpdating) {
            _isUpdating = true;
            // The adjusting flag brackets the clear and the re-adds, letting listeners tell the
            // intermediate events from the final one.
            _delegate.setValueIsAdjusting(true);
            try {
                _delegate.clearSelection();

                // Graph selection might have changed outside
                int rowCount = _tableModel.getChildCount(_tableModel.getRoot());
                for (int modelRow = 0; modelRow < rowCount; modelRow++) {
                    EntityID entityID = _tableModel.getPartID(modelRow);
                    boolean isSelected = _selection.isSelectedInModel(entityID);
                    if (isSelected) {
                        int viewRow = _table.convertRowIndexToView(modelRow);
                        _delegate.addSelectionInterval(viewRow, viewRow);
                    }
                }
            } finally {
                // Both flags are reset even if a lookup throws; a stuck _isUpdating would silently
                // stop all later syncing in both directions.
                _delegate.setValueIsAdjusting(false);
                _isUpdating = false;
            }
        }
    }

    /**
     * One object serves both directions: delegate events flow to the graph, and graph property
     * changes flow to the delegate.
     */
    private class SelectionSyncListener implements ListSelectionListener, PropertyChangeListener {

        public void syncWithGraphSelection() {
            // propertyChange ignores its event, so passing null is enough to force a rebuild.
            propertyChange(null);
        }

        @Override
        public void valueChanged(ListSelectionEvent event) {
            // While a sync runs, or while the tree model reports a data change in progress, the
            // event is not written to the graph but is still forwarded to listeners below.
            if (!_isUpdating && !_tableModel.isFiringDataChange()) {
                _isUpdating = true;
                try {
                    // Set selected in the graph
                    Set<EntityID> selected = new HashSet<>();
                    Set<EntityID> unselected = new HashSet<>();
                    // Only rows inside the event's range are examined; graph entries for other
                    // rows are left alone unless the clear branch below runs.
                    int first = event.getFirstIndex();
                    int last = event.getLastIndex();
                    for (int viewRow = first; viewRow <= last; viewRow++) {
                        int modelRow = _table.convertRowIndexToModel(viewRow);
                        if (modelRow != -1) {
                            EntityID entityID = _tableModel.getPartID(modelRow);
                            // The sync check is off here because the graph is being rewritten from
                            // the delegate, and a check would rebuild the delegate from the old
                            // graph state.
                            if (isSelectedIndex(viewRow, false)) {
                                selected.add(entityID);
                            } else {
                                unselected.add(entityID);
                            }
                        }
                    }

                    // Example: a one-row click clears the graph selection and selects just that
                    // row's entity, and clearSelection leaves the graph selection empty, while
                    // addSelectionInterval or removeSelectionInterval only touch the entities in
                    // the event range.
                    if (_clearGlobalSelection) {
                        _selection.clearSelection();
                        _selection.setSelectedModelEntities(selected);
                    } else {
                        // Unselected entities are removed before selected ones are added, so an
                        // entity that lands in both sets ends up selected.
                        _selection.setModelEntitiesSelected(unselected, false);
                        _selection.setModelEntitiesSelected(selected, true);
                    }
                } finally {
                    _isUpdating = false;
                }
            }

            fireSelectionChanged(event);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            syncListSelectionWithGraph();
        }
    }
}
