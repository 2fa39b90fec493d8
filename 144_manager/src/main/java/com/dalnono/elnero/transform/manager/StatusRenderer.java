/*
 * Shows a transform's status in a Swing table cell as an icon only. The five status icons are
 * loaded once when the renderer is built. Each call restyles and returns the same label, so all
 * styling is set again for every cell. Selected rows use the table's selection colours. An
 * unselected row whose status needs a disclaimer accepted gets a look-and-feel colour as its
 * foreground.
 */
package com.dalnono.elnero.transform.manager;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import org.openide.util.ImageUtilities;

/**
 * A single label instance is reused to paint every cell it is asked for, so nothing set on it may
 * be left over from the previous cell.
 */
class StatusRenderer extends JLabel implements TableCellRenderer {
    private final ImageIcon _ready;
    private final ImageIcon _disabled;
    private final ImageIcon _input;
    private final ImageIcon _key;
    private final ImageIcon _disclaimer;

    public StatusRenderer() {
        // A JLabel is not opaque by default, and the background set per cell would not be painted
        // without this.
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // The icons are classpath resources read through ImageUtilities, and each one is shared by
        // every cell with that status.
        _ready = new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/transform/manager/resources/StatusReady.png"));
        _input = new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/transform/manager/resources/StatusInput.png"));
        _key = new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/transform/manager/resources/StatusKey.png"));
        _disclaimer = new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/transform/manager/resources/StatusDisclaimer.png"));
        _disabled = new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/transform/manager/resources/StatusDisabled.png"));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setFont(table.getFont());
        // The column must hold TransformStatus values, or this cast throws ClassCastException.
        TransformStatus status = (TransformStatus) value;
        value.toString();

        if (isSelected) {
            setBackground(table.getSelectionBackground());
            setForeground(table.getSelectionForeground());
        } else {
            setBackground(table.getBackground());
            // The red foreground applies only to unselected rows, because a selected row always
            // takes the table's selection colours first.
            if(status == TransformStatus.RequiresDisclaimerAccept){
                setForeground(UIManager.getLookAndFeelDefaults().getColor("7-red"));
            } else {
                setForeground(table.getForeground());
            }
        }

        // No text is ever set, so the cell shows only the icon.
        setIcon(getIcon(status));
        return this;
    }

    private Icon getIcon(TransformStatus status) {
        switch (status) {
            case Ready:
                return _ready;
            case Disabled:
                return _disabled;
            case RequiresDisclaimerAccept:
                return _disclaimer;
            case RequiresInput:
                return _input;
            case RequiresKey:
                return _key;
            // An enum constant with no icon mapped here gives a null icon, and the cell is then
            // drawn empty.
            default:
                return null;
        }
    }
}
