/*
 * Builds the tree table that shows links: create ties one treelist model over three column indices
 * to a tree model, a row model, a sort order provider and an outline model with a hidden root, and
 * then sets up the columns. Copying writes the header names and the selected rows as
 * comma-separated lines to the system clipboard. The type column draws each link's 16-pixel icon
 * in place of text.
 */
package com.dalnono.elnero.treelist.parts.link;

import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.imgfactory.parts.PartImageHelper;
import com.dalnono.elnero.treelist.parts.PartNode;
import com.dalnono.elnero.treelist.parts.PartsTable;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.netbeans.swing.outline.DefaultOutlineModel;
import org.netbeans.swing.outline.OutlineModel;
import org.openide.util.Exceptions;

public class LinkTable extends PartsTable<LinkID, ElneroLink> {
    /**
     * Column indices handed to the treelist model, which the row model and sort order provider
     * then share.
     */
    protected static final int[] COLUMNS = {0, 1, 2};
    
    public static LinkTable create(String name) {
        LinkTreelistModel treelistModel = new LinkTreelistModel(name, COLUMNS);
        LinkTable table = new LinkTable();
        LinkTreeModel treeModel = new LinkTreeModel(table, treelistModel);
        LinkRowModel rowModel = new LinkRowModel(treelistModel);
        OutlineModel model = DefaultOutlineModel.createOutlineModel(
                treeModel,
                rowModel,
                true,
                "Link");

        table.setTreelistModel(treelistModel);
        table.setTreeModel(treeModel);
        table.setRowModel(rowModel);
        table.setSortOrderProvider(new LinkSortOrderProvider(treelistModel));
        
        table.setRootVisible(false);
        // The outline model has to be set before initColumns, which reads columns from the column
        // model that this call fills.
        table.setModel(model);
        table.initColumns();
        
        return table;
    }

    public LinkTable() {
        super(false);
    }

    /**
     * Called once the outline model is set: the type column shows the link's icon.
     */
    public void initColumns() {
        // The offset of one skips the outline's tree column at index 0, so row model column
        // indices sit one place to the right in the table.
        getColumnModel().getColumn(LinkRowModel.COLUMN_TYPE + 1).setCellRenderer(new TypeIconRenderer());
        configureIconColumn(LinkRowModel.COLUMN_TYPE, null, true);
    }

    @Override
    protected void doCopy() {
        StringBuilder sb = new StringBuilder();

        boolean isNewLine = true;
        // The header line follows the current view order of the columns, as do the row values
        // below.
        Enumeration<TableColumn> columnsEnum = getColumnModel().getColumns();
        while (columnsEnum.hasMoreElements()) {
            TableColumn column = columnsEnum.nextElement();
            if (!isNewLine) {
                sb.append(",");
            }
            sb.append(column.getHeaderValue().toString());
            isNewLine = false;
        }
        sb.append("\n");

        int[] rowIndices = getSelectedRows();
        for (int row : rowIndices) {
            columnsEnum = getColumnModel().getColumns();
            isNewLine = true;

            while (columnsEnum.hasMoreElements()) {
                TableColumn column = columnsEnum.nextElement();
                if (!isNewLine) {
                    sb.append(",");
                }
                
                // Each row index from getSelectedRows is a view row, and the identifier is mapped
                // back to its current view column so values line up with the headers.
                sb.append(getValueAt(row, getColumnModel().getColumnIndex(column.getIdentifier())));
                isNewLine = false;
            }
            sb.append("\n");
        }
                
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                new StringSelection(sb.toString()), null);
    }

    private class TypeIconRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The cell value is passed on as null so that no text is drawn and only the icon
            // shows.
            super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
            Icon icon = null;
            try {
                // The cell value must be a PartNode; if the store fails, the icon stays null and
                // the cell is left blank.
                icon = PartImageHelper.getIcon(getTreelistModel().getGraphID(), ((PartNode<LinkID, ElneroLink>) value).getPartID(), 16);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
            setIcon(icon);
            setHorizontalAlignment(CENTER);
            return this;
        }
    }
}
