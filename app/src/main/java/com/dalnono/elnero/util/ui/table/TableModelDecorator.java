/*
 * Presents a wrapped TableModel with extra columns appended after its own: indices below the
 * delegate's column count pass straight through, and higher indices are served by the
 * ModelDecorator base through getDecorator. Row count and listeners go to the delegate, and the
 * protected getDelegate hooks give the base class the delegate's column metadata.
 */
package com.dalnono.elnero.util.ui.table;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class TableModelDecorator extends ModelDecorator implements TableModel
{
    private TableModel _delegate;
    
    public TableModelDecorator(TableModel model, String... columnPositions) {
        super(columnPositions);
        _delegate = model;
    }
    
    @Override
    public int getRowCount() {
        return _delegate.getRowCount();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        int columnCount = _delegate.getColumnCount();
        // Appended columns are editable in every row, even though setValueAt discards what is
        // written to them.
        if(column >= columnCount){
            return true;
        }
        return _delegate.isCellEditable(row, column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        int columnCount = _delegate.getColumnCount();
        if(column < columnCount){
            return _delegate.getValueAt(row, column);
        }
        else{
            // Appended indices are shifted to start at zero, so with a 3-column delegate column 4
            // asks for getDecorator(1).
            return getDecorator(column - columnCount);
        }
    }
    
    @Override
    public void setValueAt(Object value, int row, int column) {
        int columnCount = _delegate.getColumnCount();
        // Writes to appended columns are dropped without notice.
        if(column < columnCount){
            _delegate.setValueAt(value, row, column);
        }
    }

    @Override
    public void addTableModelListener(TableModelListener listener) {
        // Listeners attach to the delegate itself, so change events come from the delegate rather
        // than from this wrapper.
        _delegate.addTableModelListener(listener);
    }

    @Override
    public void removeTableModelListener(TableModelListener listener) {
        _delegate.removeTableModelListener(listener);
    }

    public TableModel getDelegate() {
        return _delegate;
    }

    @Override
    protected int getDelegateColumnCount() {
        return _delegate.getColumnCount();
    }

    @Override
    protected String getDelegateColumnName(int column) {
        return _delegate.getColumnName(column);
    }

    @Override
    protected Class<?> getDelegateColumnClass(int column) {
        return _delegate.getColumnClass(column);
    }
    
}
