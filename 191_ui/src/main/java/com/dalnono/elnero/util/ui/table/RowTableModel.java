package com.dalnono.elnero.util.ui.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model backed by a list of row objects; column count comes from the names array and cell
 * values from getValueFor.
 */
public abstract class RowTableModel<T> extends AbstractTableModel {

    private List<T> _data;
    private String[] _columnNames;
    private boolean _editable = true;
    private Class[] _columnClasses;
    private boolean[] _colEditable;
    
    protected RowTableModel(String[] columnNames){
        this(columnNames, new ArrayList<T>());
    }

    /**
     * The list is stored, not copied, so outside changes to it are not reported to the table.
     * Every column starts as Object with editing off.
     */
    protected RowTableModel(String[] columnNames, List<T> data) {
        _data = data;
        _columnNames = columnNames;
        _columnClasses = new Class[columnNames.length];
        _colEditable = new boolean[columnNames.length];
        Arrays.fill(_columnClasses, Object.class);
    }        

    @Override
    public Class getColumnClass(int column) {
        if(column < _columnClasses.length)
            return _columnClasses[column];

        return Object.class;
    }

    /**
     * Fires a structure change so the table picks up the new column class.
     */
    public void setColumnClass(int column, Class columnClass){
        _columnClasses[column] = columnClass;
        fireTableStructureChanged();
    }

    @Override
    public int getColumnCount() {
        return _columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        if(column < _columnNames.length)
            return _columnNames[column];

        return "No such column";
    }

    @Override
    public int getRowCount() {
        return _data.size();
    }
    
    public void setColumnEditable(int column, boolean editable){
        // Column editing is off until enabled here, and the table-wide editable flag still
        // overrides it.
        _colEditable[column] = editable ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if(!_editable)
            return false;
        
        if(columnIndex < _colEditable.length)
            return _colEditable[columnIndex];

        return false;
    }
    
    public abstract Object getValueFor(T rowData, int columnIndex);
        
    public void setValueFor(T rowData, int columnIndex, Object aValue) {
        //do nothing - not editable
    }
    
    public void addRow(T rowData){
        insertRow(getRowCount(), rowData);
    }
    
    public void insertRow(int index, T rowData){
        _data.add(index, rowData);
        fireTableRowsInserted(index, index);
    }
    
    public T getRow(int index){
        return _data.get(index);
    }
    
    public List<T> getRows(){
        return _data;
    }
    
    /**
     * Replaces the list without copying and fires a structure change, so column settings are
     * rebuilt by the table.
     */
    public void setRows(List<T> data){
        _data = data;
        this.fireTableStructureChanged();
    }
    
    public List<T> getRows(int[] indexes){
        ArrayList<T> rows = new ArrayList<T>(indexes.length);
        for(int i : indexes){
            rows.add(getRow(i));
        }
        return rows;
    }
    
    public void setEditable(boolean editable){
        _editable = editable;
    }
    
    public boolean isEditable(){
        return _editable;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        T row = getRow(rowIndex);
        return this.getValueFor(row, columnIndex);
    }
    
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if(rowIndex < 0 || rowIndex >= this.getRowCount())
            return;

        T row = getRow(rowIndex);
        this.setValueFor(row, columnIndex, aValue);
    }
    
    /**
     * Moves the inclusive block start..end so that it begins at index to; to ranges from 0 to
     * rowCount minus block length.
     */
    public void moveRow(int start, int end, int to) {
	if (start <  0) {
            throw new IllegalArgumentException("Start index must be positive: " + start);
	}
        if (end >  getRowCount() - 1) {
            throw new IllegalArgumentException("End index must be less than total rows: " + end);
	}
	if (start > end) {
            throw new IllegalArgumentException("Start index cannot be greater than end index");
	}
	int length = end - start + 1;
	if (to < 0 || to > getRowCount() - length) {
            throw new IllegalArgumentException("New destination row (" + to + ") is invalid");
	}

	// store the values from the rows that we are going to move
	ArrayList list = new ArrayList(length);
	for (int r = start; r < end+1; r++) {
            list.add(_data.get(r));
	}
	// now remove the rows that contain those values
	_data.subList(start, end+1).clear();
        
	// now add those values back into the list at the new location
	_data.addAll(to, list);

	// now we need to tell the table that things have changed
	
	int lowest = to < start ? to : start;
	int highest;
	if (to < start) {
            // we moved the lines up, so from where we started up to the end
            // of the moved cells have changed
            highest = end;
	} else {
            // we moved the lines down, so from where we started up to the 
            // new location of the last cells has changed
            highest = to + end - start;
	}
	this.fireTableRowsUpdated(lowest, highest);
    }

    /**
     * Both ends are inclusive.
     */
    public void removeRowRange(int start, int end){
        _data.subList(start, end+1).clear();
        fireTableRowsDeleted(start, end);
    }
    
    public void removeRow(int index){
        _data.remove(index);
        fireTableRowsDeleted(index, index);
    }
    
    /**
     * Removal is by position, from the highest index down, and each removed row is reported
     * separately. An empty array removes nothing and fires nothing.
     */
    public void removeRows(int[] indexes){
        int[] sorted = indexes.clone();
        Arrays.sort(sorted);
        for(int i = sorted.length - 1; i >= 0; i--){
            if(i < sorted.length - 1 && sorted[i] == sorted[i + 1])
                continue;
            _data.remove(sorted[i]);
            fireTableRowsDeleted(sorted[i], sorted[i]);
        }
    }
    
    public void replaceRow(int index, T row){
        _data.set(index, row);
        fireTableRowsUpdated(index, index);
    }
}
