/*
 * Previews the first rows of a data file as a table whose columns the user can select, one table
 * column per TabularGraph column. setTabularGraphAndSampleFile reads up to ten rows, sets the
 * graph's column count and names from them, builds the table columns and asks subclasses for the
 * header values. getTable must have been called before that, since these steps use the table
 * directly. Header and type rows stay in the sample data but are skipped when rows are shown.
 * Selection changes are reported through PROP_SELECTION_CHANGED and through the onColumnSelected
 * and onColumnToggled hooks, and graph events either adjust the selection or keep it across a
 * refresh.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.io.TabularGraphFileImporter;
import com.dalnono.elnero.graph.table.io.TabularGraphFileImporterFactory;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.util.ui.table.ColumnSelectionTable;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.openide.util.WeakListeners;

public abstract class SampleTableModel extends AbstractTableModel
{
    public static final String PROP_SELECTION_CHANGED = "selectionChanged";
    /**
     * Caps how many rows are read from the file, counting any header and type rows among them.
     */
    private static final int MAX_ROW_COUNT = 10;
    private TabularGraph _tabularGraph;
    private List<List<Object>> _sampleData;
    private TabularGraphListener _graphListener;
    private CustomizedSelectionTable _table;
    /**
     * Holds the saved anchor, then the lead, then the selected columns, from backupSelection until
     * restoreSelection.
     */
    private Queue<Integer> _selection;
    
    /**
     * True while CustomizedSelectionTable.changeSelection runs, so that graph events fired by the
     * selection hooks are ignored in onTabularGraphChanged.
     */
    private boolean _updatingTabularGraph = false;

    protected abstract Object getHeaderValue(int column);

    public void setTabularGraphAndSampleFile(TabularGraph tabularGraph, File file) throws IOException
    {
        if(tabularGraph == null)
        {
            throw new IllegalArgumentException("tabularGraph may not be null");
        }
        if(file == null)
        {
            throw new IllegalArgumentException("file may not be null");
        }

        _tabularGraph = tabularGraph;
        _graphListener = new TabularGraphListener();
        _tabularGraph.addPropertyChangeListener(WeakListeners.propertyChange(_graphListener, _tabularGraph));
        
        // Order matters: loading sets the graph's column count that createColumns builds from, and
        // header values are set last, once the columns exist to receive them.
        loadSampleData(file);
        createColumns();
        updateColumnNames();
        updateTableHeaders();
    }

    public TabularGraph getTabularGraph()
    {
        return _tabularGraph;
    }

    public JTable getTable()
    {
        if(_table == null)
        {
            _table = new CustomizedSelectionTable();
            
            // Columns are built by createColumns from the graph's count rather than from the
            // model, so a data change keeps them and their headers.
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

    public void select(int[] columns)
    {
        // This path does not go through changeSelection, so neither onColumnSelected nor
        // onColumnToggled is called.
        _table.select(columns);

        ListSelectionModel selectionModel = _table.getColumnModel().getSelectionModel();
        int minColumn = selectionModel.getMinSelectionIndex();
        int maxColumn = selectionModel.getMaxSelectionIndex();
        // Joining the first-row cells of the lowest and highest selected columns gives one
        // rectangle, so scrolling shows the whole selected span as far as it fits.
        Rectangle minRect = _table.getCellRect(0, minColumn, true);
        Rectangle maxRect = _table.getCellRect(0, maxColumn, true);
        _table.scrollRectToVisible(minRect.union(maxRect));
    }

    @Override
    public int getRowCount()
    {
        if(_sampleData != null)
        {
            int allRows = _sampleData.size();
            // Header and type rows are stored in the sample data but not shown: ten sample rows
            // with both of them present give eight rows.
            return _sampleData.size() - (_tabularGraph.hasHeaderRow() ? 1: 0) - (_tabularGraph.hasTypeRow() ? 1: 0);
        }
        else
        {
            return 0;
        }
    }

    @Override
    public int getColumnCount()
    {
        if(_tabularGraph != null)
        {
            return _tabularGraph.getColumnCount();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Shifts the view row past the rows that are not shown, so with both present, view row 0
        // reads sample row 2.
        if(_tabularGraph.hasHeaderRow() && _tabularGraph.hasTypeRow())
        {
            rowIndex += 2;
        }
        else if(_tabularGraph.hasHeaderRow() || _tabularGraph.hasTypeRow())
        {
            rowIndex += 1;
        }

        List<Object> row = _sampleData.get(rowIndex);
        // Any column past a row's end gives a blank; dates are shown as yyyy/MM/dd text and nulls
        // as blanks.
        if(columnIndex < row.size())
        {
            Object value = row.get(columnIndex);
            if(value instanceof Date)
            {
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                return format.format((Date) value);
            }

            return value != null ? value : "";
        }
        return "";
    }

    protected void loadSampleData(File file) throws IOException
    {
        _sampleData = new ArrayList<List<Object>>();

        int columnCount = 0;
        TabularGraphFileImporter importer = TabularGraphFileImporterFactory.createImporter(file).get();

        try {
            try (TabularGraphIterator itr = importer.open()) {
                // Reads at most ten rows; each row is taken with getRow before next advances, and
                // the widest row sets the column count.
                for (int i = 0; i < MAX_ROW_COUNT && itr.hasNext(); i++) {
                    List<Object> row = itr.getRow(null);

                    _sampleData.add(row);
                    columnCount = Math.max(columnCount, row.size());
                    itr.next();
                }
            }
        } catch (Exception ex) {
            // Any failure while opening, reading or closing the iterator is reported as an
            // IOException that keeps the cause.
            throw new IOException(ex);
        }

        for(List<Object> row : _sampleData)
        {
            // Pads short rows with null so every row has the same width; rows of 3 and 5 values
            // both end up with 5.
            while(row.size() < columnCount)
            {
                row.add(null);
            }
        }
        // The graph's column count comes only from the rows sampled here.
        _tabularGraph.setColumnCount(columnCount);

        fireTableDataChanged();
    }

    protected void createColumns()
    {
        // Removes from the last index down so the remaining indices stay valid while columns are
        // taken out.
        for (int column = _table.getColumnCount() - 1; column >= 0; column--)
        {
            _table.removeColumn(_table.getColumnModel().getColumn(column));
        }

        // With fewer than seven columns they are stretched to fill the width; otherwise resizing
        // is off, each column keeps its 120-pixel preferred width and the table scrolls sideways.
        boolean fitColumns = _tabularGraph.getColumnCount() < 7;
        _table.setAutoResizeMode(fitColumns ? JTable.AUTO_RESIZE_ALL_COLUMNS: JTable.AUTO_RESIZE_OFF);

        for(int i = 0; i < _tabularGraph.getColumnCount(); i++)
        {
            // Each table column's model index equals its graph column index.
            TableColumn column = new TableColumn(i);
            column.setPreferredWidth(120);
            _table.getColumnModel().addColumn(column);
        }
    }

    protected void updateColumnNames()
    {
        ArrayList<String> columnNames = new ArrayList<String>();
        // This reads from the header row even when there is none, and uses it only to count
        // columns. With no header, names are generated as Column1, Column2 and so on. If there are
        // no sample rows, no names are produced.
        for (Object columnName: _sampleData.isEmpty() ? new ArrayList<Object>() : _sampleData.get(_tabularGraph.getHeaderRowIndex()))
        {
            if (_tabularGraph.hasHeaderRow())
            {
                columnNames.add(columnName == null ? "": columnName.toString());
            }
            else
            {
                columnNames.add("Column" + (columnNames.size() + 1));
            }
        }
        String[] names = columnNames.toArray(new String[columnNames.size()]);
        // Names are made in column order, so name i belongs to graph column i.
        _tabularGraph.setColumnNames(names);
    }

    protected void updateTableHeaders()
    {
        for(int column = 0; column < getTable().getColumnCount(); column++)
        {
            TableColumn tableColumn = getTable().getColumnModel().getColumn(column);
            // Header values for each column come from the subclass through getHeaderValue.
            tableColumn.setHeaderValue(getHeaderValue(column));
        }
        // Changing header values does not repaint the header by itself, so it is revalidated and
        // repainted.
        _table.getTableHeader().revalidate();
        _table.getTableHeader().repaint();

    }

    protected String createHTMLHeader(String columnName, String propertyName)
    {
        StringBuilder html = new StringBuilder();
        // NOBR keeps each line from wrapping, and BR puts the property name under the column name.
        html.append("<HTML><NOBR>");
        html.append(columnName);
        html.append("<BR>");
        html.append(propertyName);
        html.append("</NOBR></HTML>");
        return html.toString();
    }

    protected boolean isUpdatingTabularGraph()
    {
        return _updatingTabularGraph;
    }
    
    protected void onTabularGraphChanged(PropertyChangeEvent evt)
    {
        if(isUpdatingTabularGraph())
        {
            return;
        }
        
        if("columnRemoved".equals(evt.getPropertyName()))
        {
            // The event's old value holds the removed column index in its second slot. A selected
            // column is toggled off through changeSelection, which also sets the flag that makes
            // events raised during the change ignored.
            Integer column = (Integer) ((Object[])evt.getOldValue())[1];
            if(_table.isColumnSelected(column))
            {
                _table.changeSelection(0, column, true, false);
            }
        }
        else if("hasHeaderRowChanged".equals(evt.getPropertyName()))
        {
            // A full data change clears the table's column selection, so the selection is saved
            // first and put back afterwards; the row count also changes by one as the header row
            // is shown or hidden.
            backupSelection();
            updateColumnNames();
            fireTableDataChanged();
            restoreSelection();
        }
    }

    protected class TabularGraphListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            onTabularGraphChanged(evt);
        }
    }

    protected void onColumnSelected(int column)
    {
    }

    protected void onColumnToggled(int[] previousSelectedColumns, int toggledColumn, boolean select)
    {
    }

    protected class CustomizedSelectionTable extends ColumnSelectionTable
    {
        @Override
        public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend)
        {
            _updatingTabularGraph = true;
            
            // Taken before the change so that onColumnToggled receives what was selected
            // beforehand.
            int[] previousSelectedColumns = getSelectedColumns();
            
            super.changeSelection(rowIndex, columnIndex, toggle, extend);

            // A plain click reports only when it leaves exactly one column selected; a toggle
            // without extend reports the toggled column and whether it is now selected; an
            // extended change calls neither hook.
            if(!toggle && !extend)
            {
                int[] selectedColumns = getSelectedColumns();
                if(selectedColumns.length == 1)
                {
                    onColumnSelected(selectedColumns[0]);
                }
            }
            else if(!extend)
            {
                onColumnToggled(previousSelectedColumns, columnIndex, isColumnSelected(columnIndex));
            }

            // Null old and new values keep the event from being dropped as unchanged, so it fires
            // on every call.
            firePropertyChange(PROP_SELECTION_CHANGED, null, null);
            
            _updatingTabularGraph = false;
        }

        public void select(int[] columns)
        {
            ListSelectionModel sm = getColumnModel().getSelectionModel();
            // The anchor is saved before clearing and put back afterwards, and the lead is set to
            // -1, so a later extended click grows from the old anchor.
            int anchor = sm.getAnchorSelectionIndex();
            sm.clearSelection();
            for(int column: columns)
            {
                sm.addSelectionInterval(column, column);
            }
            sm.setAnchorSelectionIndex(anchor);
            sm.setLeadSelectionIndex(-1);

            firePropertyChange(PROP_SELECTION_CHANGED, null, null);
        }
    }

    protected void backupSelection()
    {
        TableColumnModel columnModel = _table.getColumnModel();
        ListSelectionModel selectionModel = columnModel.getSelectionModel();
        int anchor = selectionModel.getAnchorSelectionIndex();
        int lead = selectionModel.getLeadSelectionIndex();
        int[] selectedColumns = columnModel.getSelectedColumns();
        //two extra positions for anchor and lead
        _selection = new ArrayDeque<Integer>(selectedColumns.length + 2);
        // For example, anchor 2, lead 4 and columns {2, 3, 4} are stored as 2, 4, 2, 3, 4.
        _selection.add(anchor);
        _selection.add(lead);
        for(int column: selectedColumns)
        {
            _selection.add(column);
        }
    }
    protected void restoreSelection()
    {
        TableColumnModel columnModel = _table.getColumnModel();
        ListSelectionModel selectionModel = columnModel.getSelectionModel();
        // Reads the anchor and lead back in the order backupSelection stored them; _selection is
        // cleared at the end, so each restore needs a new backup first.
        int anchor = _selection.remove();
        int lead = _selection.remove();
        for(Integer column: _selection)
        {
            selectionModel.addSelectionInterval(column, column);
        }
        // Set after the intervals are added, because each addSelectionInterval moves the anchor
        // and lead to the column just added.
        selectionModel.setAnchorSelectionIndex(anchor);
        selectionModel.setLeadSelectionIndex(lead);
        _selection = null;
    }
}
