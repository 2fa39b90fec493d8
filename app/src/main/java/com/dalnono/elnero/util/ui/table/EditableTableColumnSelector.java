/*
 * Offers a column chooser for a NetBeans ETable in which only a fixed set of column identifiers,
 * each paired with a menu label, can be switched on or off. The constructor stores the table, the
 * full list of column names and the selectable id-to-label pairs. selectVisibleColumns then shows
 * a checkbox dialog built from those pairs and merges the user's choice with the table's current
 * column enumeration and the stored full list. Columns outside the selectable set are always put
 * in the returned array, so the dialog cannot hide them.
 */
package com.dalnono.elnero.util.ui.table;

import com.dalnono.elnero.util.ListMap;
import com.dalnono.elnero.util.ui.CheckList;

import java.awt.BorderLayout;
import java.awt.SystemColor;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableColumn;

import org.netbeans.swing.etable.ETable;
import org.netbeans.swing.etable.TableColumnSelector;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public class EditableTableColumnSelector extends TableColumnSelector {
    /**
     * Maps each selectable column id to the label shown in the dialog. Its keys also decide
     * whether a column may be hidden.
     */
    private ListMap<String,String> _selectableColumns;
    private ETable _table;
    /**
     * Every column name known when the selector was built. It is used to bring back columns that
     * the table's column model does not currently enumerate.
     */
    private String[] _allColumns;

    public EditableTableColumnSelector(ETable table, String[] columns, String[] selectable) {
        this(table, columns, selectable, selectable);
    }
    public EditableTableColumnSelector(ETable table, String[] columns, String[] selectable, String[] displayNames) {
        if(selectable == null || displayNames == null || selectable.length != displayNames.length) {
            throw new IllegalArgumentException("Selectable and display name arrays must be non null and of equal length.");
        }
        
        _table = table;
        _allColumns = columns;
        _selectableColumns = new ListMap<String, String>();
        for(int i=0; i<selectable.length; i++) {
            _selectableColumns.put(selectable[i], displayNames[i]);
        }
    }

    @Override
    public String[] selectVisibleColumns(TreeNode tn, String[] strings) {
        NotifyDescriptor message = new NotifyDescriptor.Message("Not implemented");
        DialogDisplayer.getDefault().notify(message);
        return new String[0];
    }

    @Override
    public String[] selectVisibleColumns(String[] availableColumns, String[] selectedColumns) {
        JPanel panel = new JPanel(new BorderLayout(5, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 5, 5, 5));

        // The checklist offers every selectable column. The pre-checked items are built from the
        // currently selected names, so ColumnItem equality by id matches them to the listed
        // entries.
        CheckList list = new CheckList(createColumnItems());
        list.setBackground(SystemColor.control);
        list.setSelectedItems(createColumnItems(selectedColumns));
        
        panel.add(list, BorderLayout.CENTER);
        panel.add(Box.createHorizontalStrut(20), BorderLayout.WEST);
        panel.add(new JLabel("Select the columns to display in the table:"), BorderLayout.NORTH);

        DialogDescriptor dd = new DialogDescriptor(panel, "Select table columns");
        // If the dialog is closed with anything other than OK, selectedColumns keeps the caller's
        // value, so the result restates the current selection.
        if(DialogDisplayer.getDefault().notify(dd) == DialogDescriptor.OK_OPTION) {
            selectedColumns = getNames(list.getSelectedItems());
        }

        // keep the table's current order for the selected columns that are already shown
        
        LinkedList visibleColumns = new LinkedList();
        Enumeration<TableColumn> columns = _table.getColumnModel().getColumns();
        while (columns.hasMoreElements()) {
            TableColumn column = columns.nextElement();
            String columnName = (column.getHeaderValue()).toString();
            // A shown column stays when the user checked it, or when it is not in the selectable
            // set at all.
            if(contains(selectedColumns, columnName) || !_selectableColumns.containsKey(columnName))
                visibleColumns.add(columnName);
        }

        // This pass appends, in the stored full order, columns not yet listed: non-selectable ones
        // always, selectable ones only when checked. Example: the table shows A and B, the full
        // list is A, B, C, B and C are selectable, and the user checks only C; the first pass
        // keeps A and this pass adds C, giving A, C.
        for (String column : _allColumns) {
            if(!_selectableColumns.containsKey(column) && !visibleColumns.contains(column))
                visibleColumns.add(column);
            else if (contains(selectedColumns, column) && !visibleColumns.contains(column))
                visibleColumns.add(column);
        }
        return (String[]) visibleColumns.toArray(new String[visibleColumns.size()]);
    }

    private ColumnItem[] createColumnItems() {
        ColumnItem[] items = new ColumnItem[_selectableColumns.size()];

        int i = 0;
        for(Map.Entry<String, String> entry : _selectableColumns.entrySet())
            items[i++] = new ColumnItem(entry.getKey(), entry.getValue());
        return items;
    }
    /**
     * Labels are looked up by id; when the lookup gives null, ColumnItem falls back to showing the
     * id.
     */
    private ColumnItem[] createColumnItems(String[] names) {
        ColumnItem[] items = new ColumnItem[names.length];
        for(int i=0; i<names.length; i++)
            items[i] = new ColumnItem(names[i], _selectableColumns.get(names[i]));
        return items;
    }
    private String[] getNames(Object[] objects) {
        String[] names = new String[objects.length];
        for(int i=0; i<objects.length; i++)
            names[i] = ((ColumnItem)objects[i]).getName();
        return names;
    }

    private boolean contains(String[] array, String value) {
        for(String str : array)
            if(str.equals(value))
                return true;
        return false;
    }

    /**
     * Checklist entry whose toString gives the label. equals and hashCode use only the id, so two
     * items for the same column match even when their labels differ.
     */
    private class ColumnItem {
        private String _name;
        private String _displayName;

        public ColumnItem(String name) {
            this(name, null);
        }

        public ColumnItem(String name, String displayName) {
            _name = name;
            _displayName = displayName;
        }

        @Override
        public String toString() {
            return getDisplayName();
        }

        public boolean equals(ColumnItem item) {
            if(item == null)
                return false;
            return item.getName().equals(this.getName());
        }

        @Override
        public boolean equals(Object obj) {
            if(obj instanceof ColumnItem)
                return equals((ColumnItem)obj);
            return false;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 71 * hash + (this._name != null ? this._name.hashCode() : 0);
            return hash;
        }

        /**
         * @return the _name
         */
        public String getName() {
            return _name;
        }

        /**
         * @param name the _name to set
         */
        public void setName(String name) {
            this._name = name;
        }

        /**
         * @return the _displayName
         */
        public String getDisplayName() {
            // A null label falls back to the id, which is then what the checklist shows.
            if(_displayName == null)
                return _name;
            else
                return _displayName;
        }

        /**
         * @param displayName the _displayName to set
         */
        public void setDisplayName(String displayName) {
            this._displayName = displayName;
        }
    }
}
