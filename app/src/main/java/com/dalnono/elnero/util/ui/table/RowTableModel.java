/*
 * Keeps a list of row objects of type T and exposes them as a Swing table model, with per-column
 * names, classes and editable flags sized from the column-name array. Subclasses supply a cell's
 * value for a row object through getValueFor and may take writes through setValueFor, which does
 * nothing here. getValueAt and setValueAt look up the row object by index and pass it on. The
 * mutators change the backing list and then fire the matching AbstractTableModel event so
 * listening tables refresh.
 */
package com.dalnono.elnero.util.ui.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class RowTableModel<T> extends AbstractTableModel {
    /**
     * Held by reference: the list given to the constructor or setRows, and the one getRows
     * returns, is the list this model changes.
     */
    private List<T> _data;
    private String[] _columnNames;
    private Class[] _columnClasses;
    private boolean[] _colEditable;
    private boolean _editable = true;
    
    protected RowTableModel(String[] columnNames) {
        this(columnNames, new ArrayList<T>());
    }
    
    protected RowTableModel(String[] columnNames, List<T> data) {
        _data = data;
        _columnNames = columnNames;
        _columnClasses = new Class[columnNames.length];
        // A new boolean array is all false, so every column starts not editable; classes start as
        // Object.
        _colEditable = new boolean[columnNames.length];
        Arrays.fill(_columnClasses, Object.class);
    }
    
    @Override
    public Class getColumnClass(int column) {
        if(column < _columnClasses.length)
            return _columnClasses[column];
        else
            return Object.class;
    }
    
    public void setColumnClass(int column, Class columnClass){
        _columnClasses[column] = columnClass;
         // Fires a structure change so the table picks up the new column class.
         fireTableStructureChanged();
    }
    
    @Override
    public int getColumnCount() {
        return _columnNames.length;
    }
    
    @Override
    public String getColumnName(int column) {
        // An index past the name array yields a placeholder name instead of throwing; a negative
        // index still throws.
        if(column < _columnNames.length)
            return _columnNames[column];
        else
            return "No such column";
    }
    
    @Override
    public int getRowCount() {
        return _data.size();
    }
    
    public void setColumnEditable(int column, boolean editable){
        _colEditable[column] = editable ? Boolean.TRUE : Boolean.FALSE;
    }
    
    @Override
    public boolean isCellEditable(int row, int column){
        // The model-wide flag overrides the per-column flags: when it is off, no cell is editable.
        if(!_editable)
            return false;
        
        if(column < _colEditable.length)
            return _colEditable[column];
        else
            return false;
    }
    
    
    public void addRow(T row){
        this.insertRow(this.getRowCount(), row);
    }
    
    public void insertRow(int index, T row) {
        _data.add(index, row);
        fireTableRowsInserted(index, index);
    }
    
    public T getRow(int index) {
        return _data.get(index);
    }
    
    public List<T> getRows() {
        return _data;
    }
    
    public void setRows(List<T> rows) { 
        _data = rows;
        // A structure change is fired rather than a data change, so listening tables treat columns
        // as changed as well as rows.
        fireTableStructureChanged();
    } 
    
    public List<T> getRows(int[] indices) {
        ArrayList<T> rows = new ArrayList<T>(indices.length);
        for (int index : indices) {
            rows.add(this.getRow(index));
        }
        return rows;
    }
    
    public void setEditable(boolean editable) {
        _editable = editable;
    }
    
    public boolean isEditable() {
        return _editable;
    }
    
    public abstract Object getValueFor(T row, int column);
    public void setValueFor(T row, int column, Object value) {
    }
            
    @Override
    public Object getValueAt(int row, int column) {
        return getValueFor(getRow(row), column);
    }
    
    @Override 
    public void setValueAt(Object value, int row, int col) {
        // Out-of-range rows are ignored here, unlike getValueAt, which throws through getRow.
        if (row >= 0 && row < getRowCount())
            setValueFor(getRow(row), col, value);
    }

    public void moveRow(int startIndex, int endIndex, int destIndex) {
        if (startIndex < 0) {
            throw new IllegalArgumentException("Start index must be positive: " + startIndex);
        }
        if (endIndex > this.getRowCount() - 1) {
            throw new IllegalArgumentException("End index must be less than total rows: " + endIndex);
        }
        if (startIndex > endIndex) {
            throw new IllegalArgumentException("Start index cannot be greater than end index");
        }
        // Example: moving rows 2 to 4 (numRows 3) in a 10-row model accepts destIndex 0 through 7,
        // the last position where all three still fit.
        int numRows = endIndex - startIndex + 1;
        if (destIndex < 0 || destIndex > this.getRowCount() - numRows) {
            throw new IllegalArgumentException("New destination row (" + destIndex + ") is invalid");
        }

        ArrayList<T> rows = new ArrayList<T>(numRows);
        for (int i = startIndex; i < endIndex + 1; i++) {
            rows.add(_data.get(i));
        }
        // Rows are copied, cut, then reinserted at destIndex, which counts positions in the list
        // after the cut.
        _data.subList(startIndex, endIndex + 1).clear();
        _data.addAll(destIndex, rows);

        int update1;
        int update2;
        // The updated span covers every row whose position changed: rows 5 to 6 moved to 2 gives 2
        // to 6, and rows 2 to 3 moved to 5 also gives 2 to 6 (5 + 3 - 2).
        if (destIndex < startIndex) {
            update1 = destIndex;
            update2 = endIndex;
        }
        else {
            update1 = startIndex;
            update2 = destIndex + endIndex - startIndex;
        }

        this.fireTableRowsUpdated(update1, update2);
    }

    public void removeRowRange(int startIndex, int endIndex) {
        // endIndex is inclusive, and only subList checks the bounds.
        _data.subList(startIndex, endIndex + 1).clear();
        this.fireTableRowsDeleted(startIndex, endIndex);
    }

    public void removeRow(int index) {
        _data.remove(index);
        this.fireTableRowsDeleted(index, index);
    }
    
    public void removeRows(int[] indices)  {
        int min = Integer.MAX_VALUE;
        int max = -1;
        LinkedList<T> removeList = new LinkedList<T>();
        for (int i = 0; i < indices.length; i++) {
            min = Math.min(min, indices[i]);
            max = Math.max(max, indices[i]);
            removeList.add(_data.get(indices[i]));
        }
        // Rows are removed by index from the highest down, so equal rows at other indices stay
        // and the lower indices remain valid.
        int[] sorted = indices.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            // Duplicate indices are skipped so each row is removed once; {4, 1, 4} removes row 4
            // and then row 1.
            if (i < sorted.length - 1 && sorted[i] == sorted[i + 1])
                continue;
            _data.remove(sorted[i]);
            
            // One delete event is fired per removed row. An empty array fires nothing.
            this.fireTableRowsDeleted(sorted[i], sorted[i]);
        }
    }
    
    public void replaceRow(int index, T row){
        _data.set(index, row);
        fireTableRowsUpdated(index, index);
    }
    
}
