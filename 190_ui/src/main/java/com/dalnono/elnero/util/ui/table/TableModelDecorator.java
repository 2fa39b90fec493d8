/*
 * Wraps a TableModel and appends extra decorator columns after the wrapped model's own columns.
 * Row count, listeners and the wrapped columns' values and names pass straight to the delegate.
 * For a column at or past the delegate's column count, the value comes from the inherited
 * getDecorator with the index shifted down. Those cells report editable, and writes to them are
 * dropped.
 */
package com.dalnono.elnero.util.ui.table;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

class TableModelDecorator extends ModelDecorator implements TableModel {
    private TableModel _delegate;
    
    public TableModelDecorator(TableModel delegate, String... decoratorColumns) {
        super(decoratorColumns);
        _delegate = delegate;
    }
    
    @Override
    public int getRowCount() {
        return _delegate.getRowCount();
    }
    
    @Override
    public boolean isCellEditable(int row, int column) {
        // Any column past the delegate's columns is a decorator column and counts as editable.
        if(column >= _delegate.getColumnCount())
            return true;
        
        return _delegate.isCellEditable(row, column);
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        int index = _delegate.getColumnCount();
        if(column < index)
            return _delegate.getValueAt(row, column);
        else  {
            // Example: with a 3-column delegate, table column 4 maps to decorator index 1.
            return this.getDecorator(column - index);
        }
    }

    @Override
    public void setValueAt(Object o, int row, int column) {
        if(column < _delegate.getColumnCount())
            _delegate.setValueAt(o, row, column);
    }
    
    @Override
    public void addTableModelListener(TableModelListener listener) {
        _delegate.addTableModelListener(listener);
    }

    @Override
    public void removeTableModelListener(TableModelListener listener) {
        _delegate.removeTableModelListener(listener);
    }
    
    public TableModel getDelegate(){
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
