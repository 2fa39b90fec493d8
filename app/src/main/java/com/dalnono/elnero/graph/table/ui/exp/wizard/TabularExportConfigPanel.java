package com.dalnono.elnero.graph.table.ui.exp.wizard;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Export settings: what to export, the table layout (content format 0 entity pairs, 1 entity data,
 * 2 flattened properties) and a preview of the first rows. Only the user's choices fire change
 * events; values set from code do not.
 */
class TabularExportConfigPanel extends JPanel {
    private final EventListenerList _listeners = new EventListenerList();
    private final JCheckBox _selectionOnly = new JCheckBox("Export selected entities only");
    private final JCheckBox _removeDuplicates = new JCheckBox("Remove duplicate rows");
    private final JCheckBox _separateLinks = new JCheckBox("Write links to a separate table (\"_links\" file)");
    private final JCheckBox _removeHidden = new JCheckBox("Leave out hidden properties");
    /**
     * Each button's index is the content format number (0, 1, 2), so the order must stay as it is.
     */
    private final JRadioButton[] _formats = {
        new JRadioButton("Entity pairs (one row per link: source and target values)"),
        new JRadioButton("Entity data (entities grouped by type, with all properties, then links)"),
        new JRadioButton("Flat property map (one row per entity and link, with IDs)")
    };
    private final JTable _preview = new JTable();
    private boolean _hasSelection;

    public TabularExportConfigPanel() {
        super(new BorderLayout(5, 5));
        // Action events come only from user clicks, never from setSelected, so values set from
        // code raise no change.
        ActionListener fire = e -> fireChange();
        JPanel options = new JPanel(new GridLayout(0, 1));
        options.setBorder(BorderFactory.createTitledBorder("Export"));
        options.add(_selectionOnly);
        options.add(_removeDuplicates);
        JPanel formats = new JPanel(new GridLayout(0, 1));
        formats.setBorder(BorderFactory.createTitledBorder("Table format"));
        ButtonGroup group = new ButtonGroup();
        for (JRadioButton format : _formats) {
            group.add(format);
            formats.add(format);
            format.addActionListener(fire);
        }
        // These two checkboxes have no listener, so toggling them fires no change event.
        formats.add(_separateLinks);
        formats.add(_removeHidden);
        _selectionOnly.addActionListener(fire);
        _removeDuplicates.addActionListener(fire);
        // Format 0 is the starting choice. Set from code, so it fires nothing.
        _formats[0].setSelected(true);
        JPanel north = new JPanel(new BorderLayout());
        north.add(options, BorderLayout.NORTH);
        north.add(formats, BorderLayout.CENTER);
        add(north, BorderLayout.NORTH);
        // Columns keep their widths and the preview scrolls sideways instead of squeezing a wide
        // table.
        _preview.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JScrollPane scroll = new JScrollPane(_preview);
        scroll.setBorder(BorderFactory.createTitledBorder("Preview"));
        add(scroll, BorderLayout.CENTER);
    }

    public void addChangeListener(ChangeListener l) {
        _listeners.add(ChangeListener.class, l);
    }

    private void fireChange() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : _listeners.getListeners(ChangeListener.class)) {
            l.stateChanged(e);
        }
    }

    public void setHasSelection(boolean hasSelection) {
        _hasSelection = hasSelection;
        // A disabled checkbox keeps its checked state, so isExportSelectionOnly can still be true
        // without a selection.
        _selectionOnly.setEnabled(hasSelection);
    }

    public boolean hasSelection() {
        return _hasSelection;
    }

    public void setExportSelectionOnly(boolean selectionOnly) {
        _selectionOnly.setSelected(selectionOnly);
    }

    public boolean isExportSelectionOnly() {
        return _selectionOnly.isSelected();
    }

    public void setRemoveDuplicateRows(boolean removeDuplicates) {
        _removeDuplicates.setSelected(removeDuplicates);
    }

    public boolean isRemoveDuplicateRows() {
        return _removeDuplicates.isSelected();
    }

    public void setContentFormat(int format) {
        // Takes 0 to 2. Any other value throws ArrayIndexOutOfBoundsException.
        _formats[format].setSelected(true);
    }

    public int getContentFormat() {
        for (int i = 0; i < _formats.length; i++) {
            if (_formats[i].isSelected()) {
                return i;
            }
        }
        // Reached only when no button is selected. The constructor selects format 0, so this is a
        // fallback.
        return 0;
    }

    public void setSeparateLinkState(boolean separate) {
        _separateLinks.setSelected(separate);
    }

    public boolean getSeparateLinkState() {
        return _separateLinks.isSelected();
    }

    public void setRemoveHiddenPropertiesState(boolean remove) {
        _removeHidden.setSelected(remove);
    }

    public boolean getRemoveHiddenPropertiesState() {
        return _removeHidden.isSelected();
    }

    public void setPreviewData(ExportTableModel model) {
        // Replacing the model rebuilds the preview's columns from it.
        _preview.setModel(model);
    }
}
