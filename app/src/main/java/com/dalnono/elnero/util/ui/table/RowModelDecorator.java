/*
 * Wraps an outline RowModel so that the extra marker columns from ModelDecorator follow its own
 * columns. The count, name and class methods that RowModel needs come from ModelDecorator.
 */
package com.dalnono.elnero.util.ui.table;

import org.netbeans.swing.outline.RowModel;

public class RowModelDecorator extends ModelDecorator implements RowModel {
    private RowModel _delegate;

    public RowModelDecorator(RowModel delegate, String... decoratorNames) {
        super(decoratorNames);
        _delegate = delegate;
    }

    @Override
    public Object getValueFor(Object node, int column) {
        Object value;
        int cc = _delegate.getColumnCount();
        if(column >= cc) {
            value = getDecorator(column - cc);
        }
        else
            value = _delegate.getValueFor(node, column);
        return value;
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        int cc = _delegate.getColumnCount();
        // Marker cells are always editable, so a click on one can reach its editor.
        if(column >= cc) {
            return true;
        }
        else
            return _delegate.isCellEditable(node, column);
    }

    @Override
    public void setValueFor(Object node, int column, Object value) {
        int cc = _delegate.getColumnCount();
        // Writes to marker columns are dropped; only delegate columns store values.
        if(column >= cc) {
            // decorator columns hold no values
        }
        else
            _delegate.setValueFor(node, column, value);
    }

    @Override
    protected int getDelegateColumnCount() {
        return _delegate.getColumnCount();
    }

    @Override
    protected String getDelegateColumnName(int index) {
        return _delegate.getColumnName(index);
    }

    @Override
    protected Class<?> getDelegateColumnClass(int index) {
        return _delegate.getColumnClass(index);
    }
}
