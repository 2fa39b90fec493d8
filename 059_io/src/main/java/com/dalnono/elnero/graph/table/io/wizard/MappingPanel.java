/*
 * Shows a sample of tabular data beside a combo box, an unmap button, a header-row checkbox, a
 * property table and a hint box, and keeps all of them in step with which sample columns the user
 * has selected. Subclasses decide what can be mapped and how a column turns into an item. Every
 * selection change, combo action or unmap runs the same refresh: read the selected columns, turn
 * them into items with getItems, then update the combo, the unmap button and the hint. The
 * _updatingCombo flag stops the combo's own listener from treating these programmatic selections
 * as user choices. setTabularGraph must be called before the combo or unmap button is used.
 */
package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.graph.table.io.api.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.io.api.TabularGraph;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.openide.util.NbBundle;

public abstract class MappingPanel extends JPanel 
{
	/**
	 * Set by setTabularGraph; stays null until then, so comboActionPerformed skips its
	 * property-table refresh.
	 */
	private TabularGraph _tabularGraph;
	private SampleTableModel _sampleTableModel;
	/**
	 * Supplies the lower table; updatePropertyTable points it at the single selected map, or at
	 * null.
	 */
	private PropertyTableModel _propertyTableModel;
	/**
	 * True only while code is changing the combo itself, so comboActionPerformed does not pass
	 * that change to onComboChanged.
	 */
	private boolean _updatingCombo;
    
    /**
     * Hint states passed to getHint; updateInfo picks one by how many items are selected: 0, 1, or
     * 2 and more.
     */
    public static final int STATE_UNMAPPED = 0;
    public static final int STATE_MAPPED_ONE = 1;
    public static final int STATE_MAPPED_MANY = 2;
    
    /**
     * Entries loaded into the combo by initCombo.
     */
    protected abstract List getMappableItems();
    
    /**
     * A null result marks the column as unmapped, which isUnmappedColumnsSelected relies on.
     */
    protected abstract Object getItem(int column);

    /**
     * Items for the selected columns; the list's size drives the combo, the unmap button and the
     * hint, and updatePropertyTable casts a lone entry to PropertyToColumnMap.
     */
    protected abstract List getItems(int[] columns);
    
    /**
     * The combo entry to show as selected when exactly one item is selected.
     */
    protected abstract Object getMappedItem(Object item);
    
    protected abstract String getHint(int state);
    
    public MappingPanel(SampleTableModel sampleTableModel, PropertyTableModel propertyTableModel)
    {
		// The models must be stored before initComponents, which takes both tables from them.
		_sampleTableModel = sampleTableModel;
		_propertyTableModel = propertyTableModel;
        initComponents();
		// Registered after initComponents because _sampleTable is only assigned there.
		_sampleTable.addPropertyChangeListener("selectionChanged", new PropertyChangeListener() 
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt) 
			{
				List selectedItems = getSelectedItems();
				updateCombo(selectedItems);
                updateUnmapButton(selectedItems);
				updateInfo(selectedItems);
			}
		});
	}
	
	/**
	 * Reloads the combo from getMappableItems and leaves nothing selected; the flag keeps these
	 * additions from reaching onComboChanged.
	 */
	private void initCombo() 
	{
		List mappable = getMappableItems();
		_updatingCombo = true;
        _mappingCombo.removeAllItems();
        for (Object item : mappable) 
		{
            _mappingCombo.addItem(item);
        }
        _mappingCombo.setSelectedItem(null);
		
		_updatingCombo = false;
	}
	
	/**
	 * The order matters: both models get the graph before the combo is reloaded and the
	 * selection-based refresh runs, and the checkbox is only wired once a graph exists for it to
	 * write to.
	 */
	public void setTabularGraph(TabularGraph tabularGraph) throws IOException
	{
		_tabularGraph = tabularGraph;
        _propertyTableModel.setTabularGraph(tabularGraph);
		_sampleTableModel.setTabularGraph(_tabularGraph);
		initCombo();
		List mappedItems = getSelectedItems();
		updateCombo(mappedItems);
        updateUnmapButton(mappedItems);
		updateInfo(mappedItems);
		_headersCheckBox.setSelected(_tabularGraph.hasHeaderRow());
		_headersCheckBox.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				_tabularGraph.setHasHeaderRow(_headersCheckBox.isSelected());
			}
		});
	}
	
	public TabularGraph getTabularGraph()
	{
		return _tabularGraph;
	}
	
	public void select(int[] selection)
	{
		_sampleTableModel.select(selection);
	}

	/**
	 * With exactly one item the combo shows its mapped entry; with none or several it shows
	 * nothing. For example, two selected columns give a blank combo.
	 */
	protected void updateCombo(List mappedItems) 
	{
		_updatingCombo = true;
		if(mappedItems.size() == 1) 
		{
			_mappingCombo.setSelectedItem(getMappedItem(mappedItems.get(0)));
		}
		else
		{
			_mappingCombo.setSelectedItem(null);
		}
        // Enabled whenever any column is selected, even an unmapped one, so the user can map it.
        _mappingCombo.setEnabled(getSelectedColumns().length > 0);
		_updatingCombo = false;
	}

    /**
     * Shows a map in the property table only when one item is selected and no selected column is
     * unmapped; anything else clears the table.
     */
    protected void updatePropertyTable(List selectedItems) 
	{
		if(selectedItems.size() == 1 && !isUnmappedColumnsSelected()) 
		{
			PropertyToColumnMap mappedItem = (PropertyToColumnMap) selectedItems.get(0);
			// Skipping an unchanged map avoids the listener and combo editor that setMap installs
			// on every call.
			if (mappedItem != _propertyTableModel.getMap())
            {
				_propertyTableModel.setMap(mappedItem);
            }
		}
		else
		{
			_propertyTableModel.setMap(null);
		}
	}

    protected void updateUnmapButton(List selectedItems) 
    {
        // Disabled when the selection yields no items, so unmapButtonActionPerformed only runs
        // with something to remove.
        _unmapButton.setEnabled(!selectedItems.isEmpty());
    }

    protected void updateInfo(List selectedItems) 
	{
		if(selectedItems.isEmpty())
		{
			_infoBox.setText(getHint(STATE_UNMAPPED));
		}
		else if(selectedItems.size() == 1)
		{
			_infoBox.setText(getHint(STATE_MAPPED_ONE));
		}
		else
		{
			_infoBox.setText(getHint(STATE_MAPPED_MANY));
		}
	}

	/**
	 * True as soon as one selected column has no item; an empty selection gives false.
	 */
	protected boolean isUnmappedColumnsSelected() 
	{
		int[] selectedColumns = getSelectedColumns();
		for (int column : selectedColumns) 
		{
			if(getItem(column) == null)
			{
				return true;
			}
		}
		return false;
	}

    protected int[] getSelectedColumns() 
	{
		int[] selectedColumns = _sampleTableModel.getTable().getSelectedColumns();
		return selectedColumns;
	}

    protected List getSelectedItems() 
    {
        return getItems(getSelectedColumns());
    }

    /**
     * Hook for subclasses, called only for a non-null user choice in the combo.
     */
    protected void onComboChanged(Object selected) 
	{
	}
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jSplitPane1 = new JSplitPane();
        jPanel3 = new JPanel();
        jScrollPane4 = new JScrollPane();
        // The sample table is owned by its model, which creates it.
        _sampleTable = _sampleTableModel.getTable();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        _mappingCombo = new JComboBox();
        _unmapButton = new JButton();
        _headersCheckBox = new JCheckBox();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        // Taken from the model too, since that model builds its combo editor and delete button on
        // this same table.
        _propertyTable = _propertyTableModel.getTable();
        _infoBox = new JTextArea();

        setLayout(new BorderLayout());

        jSplitPane1.setBorder(null);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);

        jPanel3.setLayout(new BorderLayout(5, 5));

        jScrollPane4.setPreferredSize(new Dimension(450, 218));

        _sampleTable.setModel(_sampleTableModel);
        jScrollPane4.setViewportView(_sampleTable);

        jPanel3.add(jScrollPane4, BorderLayout.CENTER);

        jPanel4.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel1.setText(NbBundle.getMessage(MappingPanel.class, "MappingPanel.jLabel1.text")); // NOI18N
        jPanel4.add(jLabel1);

        _mappingCombo.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        _mappingCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                comboActionPerformed(evt);
            }
        });
        jPanel4.add(_mappingCombo);

        _unmapButton.setText(NbBundle.getMessage(MappingPanel.class, "MappingPanel._unmapButton.text")); // NOI18N
        _unmapButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                unmapButtonActionPerformed(evt);
            }
        });
        jPanel4.add(_unmapButton);

        _headersCheckBox.setText(NbBundle.getMessage(MappingPanel.class, "MappingPanel._headersCheckBox.text")); // NOI18N
        jPanel4.add(_headersCheckBox);

        jPanel3.add(jPanel4, BorderLayout.NORTH);

        jSplitPane1.setTopComponent(jPanel3);

        jPanel1.setPreferredSize(new Dimension(400, 250));
        jPanel1.setLayout(new BorderLayout(5, 5));

        jScrollPane1.setPreferredSize(new Dimension(450, 200));

        _propertyTable.setModel(_propertyTableModel);
        _propertyTable.setPreferredSize(new Dimension(450, 100));
        jScrollPane1.setViewportView(_propertyTable);

        jPanel1.add(jScrollPane1, BorderLayout.CENTER);

        _infoBox.setBackground(SystemColor.control);
        _infoBox.setColumns(20);
        _infoBox.setLineWrap(true);
        _infoBox.setRows(1);
        _infoBox.setWrapStyleWord(true);
        _infoBox.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(MappingPanel.class, "MappingPanel._infoBox.border.title"))); // NOI18N
        _infoBox.setMaximumSize(new Dimension(32000, 32000));
        _infoBox.setMinimumSize(new Dimension(0, 0));
        jPanel1.add(_infoBox, BorderLayout.SOUTH);

        jSplitPane1.setRightComponent(jPanel1);

        add(jSplitPane1, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * User choices reach onComboChanged, but the property table and hint refresh on every action
     * once a graph is set, including programmatic ones.
     */
    private void comboActionPerformed(ActionEvent evt) {//GEN-FIRST:event_comboActionPerformed
        if(!_updatingCombo)
        {
            Object selectedItem = _mappingCombo.getSelectedItem();
            if(selectedItem != null)
            {
                onComboChanged(selectedItem);
                updateUnmapButton(getSelectedItems());
            }
        }
        if(_tabularGraph != null)
        {
            List mappedItems = getSelectedItems();
            updatePropertyTable(mappedItems);
            updateInfo(mappedItems);
        }
    }//GEN-LAST:event_comboActionPerformed

    /**
     * Removes the selected columns from the graph and then runs the same refresh as a selection
     * change, so the controls reflect the columns that remain.
     */
    private void unmapButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_unmapButtonActionPerformed
        _tabularGraph.remove(getSelectedColumns());
        List mappedItems = getSelectedItems();
        updateCombo(mappedItems);
        updateUnmapButton(mappedItems);
        updateInfo(mappedItems);
    }//GEN-LAST:event_unmapButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox _headersCheckBox;
    private JTextArea _infoBox;
    private JComboBox _mappingCombo;
    private JTable _propertyTable;
    private JTable _sampleTable;
    private JButton _unmapButton;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane4;
    private JSplitPane jSplitPane1;
    // End of variables declaration//GEN-END:variables
}
