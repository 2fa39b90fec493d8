package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.util.ui.table.ColumnSelectionTable;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Queue;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.openide.util.WeakListeners;

/**
 * Swing model that previews at most MAX_ROW_COUNT rows of a tabular graph's data and keeps the
 * column selection of its JTable in step with that graph. getTable() must run before
 * setTabularGraph(), because createColumns() uses _table without a null check.
 */
public abstract class SampleTableModel extends AbstractTableModel {
    
    /**
     * Selection property
     */
    public static final String PROP_SELECTION_CHANGED = "selectionChanged";
    
    /**
     * Upper bound on rows read for the preview. When the graph has a header row, one of these rows
     * is the header, so at most 9 data rows show.
     */
    private final static int MAX_ROW_COUNT = 10;

    private TabularGraphListener _graphListener;
    private TabularGraph _tabularGraph;
    private ArrayList<ArrayList<Object>> _sampleData;
    private CustomizedSelectionTable _table;
    
    // - Used to backup the selection on headerRow state change -
    private Queue<Integer> _selection;
    // - Set to true on column selection events made by the user (not by the API) 
    private boolean _updatingTabularGraph = false;

    /**
     * Returns the value shown in the header of the given column
     */
    protected abstract Object getHeaderValue(int column);

    /**
     * Sets the underlying tabularGraph that is associated with this model. You <b>must</b>
     * call this method before doing anything with the model/table.
     * @param value The new value of the tabularGraph property
     */
    public void setTabularGraph(TabularGraph value) throws IOException {
        // The steps below must run in this order. Column count is known only after
        // loadSampleData(), names need the sample data, and headers need both the columns and the
        // names.
        _tabularGraph = value;
        _graphListener = new TabularGraphListener();
        // The listener is wrapped in a weak listener, so _graphListener must stay referenced in a
        // field. Without that field the wrapper could be collected and change events would stop
        // arriving.
        _tabularGraph.addPropertyChangeListener(WeakListeners.propertyChange(_graphListener, _tabularGraph));        
        loadSampleData();
        createColumns();
        updateColumnNames();
        updateTableHeaders();
    }
    public TabularGraph getTabularGraph() {
        return _tabularGraph;
    }

    /**
     * Returns a JTable representation of the table model
     * @return a JTable representation of the table model
     */
    public JTable getTable() {
        // Created once and reused. Columns are built by hand in createColumns(), so automatic
        // column creation is turned off before the model is set.
        if(_table == null) {
            _table = new CustomizedSelectionTable();
            _table.setAutoCreateColumnsFromModel(false);
            _table.setModel(this);
            _table.setColumnSelectionAllowed(true);
            _table.setRowSelectionAllowed(false);
            _table.getTableHeader().setReorderingAllowed(false);
            _table.getTableHeader().setDefaultRenderer(new SampleHeaderRenderer());
            _table.setFillsViewportHeight(true);           
        }
        return _table;
    }

    /**
     * Select columns in the underlying model and scroll the (associated) table view
     * @param columns The columns to select
     */
    public void select(int[] columns) {
        // A selection built only from the selection model never scrolls by itself. The bounding
        // rectangle of the first and last selected columns in row 0 is scrolled into view. An
        // empty selection yields -1 for both indexes.
        _table.select(columns);
        // Scroll to make columns visible 
        ListSelectionModel selectionModel = _table.getColumnModel().getSelectionModel();
        int firstColumn = selectionModel.getMinSelectionIndex(); 
        int lastColumn = selectionModel.getMaxSelectionIndex();
        Rectangle r0 = _table.getCellRect(0, firstColumn, true);
        Rectangle r1 = _table.getCellRect(0, lastColumn, true);
        _table.scrollRectToVisible(r0.union(r1));
    }

    //<editor-fold defaultstate="collapsed" desc=" Table Model connectors ">
    /**
     * Returns the number of rows in the model.
     * @return the number of rows in the model
     */
    @Override
    public int getRowCount() {
        if(_sampleData != null) {
            _sampleData.size();
            // The header row sits in _sampleData but is not a data row. For example, 10 loaded
            // rows with a header give a row count of 9.
            return _sampleData.size() - (_tabularGraph.hasHeaderRow() ? 1 : 0);
        }
        return 0;
    }

    /**
     * Returns the number of columns in the model.
     * @return the count of columns in the model
     */
    @Override
    public int getColumnCount() {
        if (_tabularGraph != null) {
            return _tabularGraph.getColumnCount();
        }
        return 0;
    }

    /**
     * Returns the cell value at <b>adjusted</b> row and column indexes. The returned
     * value depends on the header row state
     * @param rowIndex The zero-based row index of the requested value
     * @param columnIndex The zero-based column index of the requested value
     * @return the cell value at (rowIndex, columnIndex)
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex is shifted past the header row when there is one. Short rows and null cells
        // come back as an empty string, so the view never shows "null".
        ArrayList values = _sampleData.get(rowIndex + (_tabularGraph.hasHeaderRow() ? 1 : 0));
        if(columnIndex < values.size()) {
            Object value = values.get(columnIndex);
            if(value instanceof Date) {
                // format date
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                return format.format((Date)value);
            } else if(value != null) {
                return value;
            }
        }
        return "";
    }
    //</editor-fold>

    /**
     * Loads the first rows of the data provider as sample data
     * @throws IOException
     */
    protected void loadSampleData() throws IOException {
        // Each call replaces the previous sample. The provider is opened, read for at most
        // MAX_ROW_COUNT rows, then closed. If getRow throws, close() is skipped and the exception
        // propagates.
        _sampleData = new ArrayList<ArrayList<Object>>();
        int columnCount = 0;
        
        // Copy data from data provider
        TabularGraphIterator iterator = _tabularGraph.getDataProvider().open();
        int rowCount = 0;
        while (rowCount < MAX_ROW_COUNT && iterator.hasNext()) {
            ArrayList<Object> rowValues = iterator.getRow(null);
            _sampleData.add(rowValues);
            // The widest row fixes the column count. Shorter rows are padded with nulls below so
            // that every row has the same length; with rows of 3, 5 and 4 values, all end up with
            // 5.
            columnCount = Math.max(columnCount, rowValues.size());
            rowCount++;
            iterator.next();
        }
        _tabularGraph.getDataProvider().close();       

        // fixup rows and column count
        for (ArrayList values : _sampleData) {
            while (values.size() < columnCount) {
                values.add(null);
            }
        }
        // Written back to the graph, so getColumnCount() and createColumns() rely on the sampled
        // width.
        _tabularGraph.setColumnCount(columnCount);
        
        // fire changes
        fireTableDataChanged();
    }

    /**
     * Rebuilds the view columns from the graph's column count. Columns are removed from the end so
     * that indexes stay valid while removing.
     */
    protected void createColumns() {
        // remove previous columns
        for (int i = _table.getColumnCount() - 1; i >= 0; --i) {
            TableColumn column = _table.getColumnModel().getColumn(i);
            _table.removeColumn(column);
        }

        // With fewer than 7 columns the table stretches the columns to fit. With more it keeps
        // 100-pixel columns and scrolls horizontally.
        boolean autoFit = (_tabularGraph.getColumnCount() < 7);
        _table.setAutoResizeMode(autoFit ? JTable.AUTO_RESIZE_ALL_COLUMNS : JTable.AUTO_RESIZE_OFF);

        // add new columns
        for (int i = 0; i < _tabularGraph.getColumnCount(); i++) {
            TableColumn column = new TableColumn(i);
            column.setPreferredWidth(100);
            _table.getColumnModel().addColumn(column);
        }
    }

    /**
     * With a header row, names come from the first sample row, and null becomes an empty name.
     * Otherwise names are "Column1", "Column2" and so on. An empty sample gives no names.
     */
    protected void updateColumnNames() {
        // Update column names
        ArrayList<String> columnNames = new ArrayList<String>();
        ArrayList<Object> values = _sampleData.isEmpty() ? new ArrayList<Object>() : _sampleData.get(0);
        for (Object value : values) {
            if (_tabularGraph.hasHeaderRow()) {
                columnNames.add(value == null ? "" : value.toString());
            } else {
                columnNames.add("Column" + (columnNames.size() + 1));
            }
        }
        String[] arr = columnNames.toArray(new String[columnNames.size()]);
        _tabularGraph.setColumnNames(arr);
    }

    /**
     * Call this method to have the table view update it's headers. The is mostly useful
     * after the column names have changed...
     */
    protected void updateTableHeaders() {
        // Update headers
        for (int i = 0; i < getTable().getColumnCount(); ++i) {
            TableColumn column = getTable().getColumnModel().getColumn(i);
            Object headerValue = getHeaderValue(i);
            column.setHeaderValue(headerValue);
        }

        // Make the headers update
        _table.getTableHeader().revalidate();
        _table.getTableHeader().repaint();
    }
    
    /**
     * Create a two-line HTML string to show in the header of a table.
     */
    protected String createHTMLHeader(String column1, String column2) {
        // Column values are inserted without escaping, so any HTML markup in them is rendered.
        // NOBR keeps each line from wrapping.
        StringBuilder builder = new StringBuilder();
        builder.append("<HTML><NOBR>");
        builder.append(column1);
        builder.append("<BR>");
        builder.append(column2);
        builder.append("</NOBR></HTML>");
        return builder.toString();
    }
    
    /**
     * Returns the private instance property
     * @return The private property updatingTabularGraph
     */
    protected boolean isUpdatingTabularGraph() {
        return _updatingTabularGraph;
    }

    /**
     * <p>Called on tabular graph property changed events.</p>
     * <p>Beware: The tabular graph properties may change in different ways depending on whether 
     * the tabular graph changes are initiated by the user or by the API. Changes made while
     * the user is changing the column selection are ignored.</p>
     * @param evt The property change event that describes the change
     */
    protected void onTabularGraphChanged(PropertyChangeEvent evt) {
        // Events fired while the user is changing the selection come from that change itself, so
        // they are ignored to avoid reacting twice.
        if(isUpdatingTabularGraph()) {
            return;
        }
        // - Repair the JTable selection if a column was removed -
        if("columnRemoved".equals(evt.getPropertyName())) {
            // - Toggle the removed column off if it is still selected -
            Object[] oldValue = (Object[])evt.getOldValue();
            // The removed column index is element 1 of the old-value array. If that column is
            // still selected, it is toggled off through the same path a user click takes.
            Integer columnRemoved = (Integer)oldValue[1];
            if (_table.isColumnSelected(columnRemoved)) {
                _table.changeSelection(0, columnRemoved, true, false);
            }
        } else if("hasHeaderRowChanged".equals(evt.getPropertyName())) {
            // - Backup and restore the selection -
            backupSelection();
            // Toggling the header row changes both the names and the row offset.
            // fireTableDataChanged() can reset the column selection, so the selection is saved
            // before the update and put back after it.
            updateColumnNames();
            fireTableDataChanged();
            restoreSelection();
            
       }
    }
    
    /**
     * <p>Default implementation of column selected change events. The operations that update the
     * tabular graph are already locked. If for some reason you call a method that alter the 
     * tabular graph in this method, make sure that you first lock/unlock the model.</p>
     * @param column The column that was selected
     */
    protected void onColumnSelected(int column) {
    }
    
    /**
     * <p>Default implementation of user column toggle events. The operations that update the
     * tabular graph are already locked. If for some reason you call a method that alter the 
     * tabular graph in this method, make sure that you first lock/unlock the model.</p>
     * @param oldColumns The columns that were selected before the toggle
     * @param column The column that was toggled
     * @param selected Specifies if the column is toggled on or off
     */
    protected void onColumnToggled(int[] oldColumns, int column, boolean selected) {
    }

    /**
     * Backup the _selection by storing it in an internal variable
     */
    protected void backupSelection() {
        TableColumnModel columnModel = _table.getColumnModel();
        ListSelectionModel selectionModel = columnModel.getSelectionModel();

        // - Backup anchor and lead index -
        int anchor = selectionModel.getAnchorSelectionIndex();
        int lead = selectionModel.getLeadSelectionIndex();

        // - Backup all selected column indexes -
        int[] selected = columnModel.getSelectedColumns();
        // Queue layout: anchor, then lead, then each selected column. restoreSelection() depends
        // on this order.
        _selection = new ArrayDeque<Integer>(selected.length + 2);
        _selection.add(anchor);
        _selection.add(lead);
        for (int c : selected) {
            _selection.add(c);
        }
    }
    
    /**
     * Restores the _selection from an internal variable
     */
    protected void restoreSelection() {
        ListSelectionModel selectionModel = _table.getColumnModel().getSelectionModel();
        
        // Restore anchor and lead
        int anchor = _selection.remove();
        // Assumes backupSelection() ran first, otherwise _selection is null. The selection is
        // added to the current one without clearing it first. Anchor and lead are set last,
        // because adding intervals moves them.
        int lead = _selection.remove();
        
        // Restore selection using intervals
        for (Integer c : _selection) {
            selectionModel.addSelectionInterval(c, c);
        }
        selectionModel.setAnchorSelectionIndex(anchor);
        selectionModel.setLeadSelectionIndex(lead);
        // Cleared so that a backup is used at most once.
        _selection = null;
    }
    
    /**
     * Forwards tabular graph property changes to onTabularGraphChanged
     */    

    protected class TabularGraphListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            onTabularGraphChanged(evt);
        }
    }

    /**
     * Column selection table that notifies the model of user column selection changes.
     */
    protected class CustomizedSelectionTable extends ColumnSelectionTable {
        /**
         * Every user selection change runs with _updatingTabularGraph set, so
         * onTabularGraphChanged() ignores the graph events this change triggers. The flag is reset
         * only if nothing in between throws.
         */
        @Override
        public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {            
            // - Turn on model locking in case something will affect the model and the tabular graph -
            _updatingTabularGraph = true;            
            int[] oldColumns = getSelectedColumns();
            super.changeSelection(rowIndex, columnIndex, toggle, extend);
            // A plain click calls onColumnSelected only when it leaves exactly one column
            // selected. A toggle that is not an extend calls onColumnToggled with the state after
            // the toggle. A shift-extend calls neither.
            if (!toggle && !extend) {
                int[] newColumns = getSelectedColumns();
                // User selected a new column. If the selection is 1 now, call the onColumnSelected method.  
                if (newColumns.length == 1) {
                    onColumnSelected(newColumns[0]);
                }
            } else if (!extend) {
                // User toggled this column.
                onColumnToggled(oldColumns, columnIndex, isColumnSelected(columnIndex));
            }

            // - Fire changed event on this table -
            firePropertyChange(PROP_SELECTION_CHANGED, null, null);
            
            // - Turn off model locking -
            _updatingTabularGraph = false;
        }

        /**
         * Set the _selection of the table and fire a selection changed event.
         * @param columns The columns to select/check
         */

        public void select(int[] columns) {
            // - Do selection -
            ListSelectionModel selectionModel = getColumnModel().getSelectionModel();
            // Selecting through the selection model bypasses changeSelection(), so neither the
            // lock nor the callbacks run. The anchor is kept, and the lead is cleared to -1.
            int anchor = selectionModel.getAnchorSelectionIndex();
            selectionModel.clearSelection();
            
            for (int c : columns) {
                selectionModel.addSelectionInterval(c, c);
            }
            selectionModel.setAnchorSelectionIndex(anchor);
            selectionModel.setLeadSelectionIndex(-1);

            // - Inform listeners -
            firePropertyChange(PROP_SELECTION_CHANGED, null, null);
        }
    }
}
