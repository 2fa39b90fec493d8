package com.dalnono.elnero.treelist.parts;

import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.graph.store.data.sort.PartSortAndFilterInfo;
import com.dalnono.elnero.graph.store.data.sort.SortField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The parts listed by a parts table: the model part IDs of one graph, filtered by the filter text
 * and sorted in the store. Model rows are indices into the sorted, filtered list. Listeners hear
 * of every change of that list.
 */
public class PartsTreelistModel<PartID extends Guid, Part extends ElneroPart<PartID>> {
    private final String _name;
    private final int[] _columns;
    private final CachedLazyPartsProvider<PartID, Part> _provider;
    private final List<ChangeListener> _listeners = new CopyOnWriteArrayList<ChangeListener>();
    private GraphID _graphID;
    private Set<PartID> _modelParts = Collections.emptySet();
    private String _filterText = "";
    private List<SortField> _sortFields = Collections.emptyList();
    private List<PartID> _sortedFilteredIDs = Collections.emptyList();
    private Map<PartID, Integer> _indices = Collections.emptyMap();
    private boolean _listening = false;

    public PartsTreelistModel(String name, int[] columns, CachedLazyPartsProvider<PartID, Part> provider) {
        _name = name;
        _columns = columns;
        _provider = provider;
    }

    public String getName() {
        return _name;
    }

    public int[] getColumns() {
        return _columns;
    }

    public GraphID getGraphID() {
        return _graphID;
    }

    public void setModelParts(GraphID graphID, Set<PartID> partIDs) {
        // The old graph's listeners are removed before the provider is switched, because the
        // provider finds its store through its current graph ID.
        if (_graphID != null && !_graphID.equals(graphID) && _listening) {
            _provider.removeListeners();
        }
        // True only for a different, non-null graph; moving to a null graph detaches and attaches
        // nothing.
        boolean newGraph = graphID != null && !graphID.equals(_graphID);
        _graphID = graphID;
        _provider.setGraphID(graphID);
        if (newGraph && _listening) {
            // Attached after setGraphID, so the listeners go to the new graph's store.
            _provider.addListeners();
        }
        // Copied, so later changes to the caller's set do not reach the model.
        _modelParts = partIDs != null ? new LinkedHashSet<PartID>(partIDs) : Collections.<PartID>emptySet();
        update();
    }

    public Set<PartID> getModelParts() {
        return Collections.unmodifiableSet(_modelParts);
    }

    public String getFilterText() {
        return _filterText;
    }

    public void setFilterText(String filterText) {
        _filterText = filterText != null ? filterText : "";
        update();
    }

    public void setSortFields(List<SortField> sortFields) {
        _sortFields = sortFields != null ? sortFields : Collections.<SortField>emptyList();
        update();
    }

    public List<PartID> getSortedFilteredPartIDs() {
        return _sortedFilteredIDs;
    }

    public int getModelPartCount() {
        return _sortedFilteredIDs.size();
    }

    public PartID getModelPartID(int modelRow) {
        if (modelRow < 0 || modelRow >= _sortedFilteredIDs.size()) {
            return null;
        }
        return _sortedFilteredIDs.get(modelRow);
    }

    /**
     * Returns the model row of the part, or -1 when it is not listed.
     */
    public int getModelPartIndex(PartID partID) {
        Integer index = _indices.get(partID);
        return index != null ? index : -1;
    }

    /**
     * Returns the part, read through the provider's cache, or defaultPart when it cannot be read.
     */
    public Part getModelPart(PartID partID, Part defaultPart) {
        // Without a graph there is nothing to read, so defaultPart is returned.
        Part part = _graphID != null ? _provider.getPart(partID) : null;
        return part != null ? part : defaultPart;
    }

    public void addListeners() {
        // Remembered so that setModelParts can attach listeners to a graph set later.
        _listening = true;
        if (_graphID != null) {
            _provider.addListeners();
        }
    }

    public void removeListeners() {
        _listening = false;
        if (_graphID != null) {
            _provider.removeListeners();
        }
    }

    public void addChangeListener(ChangeListener l) {
        _listeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        _listeners.remove(l);
    }

    private void update() {
        List<PartID> sorted = null;
        // The provider returns null when the store cannot be read; that case and an empty graph
        // both give an empty list.
        if (_graphID != null && !_modelParts.isEmpty()) {
            sorted = _provider.getSortedFilteredIDs(_modelParts, new PartSortAndFilterInfo(_filterText, _sortFields));
        }
        _sortedFilteredIDs = sorted != null ? new ArrayList<PartID>(sorted) : Collections.<PartID>emptyList();
        // If one ID were listed twice, its later row would win.
        Map<PartID, Integer> indices = new HashMap<PartID, Integer>();
        for (int i = 0; i < _sortedFilteredIDs.size(); i++) {
            indices.put(_sortedFilteredIDs.get(i), i);
        }
        _indices = indices;
        // Listeners are told only after both the list and the index map are replaced, so they
        // never see the two out of step.
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : _listeners) {
            l.stateChanged(e);
        }
    }
}
