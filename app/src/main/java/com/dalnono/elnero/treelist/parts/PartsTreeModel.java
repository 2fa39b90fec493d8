package com.dalnono.elnero.treelist.parts;

import com.dalnono.elnero.core.Guid;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Flat tree for a parts outline: a hidden root whose children are the treelist model's parts in
 * their sorted, filtered order, so a model row is the index into that list.
 */
public class PartsTreeModel<PartID extends Guid> implements TreeModel {
    /**
     * A plain Object compared by identity, so no PartNode can ever be mistaken for the root.
     */
    private final Object _root = new Object();
    private final PartsTable<PartID, ?> _table;
    private final PartsTreelistModel<PartID, ?> _model;
    /**
     * Copy-on-write lets a listener add or remove listeners while a change is being fired.
     */
    private final List<TreeModelListener> _listeners = new CopyOnWriteArrayList<TreeModelListener>();
    private boolean _firingDataChange = false;

    public PartsTreeModel(PartsTable<PartID, ?> table, PartsTreelistModel<PartID, ?> model) {
        _table = table;
        _model = model;
        // Any change of the treelist model is reported as a change of the whole tree.
        _model.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                fireStructureChanged();
            }
        });
    }

    public PartsTable<PartID, ?> getTable() {
        return _table;
    }

    /**
     * True while listeners are told of a change of the parts, when row indices may be stale.
     */
    public boolean isFiringDataChange() {
        return _firingDataChange;
    }

    public PartID getPartID(int modelRow) {
        return _model.getModelPartID(modelRow);
    }

    public Set<PartID> getPartIDs(int[] modelRows) {
        // Keeps selection order and drops duplicates; rows outside the list give no ID and are
        // skipped.
        Set<PartID> partIDs = new LinkedHashSet<PartID>(modelRows.length);
        for (int modelRow : modelRows) {
            PartID partID = getPartID(modelRow);
            if (partID != null) {
                partIDs.add(partID);
            }
        }
        return partIDs;
    }

    /**
     * The parts of the table's selected rows.
     */
    public Set<PartID> getSelectedPartIDs() {
        // The table may sort or filter its view, so view rows are turned into model rows before
        // the IDs are looked up.
        int[] rows = _table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            rows[i] = _table.convertRowIndexToModel(rows[i]);
        }
        return getPartIDs(rows);
    }

    @Override
    public Object getRoot() {
        return _root;
    }

    @Override
    public Object getChild(Object parent, int index) {
        if (parent == _root) {
            // A new node on every call, so getIndexOfChild finds nodes by part ID rather than by
            // identity.
            return new PartNode(_model.getModelPartID(index));
        }
        return null;
    }

    @Override
    public int getChildCount(Object parent) {
        return parent == _root ? _model.getModelPartCount() : 0;
    }

    @Override
    public boolean isLeaf(Object node) {
        // Only the root has children; every part is a leaf.
        return node != _root;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if (parent == _root && child instanceof PartNode) {
            return _model.getModelPartIndex((PartID) ((PartNode) child).getPartID());
        }
        return -1;
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        _listeners.add(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        _listeners.remove(l);
    }

    /**
     * One structure change from the root stands for any change, since the model does not say which
     * rows moved.
     */
    private void fireStructureChanged() {
        TreeModelEvent e = new TreeModelEvent(this, new Object[]{_root});
        // The flag is cleared in finally, so a listener that throws cannot leave it set.
        _firingDataChange = true;
        try {
            for (TreeModelListener l : _listeners) {
                l.treeStructureChanged(e);
            }
        } finally {
            _firingDataChange = false;
        }
    }
}
