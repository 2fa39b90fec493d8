package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.graph.table.HeaderTypeOptions;
import com.dalnono.elnero.graph.table.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.TabularGraph;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

/**
 * Base panel that maps the selected columns of a sample table to an item of the "Map to" list
 * (an entity type or a link), with the property table of the selected item below. Subclasses
 * supply the items and how columns resolve to them.
 */
public abstract class MappingPanel extends JPanel
{
    /**
     * Selection states for getHint: no selected column is mapped, the selected columns resolve to
     * one item, or to several.
     */
    public static final int STATE_UNMAPPED = 0;
    public static final int STATE_MAPPED_ONE = 1;
    public static final int STATE_MAPPED_MANY = 2;

    private final SampleTableModel _sampleTableModel;
    private final PropertyTableModel _propertyTableModel;
    private TabularGraph _tabularGraph;
    private File _sampleFile;
    /**
     * Set while a combo is filled or set from code, so its handler does not take it as a user
     * choice.
     */
    private boolean _updatingCombo;
    private JComboBox _mappingCombo;
    private JComboBox _htoCombo;
    private JButton _unmapButton;
    private JTextArea _infoBox;

    /**
     * Items offered in the "Map to" combo; called only when setTabularGraphAndSampleFile fills it.
     */
    protected abstract List getMappableItems();

    /**
     * Item mapped at a column; null stands for an unmapped column.
     */
    protected abstract Object getItem(int column);

    protected abstract List getItems(int[] columns);

    /**
     * Converts an item from getItems into the combo entry that shows it.
     */
    protected abstract Object getMappedItem(Object item);

    protected abstract String getHint(int state);

    protected abstract void onComboChanged(Object selected);

    protected abstract void removeColumns(int[] columns);

    protected String getDisplayName(Object item)
    {
        return String.valueOf(item);
    }

    public MappingPanel(SampleTableModel sampleTableModel, PropertyTableModel propertyTableModel)
    {
        _sampleTableModel = sampleTableModel;
        _propertyTableModel = propertyTableModel;
        initComponents();
        // Every change of the column selection refreshes the combo, the unmap button and the hint.
        _sampleTableModel.getTable().addPropertyChangeListener(SampleTableModel.PROP_SELECTION_CHANGED, evt -> updateControls());
    }

    /**
     * Must run before the panel is used. The sample is read from the file, which also sets the
     * graph's column count and names.
     */
    public void setTabularGraphAndSampleFile(TabularGraph tabularGraph, File file) throws IOException
    {
        _tabularGraph = tabularGraph;
        _sampleFile = file;
        _propertyTableModel.setTabularGraph(tabularGraph);
        // Reading the sample sets the graph's column count and names, so it runs before
        // updateControls below.
        _sampleTableModel.setTabularGraphAndSampleFile(tabularGraph, file);
        // Adding the first item to an empty combo selects it and fires an action event; the flag
        // keeps that from mapping columns.
        _updatingCombo = true;
        _mappingCombo.removeAllItems();
        for(Object item : getMappableItems())
        {
            _mappingCombo.addItem(item);
        }
        _updatingCombo = false;
        updateHtoComboBox();
        updateControls();
    }

    public TabularGraph getTabularGraph()
    {
        return _tabularGraph;
    }

    protected File getSampleFile()
    {
        return _sampleFile;
    }

    public void select(int[] columns)
    {
        _sampleTableModel.select(columns);
    }

    /**
     * Shows the graph's current header and type rows option.
     */
    public void updateHtoComboBox()
    {
        _updatingCombo = true;
        _htoCombo.setSelectedItem(_tabularGraph.getHeaderTypeOption().getId());
        _updatingCombo = false;
    }

    protected int[] getSelectedColumns()
    {
        return _sampleTableModel.getTable().getSelectedColumns();
    }

    protected List getSelectedItems()
    {
        return getItems(getSelectedColumns());
    }

    /**
     * The combo shows the mapped item only when exactly one item is selected; the property table
     * shows that item's map only when no unmapped column is selected with it.
     */
    private void updateControls()
    {
        // The selection listener can fire before setTabularGraphAndSampleFile has run.
        if(_tabularGraph == null)
        {
            return;
        }
        List items = getSelectedItems();
        int[] columns = getSelectedColumns();
        _updatingCombo = true;
        // No entry is shown when nothing or several items are selected; the renderer shows null as
        // blank.
        _mappingCombo.setSelectedItem(items.size() == 1 ? getMappedItem(items.get(0)) : null);
        _mappingCombo.setEnabled(columns.length > 0);
        _updatingCombo = false;
        // Enabled only if some selected column is mapped.
        _unmapButton.setEnabled(!items.isEmpty());
        boolean unmappedSelected = false;
        for(int column : columns)
        {
            unmappedSelected |= getItem(column) == null;
        }
        // Items are expected to be PropertyToColumnMap instances.
        PropertyToColumnMap map = items.size() == 1 && !unmappedSelected ? (PropertyToColumnMap) items.get(0) : null;
        // Set only on change, so the same map is not handed to the model again on every selection
        // event.
        if(map != _propertyTableModel.getMap())
        {
            _propertyTableModel.setMap(map);
        }
        _infoBox.setText(getHint(items.isEmpty() ? STATE_UNMAPPED : items.size() == 1 ? STATE_MAPPED_ONE : STATE_MAPPED_MANY));
    }

    private void initComponents()
    {
        setLayout(new BorderLayout());
        JTable sampleTable = _sampleTableModel.getTable();
        JScrollPane sampleScroll = new JScrollPane(sampleTable);
        sampleScroll.setPreferredSize(new Dimension(450, 218));

        _mappingCombo = new JComboBox();
        _mappingCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                return super.getListCellRendererComponent(list, value == null ? "" : getDisplayName(value), index, isSelected, cellHasFocus);
            }
        });
        _mappingCombo.addActionListener(evt -> {
            Object selected = _mappingCombo.getSelectedItem();
            // Ignores changes made from code, the blank entry, and picks made with no column
            // selected.
            if(!_updatingCombo && selected != null && getSelectedColumns().length > 0)
            {
                onComboChanged(selected);
                // The mapping changed, so combo, button, property table and hint are refreshed.
                updateControls();
            }
        });
        _unmapButton = new JButton("Unmap column(s)");
        _unmapButton.addActionListener(evt -> {
            removeColumns(getSelectedColumns());
            updateControls();
        });
        // The combo holds option ids; getById turns the chosen id back into an option.
        _htoCombo = new JComboBox(HeaderTypeOptions.getIds());
        _htoCombo.addActionListener(evt -> {
            // Skipped while updateHtoComboBox sets the current option, so showing it does not
            // write it back.
            if(!_updatingCombo && _tabularGraph != null)
            {
                _tabularGraph.setHeaderTypeOptions(HeaderTypeOptions.getById((String) _htoCombo.getSelectedItem()));
            }
        });

        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        toolbar.add(new JLabel("Map to:"));
        toolbar.add(_mappingCombo);
        toolbar.add(_unmapButton);
        toolbar.add(_htoCombo);

        JPanel top = new JPanel(new BorderLayout(5, 5));
        top.add(toolbar, BorderLayout.NORTH);
        top.add(sampleScroll, BorderLayout.CENTER);

        JScrollPane propertyScroll = new JScrollPane(_propertyTableModel.getTable());
        propertyScroll.setPreferredSize(new Dimension(450, 200));
        _infoBox = new JTextArea();
        _infoBox.setEditable(false);
        _infoBox.setOpaque(false);
        _infoBox.setLineWrap(true);
        _infoBox.setWrapStyleWord(true);
        _infoBox.setRows(2);
        _infoBox.setBorder(BorderFactory.createTitledBorder("Hint"));

        JPanel bottom = new JPanel(new BorderLayout(5, 5));
        bottom.add(propertyScroll, BorderLayout.CENTER);
        bottom.add(_infoBox, BorderLayout.SOUTH);

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom);
        split.setBorder(null);
        add(split, BorderLayout.CENTER);
    }
}
