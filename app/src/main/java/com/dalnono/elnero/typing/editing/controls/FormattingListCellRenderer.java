/*
 * Renders list cells with one opaque JLabel reused for every cell. It paints the label in the
 * list's selection or normal colours and sets its text from the cell value, run through
 * FormattedConverter with the Format given at construction.
 */
package com.dalnono.elnero.typing.editing.controls;

import com.dalnono.elnero.typing.FormattedConverter;

import java.awt.Component;
import java.text.Format;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

class FormattingListCellRenderer extends JLabel implements ListCellRenderer
{
    private Format _format;

    public FormattingListCellRenderer(Format format)
    {
        _format = format;
        setOpaque(true);
        
        // Padding of 2 pixels at the top, 5 on the left, 2 at the bottom and 2 on the right keeps
        // the text off the cell edges.
        Border border = BorderFactory.createEmptyBorder(2, 5, 2, 2); 
        setBorder(border);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        if(isSelected)
        {
            this.setBackground(list.getSelectionBackground());
            this.setForeground(list.getSelectionForeground());
        }
        else
        {
            this.setBackground(list.getBackground());
            this.setForeground(list.getForeground());
        }
        if (value == null)
        {
            this.setText("");
        }
        else
        {
            // The value's own runtime class is passed as the conversion type, while null values
            // skip conversion and show as a blank cell.
            this.setText((FormattedConverter.convertTo(value, value.getClass(), _format)));
        }
        return this;
    }
}
