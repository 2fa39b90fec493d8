/*
 * Base RowModel whose column names and types come from two parallel arrays given at construction.
 * Node-typed hooks receive each call after an unchecked cast to T. Cells are read-only by default,
 * and setValue does nothing until it is overridden.
 */
package com.dalnono.elnero.util.ui.outline;

import org.netbeans.swing.outline.RowModel;

public abstract class AbstractRowModel<T> implements RowModel
{
    private String[] _columns;
    private Class[] _classes;
    
    /**
     * Both arrays are kept by reference. The classes array must be at least as long as columns,
     * because getColumnClass indexes it up to getColumnCount()-1.
     */
    public AbstractRowModel(String[] columns, Class[] classes)
    {
        _columns = columns;
        _classes = classes;
    }

    @Override
    public int getColumnCount()
    {
        return _columns.length;
    }

    @Override
    public Object getValueFor(Object node, int columnIndex)
    {
        return getValue((T)node, columnIndex);
    }
    
    protected abstract Object getValue(T node, int columnIndex);

    @Override
    public Class getColumnClass(int columnIndex)
    {
        return _classes[columnIndex];
    }

    @Override
    public boolean isCellEditable(Object node, int columnIndex)
    {
        return isEditable((T)node, columnIndex);
    }
    
    protected boolean isEditable(T node, int columnIndex)
    {
        return false;
    }

    @Override
    public void setValueFor(Object node, int columnIndex, Object value)
    {
        setValue((T)node, columnIndex, value);
    }    
    
    protected void setValue(T node, int columnIndex, Object value)
    {
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        return _columns[columnIndex];
    }
}
