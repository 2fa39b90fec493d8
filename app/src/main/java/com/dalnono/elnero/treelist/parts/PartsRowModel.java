package com.dalnono.elnero.treelist.parts;

import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.core.Guid;

import org.netbeans.swing.outline.RowModel;

/**
 * Row model of a parts outline; subclasses give the columns for one kind of part. Cells are read
 * only.
 */
public abstract class PartsRowModel<PartID extends Guid, Part extends ElneroPart<PartID>> implements RowModel {
    private final PartsTreelistModel<PartID, Part> _model;

    public PartsRowModel(PartsTreelistModel<PartID, Part> model) {
        _model = model;
    }

    public PartsTreelistModel<PartID, Part> getModel() {
        return _model;
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        // No cell is editable, so setValueFor below is left empty.
        return false;
    }

    @Override
    public void setValueFor(Object node, int column, Object value) {
    }
}
