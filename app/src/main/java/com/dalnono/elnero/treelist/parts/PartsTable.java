package com.dalnono.elnero.treelist.parts;

import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.treelist.lazy.LazyTreelistSettings;
import com.dalnono.elnero.treelist.lazy.etable.ETableColumn;
import com.dalnono.elnero.treelist.lazy.filter.LazyOutlineFilterPanel;
import com.dalnono.elnero.treelist.lazy.outline.DefaultOutlineCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.netbeans.swing.outline.Outline;
import org.netbeans.swing.outline.RenderDataProvider;

/**
 * Outline listing the parts of a treelist model, with a filter panel for the model's filter text,
 * hover tracking for the icon columns and a copy action. Small tables are the ones drawn inside
 * graph nodes.
 */
public abstract class PartsTable<PartID extends Guid, Part extends ElneroPart<PartID>> extends Outline {
    private final boolean _small;
    private final LazyOutlineFilterPanel _filter;
    private PartsTreelistModel<PartID, Part> _treelistModel;
    private PartsTreeModel<PartID> _treeModel;
    private PartsRowModel<PartID, Part> _rowModel;
    private SortOrderProvider _sortOrderProvider;
    private PropertyChangeListener _filterListener;
    private PartID _hoveredPartID;
    /**
     * -1 means no column is hovered. A null _hoveredPartID means no part is hovered.
     */
    private int _hoveredColumn = -1;

    public PartsTable(boolean small) {
        super();
        _small = small;
        _filter = new LazyOutlineFilterPanel();
        // This class never sets the renderer's own hovered or flashing row. Hover is tracked
        // separately by HoverListener.
        setDefaultRenderer(Object.class, new DefaultOutlineCellRenderer());

        HoverListener hoverListener = new HoverListener();
        addMouseListener(hoverListener);
        addMouseMotionListener(hoverListener);

        // Replaces the standard copy action, so the copy key binding calls doCopy.
        getActionMap().put("copy", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doCopy();
            }
        });
    }

    public boolean isSmall() {
        return _small;
    }

    public PartsTreelistModel<PartID, Part> getTreelistModel() {
        return _treelistModel;
    }

    public void setTreelistModel(PartsTreelistModel<PartID, Part> treelistModel) {
        _treelistModel = treelistModel;
        // A new provider is installed on every call. It reads display names from whatever model is
        // current at paint time.
        setRenderDataProvider(new PartRenderData());
    }

    public PartsTreeModel<PartID> getTreeModel() {
        return _treeModel;
    }

    public void setTreeModel(PartsTreeModel<PartID> treeModel) {
        _treeModel = treeModel;
    }

    public PartsRowModel<PartID, Part> getRowModel() {
        return _rowModel;
    }

    public void setRowModel(PartsRowModel<PartID, Part> rowModel) {
        _rowModel = rowModel;
    }

    public SortOrderProvider getSortOrderProvider() {
        return _sortOrderProvider;
    }

    public void setSortOrderProvider(SortOrderProvider sortOrderProvider) {
        _sortOrderProvider = sortOrderProvider;
        // Sort fields reach the model only if it is already set. Setting the model later does not
        // apply them, so call setTreelistModel first.
        if (_treelistModel != null && sortOrderProvider != null) {
            _treelistModel.setSortFields(sortOrderProvider.getSortFields());
        }
    }

    public JPanel getFilter() {
        return _filter;
    }

    /**
     * Starts following the graph and the filter text. Paired with removeListeners.
     */
    public void addListeners() {
        // The treelist model must be set first. Each call registers a new filter listener, so call
        // removeListeners before adding again, or the previous one stays attached.
        _treelistModel.addListeners();
        _filterListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Every keystroke passes the new text to the model at once.
                _treelistModel.setFilterText((String) evt.getNewValue());
            }
        };
        _filter.addPropertyChangeListener(LazyOutlineFilterPanel.PROP_FILTER_TEXT, _filterListener);
    }

    public void removeListeners() {
        // Removes the listener saved by addListeners, then the model's listeners.
        _filter.removePropertyChangeListener(LazyOutlineFilterPanel.PROP_FILTER_TEXT, _filterListener);
        _filterListener = null;
        _treelistModel.removeListeners();
    }

    /**
     * Width of one icon column; index 0 of the settings is for small tables.
     */
    protected int getIconColumnWidth(boolean small) {
        return LazyTreelistSettings.getDefault().getTableColumnWidth(getFont())[small ? 0 : 1];
    }

    /**
     * Sets the header icon and width of the column for row-model column index; the view column is
     * index + 1 because the tree column comes first. Icon columns get a fixed width.
     */
    protected void configureIconColumn(int index, Icon headerIcon, boolean isIconColumn) {
        configureIconColumn(index, headerIcon, isIconColumn, false);
    }

    /**
     * As above; a hidden header text leaves only the icon in the header.
     */
    protected void configureIconColumn(int index, Icon headerIcon, boolean isIconColumn, boolean hideHeaderText) {
        // The cast holds because createColumn builds ETableColumns for every model index except 0,
        // the tree column. Example: index 0 addresses view column 1.
        ETableColumn column = (ETableColumn) getColumnModel().getColumn(index + 1);
        column.setHideHeaderText(hideHeaderText);
        if (headerIcon != null) {
            // Without an icon, the column keeps its current header renderer.
            column.setHeaderRenderer(new IconHeaderRenderer(headerIcon));
        }
        int width = getIconColumnWidth(isSmall());
        // Icon columns are locked to this width. Other columns only start at it and stay
        // resizable.
        if (isIconColumn) {
            column.setMinWidth(width);
            column.setMaxWidth(width);
        }
        column.setPreferredWidth(width);
    }

    /**
     * The tree column stays the outline's own; the others can hide their header text.
     */
    @Override
    protected TableColumn createColumn(int modelIndex) {
        return modelIndex == 0 ? super.createColumn(modelIndex) : new ETableColumn(modelIndex, this);
    }

    /**
     * True when the mouse is over the node's row in the given model column.
     */
    public boolean isHovered(PartNode<PartID, Part> node, int modelColumn) {
        // Compares the part ID rather than the row, so the hover stays with the part when rows are
        // sorted or filtered.
        return node != null && _hoveredPartID != null && _hoveredPartID.equals(node.getPartID())
                && _hoveredColumn == modelColumn;
    }

    /**
     * Called when the hovered part changes; id is null when no part is hovered.
     */
    protected void onPartHovered(GraphID graphID, PartID id) {
    }

    /**
     * Copies the selected rows to the clipboard.
     */
    protected abstract void doCopy();

    private void setHovered(PartID id, int modelColumn) {
        // With a null ID, the part counts as changed only if one was hovered. Otherwise ID
        // equality decides.
        boolean partChanged = id == null ? _hoveredPartID != null : !id.equals(_hoveredPartID);
        if (partChanged || modelColumn != _hoveredColumn) {
            _hoveredPartID = id;
            _hoveredColumn = modelColumn;
            // Moving between columns of the same part repaints but does not call onPartHovered.
            if (partChanged && _treelistModel != null) {
                onPartHovered(_treelistModel.getGraphID(), id);
            }
            // The whole table is repainted so both the old and the new hovered cells redraw.
            repaint();
        }
    }

    private class HoverListener extends MouseAdapter {
        @Override
        public void mouseMoved(MouseEvent e) {
            int row = rowAtPoint(e.getPoint());
            int column = columnAtPoint(e.getPoint());
            if (row < 0 || column < 0 || _treeModel == null) {
                setHovered(null, -1);
            } else {
                // View indexes are converted to model ones, so sorting and column moves do not
                // change what counts as hovered. isHovered expects a model column.
                PartID id = _treeModel.getPartID(convertRowIndexToModel(row));
                setHovered(id, convertColumnIndexToModel(column));
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Leaving the table clears the hover so no cell stays marked.
            setHovered(null, -1);
        }
    }

    private class PartRenderData implements RenderDataProvider {
        @Override
        public String getDisplayName(Object o) {
            if (o instanceof PartNode && _treelistModel != null) {
                // When the part cannot be read, the node's toString, its ID, is shown instead.
                Part part = _treelistModel.getModelPart(((PartNode<PartID, Part>) o).getPartID(), null);
                if (part != null) {
                    return part.getDisplayString();
                }
            }
            return String.valueOf(o);
        }

        @Override
        public boolean isHtmlDisplayName(Object o) {
            // Display names are treated as plain text, so any markup in them shows literally.
            return false;
        }

        @Override
        public Color getBackground(Object o) {
            return null;
        }

        @Override
        public Color getForeground(Object o) {
            return null;
        }

        @Override
        public String getTooltipText(Object o) {
            // The tooltip is the full display name, which may be cut off in a narrow cell.
            return getDisplayName(o);
        }

        @Override
        public Icon getIcon(Object o) {
            return null;
        }
    }

    private class IconHeaderRenderer implements TableCellRenderer {
        private final Icon _icon;

        IconHeaderRenderer(Icon icon) {
            _icon = icon;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The default header renderer gets an empty value, so the header shows only the icon
            // and the column name moves to the tooltip.
            TableCellRenderer renderer = getTableHeader().getDefaultRenderer();
            Component c = renderer.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
            // Only a JLabel can take the icon and tooltip. Any other component shows an empty
            // header.
            if (c instanceof JLabel) {
                JLabel label = (JLabel) c;
                label.setIcon(_icon);
                label.setToolTipText(value != null ? value.toString() : null);
            }
            return c;
        }
    }
}
