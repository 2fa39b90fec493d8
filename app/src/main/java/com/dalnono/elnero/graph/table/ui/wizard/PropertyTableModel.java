/*
 * Shows one row per column that a PropertyToColumnMap maps, and lets the user pick, for each such
 * TabularGraph column, which property it feeds. The pick is made through a combo box editor on the
 * property column. setTabularGraph and setMap supply the data, and getTable must have been called
 * before either one, because both reach the table directly. Choosing "New..." opens a dialog that
 * builds an extra property, which is kept in a static map per spec name until setTabularGraph
 * clears it. Listeners on the graph and on the map refresh the rows whenever columns or mappings
 * change.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.graph.table.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.editing.AddPropertyFormController;
import com.dalnono.elnero.util.ArrayUtilities;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;
import com.dalnono.elnero.util.ui.table.EditableTableDecorator;
import com.dalnono.elnero.util.ui.table.ImageTableCellRenderer;
import com.dalnono.elnero.util.ui.table.TableButtonEvent;
import com.dalnono.elnero.util.ui.table.TableButtonListener;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.netbeans.swing.etable.ETable;
import org.openide.DialogDisplayer;
import org.openide.util.WeakListeners;

public abstract class PropertyTableModel extends AbstractTableModel
{
    private static final int COLUMN_NAME_COLUMN = 0;
    private static final int PROPERTY_DISPLAY_NAME_COLUMN = 1;
    private static final int PROPERTY_NAME_COLUMN = 2;
    private static final int PROPERTY_TYPE_COLUMN = 3;

    private static final String _newProperty = "New...";
    /**
     * Static, so every instance shares it; it is keyed by the spec name from getSpecName, and each
     * set holds the properties made through the New... dialog for that spec.
     */
    private static final Map<Object, Set<DisplayDescriptor>> _dynamicProperties = new HashMap<Object, Set<DisplayDescriptor>>();

    private TabularGraph _tabularGraph;
    private PropertyToColumnMap _map;
    private ETable _table;
    /**
     * Both listeners are held in fields because WeakListeners keeps only a weak reference to them;
     * without these fields a listener could be collected and the table would stop updating.
     */
    private TabularGraphListener _graphListener;
    private MapListener _mapListener;
    private boolean _createdDeleteButton = false;

    protected abstract String getSpecName(PropertyToColumnMap map);
    protected abstract DisplayDescriptorCollection getTypeProperties(PropertyToColumnMap map);
    protected abstract boolean isMapped(TabularGraph tabularGraph, String typeName, PropertyDescriptor pd);

    public void setTabularGraph(TabularGraph table)
    {
        // A new graph drops every dynamic property made for earlier graphs, in all instances,
        // because the map is static.
        _dynamicProperties.clear();

        _tabularGraph = table;
        _graphListener = new TabularGraphListener();
        _tabularGraph.addPropertyChangeListener(WeakListeners.propertyChange(_graphListener, _tabularGraph));

        // Needs _table, so getTable must have run first; the flag checked inside keeps the button
        // from being added again when the graph is replaced.
        createDeleteButton();
    }

    public TabularGraph getTabularGraph()
    {
        return _tabularGraph;
    }

    public void setMap(PropertyToColumnMap map)
    {
        _map = map;

        if(_map != null)
        {
            // Runs before the combo is rebuilt, so properties that were added through the dialog
            // but are no longer mapped in the current graph are left out of it.
            removeUnusedDynamicProperties(getSpecName(_map));

            _mapListener = new MapListener();
            _map.addPropertyChangeListener(WeakListeners.propertyChange(_mapListener, _map));
        }

        updatePropertyCombo();
        fireTableDataChanged();
    }

    public PropertyToColumnMap getMap()
    {
        return _map;
    }

    public ETable getTable()
    {
        if(_table == null)
        {
            // The table uses this model, so it shows one row per mapped column, and none until
            // both the graph and the map are set.
            _table = new ETable(this);
            _table.setFillsViewportHeight(true);
            _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            _table.setDefaultRenderer(Image.class, new ImageTableCellRenderer());
        }

        return _table;
    }

    protected String[] getColumnNames()
    {
        return new String[]{"Column", "Property", "Property Name", "Property Type"};
    }

    @Override
    public String getColumnName(int column)
    {
        return getColumnNames()[column];
    }

    @Override
    public int getRowCount()
    {
        if(_tabularGraph != null && _map != null)
        {
            return _map.getColumnCount();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public int getColumnCount()
    {
        return getColumnNames().length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if(_tabularGraph == null || _map == null )
        {
            return null;
        }

        // Rows index the map's column list, not the graph's columns: if getColumns() returns {0,
        // 3}, row 1 shows graph column 3, and pd is null when that column has no property.
        PropertyDescriptor pd = _map.getProperty(_map.getColumns()[rowIndex]);

        switch(columnIndex)
        {
            case COLUMN_NAME_COLUMN:
                return _tabularGraph.getColumnNames()[_map.getColumns()[rowIndex]];
            case PROPERTY_DISPLAY_NAME_COLUMN:
                return pd != null ? pd.getDisplayName() : "";
            case PROPERTY_NAME_COLUMN:
                return pd != null ? pd.getName() : "";
            case PROPERTY_TYPE_COLUMN:
                if(pd != null)
                {
                    // Looks the property's type up in the registry to get its readable type name.
                    return TypeRegistry.getDefault().getType(pd.getType()).getTypeName();
                }
                else
                {
                    return "";
                }
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Only the property column can be edited, and its editor is the combo box built in
        // updatePropertyCombo.
        return columnIndex == PROPERTY_DISPLAY_NAME_COLUMN;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        if(columnIndex == PROPERTY_DISPLAY_NAME_COLUMN)
        {
            int tabularGraphColumn = _map.getColumns()[rowIndex];

            PropertyDescriptor pd = null;
            // The combo gives back a descriptor, the blank first entry or the New... string. The
            // blank entry leaves pd null, so the column is put with no property. Comparing by
            // identity with _newProperty works because the combo holds that same constant
            // instance.
            if(value instanceof PropertyDescriptor)
            {
                pd = (PropertyDescriptor) value;
            }
            else if(value == _newProperty)
            {
                // Null when the dialog is cancelled, so that choice also puts the column with no
                // property.
                pd = createDynamicProperty();
            }
            _map.put(tabularGraphColumn, pd);
        }
    }

    protected PropertyDescriptor createDynamicProperty()
    {
        DisplayDescriptor pd = null;
        EditDialogDescriptor vd = new EditDialogDescriptor("Add New Property", new AddPropertyFormController());
        // A property is built only when the dialog is closed with OK; its name, type and display
        // name are read from the dialog's properties under these keys.
        if(DialogDisplayer.getDefault().notify(vd) == EditDialogDescriptor.OK_OPTION)
        {
            String name = (String) vd.getProperty("uniqueName");
            TypeDescriptor type = (TypeDescriptor) vd.getProperty("typeDescriptor");
            String displayName = (String) vd.getProperty("displayName");
            pd =  new DisplayDescriptor((type).getType(), name, displayName);

            // Date properties get a fixed yyyy/MM/dd format, the same pattern SampleTableModel
            // uses to show dates.
            if(Date.class.equals(pd.getTypeDescriptor().getType()))
            {
                pd.setFormat(new SimpleDateFormat("yyyy/MM/dd"));
            }

            addDynamicProperty(pd);
        }
        return pd;
    }

    protected void addDynamicProperty(DisplayDescriptor pd)
    {
        // Creates the set for the current spec name on first use, then rebuilds the combo so the
        // new entry appears at once.
        Set<DisplayDescriptor> pds = _dynamicProperties.get(getSpecName(_map));
        if(pds == null)
        {
            pds = new HashSet<DisplayDescriptor>();
            _dynamicProperties.put(getSpecName(_map), pds);
        }
        pds.add(pd);
        updatePropertyCombo();
    }

    protected void updatePropertyCombo()
    {
        if(_tabularGraph != null && _map != null)
        {
            final TableColumn propertyColumn = _table.getColumnModel().getColumn(PROPERTY_DISPLAY_NAME_COLUMN);
            final DisplayDescriptorCollection properties = getTypeProperties(_map);
            final Set<DisplayDescriptor> dynamicProperties = _dynamicProperties.get(getSpecName(_map));


            // Merging into one set drops entries that appear among both type and dynamic
            // properties. HashSet order is not fixed, so entries may come in any order between the
            // blank first item and New..., which is always last.
            Set<DisplayDescriptor> comboProperties = new HashSet<DisplayDescriptor>();
            if(properties != null)
            {
                comboProperties.addAll(properties);
            }
            if(dynamicProperties != null)
            {
                comboProperties.addAll(dynamicProperties);
            }

            final JComboBox comboBox = new JComboBox();
            comboBox.addItem("");
            
            for(DisplayDescriptor dd: comboProperties)
            {
                comboBox.addItem(dd);
            }

            comboBox.addItem(_newProperty);

            // A fresh editor replaces the old one on each call, so the choices match the map and
            // dynamic properties of that moment.
            propertyColumn.setCellEditor(new DefaultCellEditor(comboBox));
        }
    }
    protected void createDeleteButton()
    {
        if(_createdDeleteButton)
        {
            return;
        }

        EditableTableDecorator decorator = new EditableTableDecorator();
        // Each selected view row is turned into a model row, then into the graph column that row
        // shows. For example, with map columns {1, 4, 6} and rows 0 and 2 selected in an unsorted
        // table, graph columns 1 and 6 are removed from the entities.
        decorator.addEditDelete(_table, new TableButtonListener()
        {
            @Override
            public void actionPerformed(TableButtonEvent evt)
            {
                int[] selectedRows = evt.getSelectedRows();

                ArrayList<Integer> columns = new ArrayList<Integer>(selectedRows.length);
                for (int row : selectedRows) {
                    columns.add(_map.getColumns()[_table.convertRowIndexToModel(row)]);
                }

                Integer[] columnsArray = columns.toArray(new Integer[columns.size()]);
                _tabularGraph.removeColumnsFromEntities(ArrayUtilities.toPrimitiveArray(columnsArray));
            }
        },
        null);

        _createdDeleteButton = true;
    }
    
    protected void removeUnusedDynamicProperties(String specName)
    {
        Set<DisplayDescriptor> dds = _dynamicProperties.get(specName);
        if(dds == null)
            return;
        
        Iterator<DisplayDescriptor> it = dds.iterator();
        while(it.hasNext())
        {
            DisplayDescriptor dd = it.next();
            // Keeps only the properties that isMapped still reports for this spec; removal goes
            // through the iterator so the set can shrink during the loop.
            if(!isMapped(_tabularGraph, specName, dd))
                it.remove();
        }
    }

    protected class TabularGraphListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Renamed or removed graph columns change the names and the rows shown, so the whole
            // table is refreshed.
            if("columnNamesChanged".equals(evt.getPropertyName()))
            {
                fireTableDataChanged();
            }
            else if("columnRemoved".equals(evt.getPropertyName()))
            {
                fireTableDataChanged();
            }
        }
    }

    protected class  MapListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // A mapping change may add, drop or change rows, so the whole table is redrawn.
            if("mappingChanged".equals(evt.getPropertyName()))
            {
                fireTableDataChanged();
            }
        }
    }
}
