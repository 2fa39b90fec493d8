/*
 * Backs a square grid where row r and column r + 1 both stand for the r-th graph entity, column 0
 * holds each row's header, and a checked cell means a link from the row entity to the column
 * entity. Each row is a ConnectivityDataItem, and cell coordinates are mapped onto its boxes by
 * skipping the diagonal. Checking or clearing a cell records the change in the added and removed
 * lists, measured against the graph's current links, without changing the graph; callers read
 * those lists to apply the edits.
 */
package com.dalnono.elnero.graph.table.ui.table;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraphLink;
import com.dalnono.elnero.graph.table.ui.wizard.SampleHeader;
import com.dalnono.elnero.imgfactory.parts.EntityImageFactory;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.IconSize;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * TableModel showing a check box grid with each intersection representing a possible
 * link between two entities.
  */
public final class ConnectivityTableModel extends AbstractTableModel {
    public static final int PREFERRED_ROW_WIDTH = 160;
    private final JTable table;
    private final TabularGraph tg;
    private final ArrayList<ConnectivityDataItem> data; // DataItem in each row
    private final java.util.List<DefaultTabularGraphLink> removedLinks;
    private final java.util.List<DefaultTabularGraphLink> addedLinks;

    
    private final int iconSize = IconSize.MEDIUM.getSize();
    private final int rowHeight;
    
    /**
     * Row height must be known before the columns are built, since it sets their widths, and data
     * must be loaded before createColumns and updateTableHeaders, which size and label columns
     * from the rows.
     */
    public ConnectivityTableModel(JTable table, TabularGraph tg) {
        this.table = table;
        this.tg = tg;
        
        data = new ArrayList<>();
        removedLinks = new ArrayList<>();
        addedLinks = new ArrayList<>();
        rowHeight = createtRowHeight();
        table.setRowHeight(rowHeight);
        loadData();
        
        createColumns();
        
        updateTableHeaders();
    }

    public int getRowCount() {
        return data.size();
    }

    /**
     * Each row holds a header plus one box per other entity, so with n entities getCount is n and
     * the grid has n + 1 columns, for example 5 for 4 entities; no rows means no columns.
     */
    public int getColumnCount() {
        if (data.isEmpty())
            return 0;
        else
            return data.get(0).getCount() + 1;
    }

    /**
     * Column c shows entity c - 1, and a row's boxes skip its own entity, so columns after the
     * diagonal shift back by one. With 4 entities, row 1 column 3 becomes index 2, links[1], the
     * box for entity 2; row 2 column 1 stays 1, the box for entity 0.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex == columnIndex - 1)
            return null; // Just use the default value;
        
        if (columnIndex > rowIndex)
            columnIndex--;
        
        return data.get(rowIndex).getTableData(columnIndex);
    }

    public List<DefaultTabularGraphLink> getRemovedLinks() {
        return removedLinks;
    }

    public List<DefaultTabularGraphLink> getAddedLinks() {
        return addedLinks;
    }
    
    public LinkCheckBox getLinkBox(int rowIndex, int columnIndex) {
        if (rowIndex == columnIndex - 1)
            return null; // Just use the default value;
        
        if (columnIndex > rowIndex)
            columnIndex--;
        
        return data.get(rowIndex).getLinkBox(columnIndex);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {        
        super.setValueAt(aValue, rowIndex, columnIndex);
        
        if (rowIndex == -1 || columnIndex == -1)
            return;
        
        // Same mapping as getValueAt; column 0 and the diagonal never arrive here from editing,
        // since isCellEditable rejects them.
        if (columnIndex > rowIndex)
            columnIndex--;
        
        boolean value = ((Boolean)aValue).booleanValue();
        LinkCheckBox linkBox = data.get(rowIndex).getLinkBox(columnIndex);
        linkBox.setSelected(value);
        DefaultTabularGraphLink link = linkBox.getLink();
        // The two lists hold only net changes against the graph: checking a box first cancels a
        // pending removal, otherwise records an addition only if the graph lacks the link;
        // clearing mirrors this, so toggling a box twice leaves both lists as they were.
        if (value) {
            if (removedLinks.contains(link)) {
                removedLinks.remove(link);
            } else {
                if (!graphContainsLink(link))
                    addedLinks.add(link);
            }
        } else {
            if (addedLinks.contains(link)) {
                addedLinks.remove(link);
            } else {
                if (graphContainsLink(link))
                    removedLinks.add(link);
            }
        }
    }
    
    private boolean graphContainsLink(DefaultTabularGraphLink link) {
        return tg.findLink(link.getSource(), link.getTarget()) != null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex != 0 && columnIndex - 1 != rowIndex;
    }

    private void loadData() {
        data.clear();
        addedLinks.clear();
        removedLinks.clear();
        List entities = tg.getEntities();
        for (TabularGraphEntity entity : (List<TabularGraphEntity>)entities) {
            // The header shows the name and property of the entity's first column; pd may be null,
            // which leaves the second line empty.
            int column = entity.getColumns()[0];
            PropertyDescriptor pd = entity.getProperty(column);
            String columnName = tg.getColumnNames()[column];
            
            int num = entities.indexOf(entity) + 1;
            Icon icon = EntityImageFactory.getDefault().getTypeIcon(entity.getEntitySpecName(), iconSize, iconSize);
            String headerText = createHTMLHeader(columnName, pd != null ? pd.getDisplayName() : "");
            SampleHeader sampleHeader = new SampleHeader(icon, headerText, num);
            
            ConnectivityDataItem cdi = new ConnectivityDataItem(tg, entity, entities, sampleHeader);
            data.add(cdi);
        }
        
        // The lists were cleared above, so marking existing links through setValueAt records
        // nothing as added.
        updateLinks();
        fireTableDataChanged();
    }

    private void updateLinks() {
        for (TabularGraphLink link : tg.getLinks()) {
            TabularGraphEntity source = link.getSource();
            TabularGraphEntity target = link.getTarget();
            
            int rowIndex = -1;
            int colIndex = -1;
            // Scans the rows once for both endpoints and stops when both are found; a target found
            // in row i sits in column i + 1, matching the layout in getValueAt. Links with an
            // endpoint outside the rows are skipped.
            for (int i = 0; i < data.size(); i++) {
                TabularGraphEntity dciSource = data.get(i).getSource();
                if (source.equals(dciSource)) {
                    rowIndex = i;
                    if (colIndex >= 0)
                        break;
                }
                if (target.equals(dciSource)) {
                    colIndex = i + 1;
                    if (rowIndex >= 0)
                        break;
                }
            }
            if (rowIndex != -1 && colIndex != -1) {
                setValueAt(true, rowIndex, colIndex);
            }
        }
    }

    private void createColumns() {
        // Iterating downward keeps the remaining column indices valid while removing.
        for (int column = table.getColumnCount() - 1; column >= 0; column--)
            table.removeColumn(table.getColumnModel().getColumn(column));
        
        for (int i = 0; i < getColumnCount(); i++) {
            TableColumn column = new TableColumn(i);
            
            if (i == 0) {
                column.setPreferredWidth(PREFERRED_ROW_WIDTH);
            } else {
                // Entity columns are as wide as a row is tall, giving square check cells.
                column.setPreferredWidth(rowHeight);
            }
    
            table.getColumnModel().addColumn(column);
        }
    }

    private void updateTableHeaders() {
        if (getColumnCount() > 0) {
            TableColumn tableColumn = table.getColumnModel().getColumn(0);
            tableColumn.setHeaderValue("");
            
            for (int column = 1; column < table.getColumnCount(); column++) {
                tableColumn = table.getColumnModel().getColumn(column);
                // Column c is labelled with row c - 1's header, so rows and columns name the same
                // entities in the same order.
                tableColumn.setHeaderValue(data.get(column - 1).getTableData(0));
            }
            
            table.getTableHeader().revalidate();
            table.getTableHeader().repaint();
        }
    }

    private String createHTMLHeader(String columnName, String propertyName) {
        final StringBuilder html = new StringBuilder();
        html.append("<HTML><NOBR>");
        html.append(columnName);
        html.append("<BR>");
        html.append(propertyName);
        html.append("</NOBR></HTML>");
        return html.toString();
    }

    public int getRowHeight() {
        return rowHeight;
    }
    
    private int createtRowHeight() {            
        int fontHeight = table.getFontMetrics(table.getFont()).getHeight();
        // Leaves room for two text lines plus padding, or the icon plus padding, whichever is
        // taller; a 15-pixel font gives 42 unless the icon needs more.
        return Math.max(fontHeight * 2 + 12, iconSize + 8);
    }
}
