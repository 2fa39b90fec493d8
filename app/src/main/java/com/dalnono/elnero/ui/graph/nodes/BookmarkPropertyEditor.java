/*
 * Shows an integer bookmark value as its bookmark icon, both in the property sheet cell and in the
 * combo box editor's drop-down list. Icons come from the default BookmarkFactory, at the cell
 * height when painting the cell and at the tiny icon size in the list.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.bookmarks.ui.BookmarkFactory;
import com.dalnono.elnero.typing.editing.propertygrid.editors.ComboBoxPropertyEditor;
import com.dalnono.elnero.typing.editors.OptionItemCollection;
import com.dalnono.elnero.util.IconSize;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;

import org.openide.explorer.propertysheet.InplaceEditor;
import org.openide.util.Utilities;

public class BookmarkPropertyEditor extends ComboBoxPropertyEditor {

    public BookmarkPropertyEditor(OptionItemCollection items) {
        super(items);
    }

    @Override
    public boolean isPaintable() {
        // Returning true makes the property sheet call paintValue instead of showing the value as
        // plain text.
        return true;
    }

    @Override
    public void paintValue(Graphics g, Rectangle box) {
        super.paintValue(g, box);
        // The icon is drawn at the top edge of the graphics area rather than at box.y.
        int yMargin = 0;
        boolean workaround = true;
        // On Mac the background behind the icon is painted explicitly
        if (Utilities.isMac()) {
            JTable jt = new JTable();
            Color color = g.getColor();
            // If the current paint colour equals a table's selection foreground, the row is
            // treated as selected and filled with the selection background; otherwise the normal
            // table background is used.
            g.setColor(color.equals(jt.getSelectionForeground())
                    ? jt.getSelectionBackground() : jt.getBackground());
            // Fills from the origin to the box's far corner, covering what super.paintValue drew
            // in that area before the icon goes on top.
            g.fillRect(0, 0, box.x + box.width, box.y + box.height);
        }

        // The value must be an Integer or null; null is passed to the factory as it is.
        getBookmarkIcon((Integer) getValue(), box.height).paintIcon(null, g, box.x, yMargin);
    }

    private Icon getBookmarkIcon(Integer bookmark, int size) {
        return BookmarkFactory.getDefault().getIcon(bookmark, size);
    }

    @Override
    public InplaceEditor createEditor() {
        InplaceEditor editor = super.createEditor();
        JComponent c = editor.getComponent();
        // Only a JComboBox editor gets the icon renderer; any other component is returned
        // unchanged.
        if (c instanceof JComboBox) {
            JComboBox combo = (JComboBox) c;
            combo.setRenderer(new BookmarkListCellRenderer());
        }
        return editor;
    }

    private class BookmarkListCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof OptionItemCollection.OptionItem) {
                OptionItemCollection.OptionItem item = (OptionItemCollection.OptionItem) value;
                Object itemValue = item.getValue();
                // Null and Integer values are shown as an icon only; any other item value keeps
                // the default text rendering.
                if (itemValue == null || itemValue instanceof Integer) {
                    setIcon(getBookmarkIcon((Integer) itemValue, IconSize.TINY.getSize()));
                    setText("");
                }
            }
            return c;
        }
    }
}
