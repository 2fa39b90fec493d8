/*
 * Renders an Image cell value as a centered icon on a label that takes either the table's
 * selection colors or its normal colors.
 */
package com.dalnono.elnero.util.ui.table;

import java.awt.Component;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class ImageTableCellRenderer extends JLabel implements TableCellRenderer {
    private Border _normalBorder;

    public ImageTableCellRenderer() {
        // The border has a top inset of 4 pixels and 2 on the other sides; it is built once and
        // reused for every cell.
        _normalBorder = BorderFactory.createEmptyBorder(6-2, 2, 2, 2);
        setOpaque(true);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The value must be an Image or null. Null clears the icon left by the previous cell,
        // since this one label is reused for every cell.
        Image image = (Image) value;
        if(image == null) {
            setIcon(null);
        } else {
            setIcon(new ImageIcon(image));
        }

        // The label is made opaque in the constructor, so these background colors are actually
        // painted.
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }

        setBorder(_normalBorder);
        setHorizontalAlignment(SwingConstants.CENTER);
        return this;
    }
}
