/*
 * A table model that lists the columns of one PropertyToColumnMap, one row per mapped column,
 * showing each column's name and the name, display name and type of the property it maps to. Only
 * the property display-name cell can be edited. Its combo editor offers an empty entry, the type's
 * properties, any properties added this session and a "New..." entry that opens a dialog to create
 * a property. Properties created that way live in a static map keyed by the map's spec, so they
 * are shared by every instance. That static map is cleared by setTabularGraph and pruned of
 * unmapped properties by setMap. getTable must be called before setTabularGraph or setMap, because
 * the delete button and the combo editor are attached to the table it creates. Property-change
 * listeners on the graph and the map refresh the rows when columns are renamed or removed or when
 * the mapping changes.
 */
package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.entity.api.ElneroPartSpec;
import com.dalnono.elnero.graph.table.io.api.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.io.api.TabularGraph;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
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
    /**
     * Order follows the column-index constants above.
     */
    private static final String[] _columnNames = new String[] {
        "Column", "Property", "Property Name", "Property Type"
    };
    /**
     * The combo hands back this same string instance, so setValueAt can find it by reference.
     */
    private static final String _newProperty = "New...";
    /**
     * Static, so properties created in one panel are visible to every instance until the next
     * setTabularGraph clears them.
     */
    private static Map<Object, Set<DisplayDescriptor>> _dynamicProperties = new HashMap<Object, Set<DisplayDescriptor>>();
    private TabularGraph _tabularGraph;
    private PropertyToColumnMap _map;
    private ETable _table;
    /**
     * WeakListeners holds listeners only weakly, so these fields are the strong references that
     * keep them registered.
     */
    private TabularGraphListener _graphListener;
    private MapListener _mapListener;
    private boolean _createdDeleteButton = false;
    
    protected abstract ElneroPartSpec getSpec(PropertyToColumnMap map);
    
    protected abstract DisplayDescriptorCollection getTypeProperties(PropertyToColumnMap map);
    
    protected abstract boolean isMapped(TabularGraph graph, ElneroPartSpec spec, PropertyDescriptor descriptor);

    public void setTabularGraph(TabularGraph tabularGraph)
    {
        _dynamicProperties.clear();
        _tabularGraph = tabularGraph;
        _graphListener = new TabularGraphListener();
        // Creates the delete button only once; later calls leave the existing button in place.
        _tabularGraph.addPropertyChangeListener(WeakListeners.propertyChange(_graphListener, _tabularGraph));
        createDeleteButton();
    }

    public void setMap(PropertyToColumnMap map)
    {
        // A null map empties the table, because getRowCount then returns 0.
        _map = map;
        if(_map != null)
        {
            // Drops created properties of this spec that the graph no longer maps before the combo
            // is rebuilt. Only the latest listener stays referenced in _mapListener, so earlier
            // ones lose their strong reference.
            removeUnusedDynamicProperties(getSpec(_map));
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
    
    /**
     * Built on first call; updatePropertyCombo and createDeleteButton assume it already exists.
     */
    public JTable getTable()
    {
        if(_table == null)
        {
            _table = new ETable(this);
            _table.setFillsViewportHeight(true);
            _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _table.setDefaultRenderer(Image.class, new ImageTableCellRenderer());
        }
        return _table;
    }

    @Override
    public String getColumnName(int column) 
    {
        return _columnNames[column];
    }
    
    @Override
    public int getRowCount()
    {
        if(_tabularGraph != null && _map != null)
        {
            return _map.getColumnCount();
        }        
        return 0;
    }

    @Override
    public int getColumnCount()
    {
        return _columnNames.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if(_tabularGraph != null && _map != null)
        {
            // Rows index into the map's column array; for example, with columns {4, 7}, row 1
            // reads graph column 7 and its property.
            int column = _map.getColumns()[rowIndex];
            PropertyDescriptor pd = _map.getProperty(column);
            switch(columnIndex)
            {
                case COLUMN_NAME_COLUMN:
                    return _tabularGraph.getColumnNames()[_map.getColumns()[rowIndex]];
                case PROPERTY_DISPLAY_NAME_COLUMN:
                    return pd != null ? pd.getDisplayName() : "";
                case PROPERTY_NAME_COLUMN:
                    return pd != null ? pd.getName() : "";
                case PROPERTY_TYPE_COLUMN:
                    // Unmapped columns show empty strings rather than null in the property cells.
                    if(pd != null)
                        return TypeRegistry.getDefault().getType(pd.getType()).getTypeName();
                    else
                        return "";
                default:
                    return null;
            }
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) 
    {
        return columnIndex == PROPERTY_DISPLAY_NAME_COLUMN;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
    {
        if(columnIndex == PROPERTY_DISPLAY_NAME_COLUMN)
        {
            // Any value other than a descriptor or the "New..." entry, such as the empty entry or
            // a cancelled dialog, puts null and so clears the column's property.
            int column = _map.getColumns()[rowIndex];
            PropertyDescriptor descriptor = null;
            if(aValue instanceof PropertyDescriptor)
            {
                descriptor = (PropertyDescriptor) aValue;
            }
            else if(aValue == _newProperty)
            {
                descriptor = createDynamicProperty();
            }
            _map.put(column, descriptor);
        }
    }
    
    /**
     * Returns null when the dialog is not confirmed. Date properties get a year/month/day format,
     * and a new property is registered under the current map's spec.
     */
    protected PropertyDescriptor createDynamicProperty()
    {
        DisplayDescriptor descriptor = null;
        EditDialogDescriptor dd = new EditDialogDescriptor("Add New Property", new AddPropertyFormController());
        if(DialogDisplayer.getDefault().notify(dd) == EditDialogDescriptor.OK_OPTION)
        {
            String uniqueName = (String) dd.getProperty("uniqueName");
            TypeDescriptor type = (TypeDescriptor) dd.getProperty("typeDescriptor");
            String displayName = (String) dd.getProperty("displayName");
            descriptor = new DisplayDescriptor(type.getType(), uniqueName, displayName);
            if(Date.class.equals(descriptor.getTypeDescriptor().getType()))
            {
                descriptor.setFormat(new SimpleDateFormat("yyyy/MM/dd"));
            }
            addDynamicProperty(descriptor);
        }
        return descriptor;
    }
    
    /**
     * Creates the spec's set on first use and rebuilds the combo so the new property can be picked
     * at once.
     */
    protected void addDynamicProperty(DisplayDescriptor prop)
    {
        Set<DisplayDescriptor> set = _dynamicProperties.get(getSpec(_map));
        if(set == null)
        {
            set = new HashSet<DisplayDescriptor>();
            _dynamicProperties.put(getSpec(_map), set);
        }
        set.add(prop);
        updatePropertyCombo();
    }
    
    /**
     * Builds a fresh editor each time. Merging into a HashSet removes duplicates between type and
     * created properties, but gives no fixed order, so combo order can vary between rebuilds.
     */
    protected void updatePropertyCombo()
    {
        if(_tabularGraph != null && _map != null)
        {
            TableColumn column = _table.getColumnModel().getColumn(PROPERTY_DISPLAY_NAME_COLUMN);
            DisplayDescriptorCollection typeProperties = getTypeProperties(_map);
            final Set<DisplayDescriptor> dynamicProperties = _dynamicProperties.get(getSpec(_map));
            Set<DisplayDescriptor> allProperties = new HashSet<DisplayDescriptor>(typeProperties);
            if(dynamicProperties != null)
                allProperties.addAll(dynamicProperties);

            JComboBox combo = new JComboBox();
            // The leading empty entry lets the user clear a mapping through setValueAt.
            combo.addItem("");
            for(DisplayDescriptor displayDescriptor : allProperties) 
            {
                combo.addItem(displayDescriptor);
            }
            combo.addItem(_newProperty);
            column.setCellEditor(new DefaultCellEditor(combo));
        }
    }
   
    protected void createDeleteButton()
    {
        if(_createdDeleteButton)
            return;
        
        TableButtonListener l1 = new TableButtonListener() 
        {
            @Override
            public void actionPerformed(TableButtonEvent e) 
            {
                // Selected rows are view indices; they are converted to model rows because the
                // table can be sorted, then to graph column numbers through the current map.
                int[] selectedRows = e.getSelectedRows();
                List<Integer> idx = new ArrayList<Integer>(selectedRows.length);
                for (int row : selectedRows) 
                {
                    idx.add(_map.getColumns()[_table.convertRowIndexToModel(row)]);
                }
                Integer[] columns = idx.toArray(new Integer[idx.size()]);
                _tabularGraph.remove(ArrayUtilities.toPrimitiveArray(columns));
            }
        };        
        EditableTableDecorator decorator = new EditableTableDecorator();
        decorator.addEditDelete(_table, l1, null);
        _createdDeleteButton = true;
    }
    
    protected void removeUnusedDynamicProperties(ElneroPartSpec spec)
    {
        Set<DisplayDescriptor> set = _dynamicProperties.get(spec);
        if(set == null)
            return;
        
        // Removing through the iterator allows deletion while the set is traversed.
        for(Iterator<DisplayDescriptor> i=set.iterator(); i.hasNext(); ) 
        {
            DisplayDescriptor dd = i.next();
            if(!isMapped(_tabularGraph, spec, dd))
            {
                i.remove();
            }
        }
    }
    
    protected class TabularGraphListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Both events change row contents, so the whole table is redrawn.
            if("columnNamesChanged".equals(evt.getPropertyName()))
            {
                PropertyTableModel.this.fireTableDataChanged();
            }
            else if("columnRemoved".equals(evt.getPropertyName()))
            {
                PropertyTableModel.this.fireTableDataChanged();
            }
        }
    }
    
    protected class MapListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            if("mappingChanged".equals(evt.getPropertyName()))
            {
                PropertyTableModel.this.fireTableDataChanged();
            }
        }
    }
}
