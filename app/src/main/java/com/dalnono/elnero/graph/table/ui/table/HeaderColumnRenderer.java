/*
 * Renders table cells in one of four ways, chosen from the cell's position and the type of its
 * value. A cell whose row equals its column minus one is drawn as a blank header cell. A Boolean
 * cell is replaced by the model's link checkbox. A SampleHeader gets the header's colours, its
 * font, the icon and the text. Any other value gets the default label rendering. The entity number
 * taken from a SampleHeader is kept in a field until paint runs, so paint can draw it over the
 * cell.
 */
package com.dalnono.elnero.graph.table.ui.table;

import com.dalnono.elnero.graph.table.ui.wizard.IndexPainter;
import com.dalnono.elnero.graph.table.ui.wizard.SampleHeader;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public final class HeaderColumnRenderer extends DefaultTableCellRenderer{
    /**
     * The table's header, whose colours and font are copied onto SampleHeader cells.
     */
    private final JTableHeader header;
    private final TableCellRenderer headerRenderer;

   private final ConnectivityTableModel model;
    /**
     * Holds the entity number from the last getTableCellRendererComponent call until paint reads
     * it; -1 means draw no number.
     */
    private int _entityNum;
    
    public HeaderColumnRenderer(JTable table, ConnectivityTableModel model){
        this.header = table.getTableHeader();
        this.headerRenderer = header.getDefaultRenderer();
        this.model = model;
        this._entityNum = -1;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // For example, row 2 and column 3 fall in this band and show an empty header cell, because
        // the value is passed on as null.
        if(row == column-1){
            return headerRenderer.getTableCellRendererComponent(table, null, false, false, row, column);
        } else if(value instanceof Boolean){
            // The model's own component is returned instead of this renderer, so the entity-number
            // field is not used here.
            return model.getLinkBox(row, column);
        } else if(value instanceof SampleHeader) {
            SampleHeader header = (SampleHeader) value;
            this.setForeground(this.header.getForeground());
            this.setBackground(this.header.getBackground());
            this.setFont(this.header.getFont());

            this.setIcon(header.icon);
            this.setText(header.text);
            this._entityNum = header.entityNum;
        } else {
            // The renderer instance is reused for every cell, so plain cells must clear the number
            // left by an earlier header cell.
            this._entityNum = -1;
            this.setForeground(null);
            this.setBackground(null);
            this.setIcon(null);
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        return this;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Only positive numbers are drawn, which excludes the -1 marker.
        if (_entityNum > 0) {
            IndexPainter.paint(g, _entityNum, getFont(), 5, 30);
        }
    }
    
}
