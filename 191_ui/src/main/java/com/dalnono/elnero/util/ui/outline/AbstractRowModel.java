/*
 * Adapts the outline's untyped RowModel calls to a typed row T. Column names and classes come from
 * two parallel arrays given at construction. Only getValue must be implemented; cells are
 * read-only by default and writes are ignored.
 */
package com.dalnono.elnero.util.ui.outline;

import org.netbeans.swing.outline.RowModel;

public abstract class AbstractRowModel<T> implements RowModel {
    private String[] _columns;
    private Class[] _classes;
    
    /**
     * Index i in both arrays describes column i. The column count comes from columns alone, so
     * classes needs at least as many entries.
     */
    public AbstractRowModel(String[] columns, Class[] classes) {
        _columns = columns;
        _classes = classes;
    }
    
    @Override
    public int getColumnCount() {
        return _columns.length;
    }

    /**
     * The row is cast unchecked to T before the typed hook runs.
     */
    @Override
    public Object getValueFor(Object row, int column) {
        return getValue((T)row, column);
    }
    
    protected abstract Object getValue(T row, int column);

    @Override
    public Class getColumnClass(int column) {
        return _classes[column];
    }

    @Override
    public boolean isCellEditable(Object row, int column) {
        return isEditable((T)row, column);
    }

    protected boolean isEditable(T row, int column) {
        return false;
    }

    @Override
    public void setValueFor(Object row, int column, Object value) {
        setValue((T)row, column, value);
    }

    protected void setValue(T row, int column, Object value) {
    }

    @Override
    public String getColumnName(int column) {
        return _columns[column];
    }
    
}
