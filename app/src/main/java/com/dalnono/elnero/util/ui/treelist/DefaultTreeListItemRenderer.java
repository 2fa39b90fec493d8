package com.dalnono.elnero.util.ui.treelist;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.UIManager;

/**
 * Takes the colours of a row from the look and feel, under the item's prefix: e.g. for prefix
 * "transforms-item-hub" the keys "transforms-item-hub-bg", "-selected-bg", "-hover-bg",
 * "-name-fg", "-name-hover-fg", "-description-fg" and "-border". Missing keys mean no painting
 * (or the panel's default colour).
 */
public class DefaultTreeListItemRenderer implements TreeListItemRenderer {

    /**
     * Example: prefix "transforms-item-hub" and key "bg" give "transforms-item-hub-bg".
     */
    protected String getLafKey(TreeListItem item, String key) {
        return item.getLafPrefix() + "-" + key;
    }

    private Color color(TreeListItem item, String key) {
        // Null when the key is missing or its value is not a Color.
        return UIManager.getLookAndFeelDefaults().getColor(getLafKey(item, key));
    }

    @Override
    public Font getDisplayNameFont(TreeListItem item) {
        // Null when the look and feel defines no font for the key.
        return UIManager.getLookAndFeelDefaults().getFont(getLafKey(item, "name-font"));
    }

    @Override
    public Font getDescriptionFont(TreeListItem item) {
        return UIManager.getLookAndFeelDefaults().getFont(getLafKey(item, "description-font"));
    }

    @Override
    public boolean displayIcon(TreeListItem item) {
        return item.getIcon() != null;
    }

    @Override
    public Color getBgColor(TreeListItem item, boolean selected, boolean hovered) {
        Color c = null;
        // Selected takes precedence over hovered. Either one falls back to the plain "bg" colour
        // when its own key is missing.
        if (selected) {
            c = color(item, "selected-bg");
        } else if (hovered) {
            c = color(item, "hover-bg");
        }
        return c != null ? c : color(item, "bg");
    }

    @Override
    public Color getDisplayNameFgColor(TreeListItem item, boolean selected, boolean hovered) {
        // Selected rows also use the hover colour, and fall back to "name-fg" when it is missing.
        Color c = hovered || selected ? color(item, "name-hover-fg") : null;
        return c != null ? c : color(item, "name-fg");
    }

    @Override
    public Color getDescriptionFgColor(TreeListItem item, boolean selected, boolean hovered) {
        // Looks up "description-hover-fg" for hovered or selected rows, then falls back to
        // "description-fg".
        Color c = hovered || selected ? color(item, "description-hover-fg") : null;
        return c != null ? c : color(item, "description-fg");
    }

    @Override
    public void paintBackground(TreeListItem item, Graphics2D g, int width, int height, boolean hovered) {
        // Hover is never shown through this method. Subclasses call the six-argument version with
        // showHover true to get it.
        paintBackground(item, g, width, height, hovered, false);
    }

    /**
     * Fills the row with its background colour; with showHover the hover colour is used while
     * the mouse is over the row.
     */
    protected void paintBackground(TreeListItem item, Graphics2D g, int width, int height, boolean hovered, boolean showHover) {
        // Selection is read from the item itself, not from a parameter.
        Color bg = getBgColor(item, item.isSelected(), showHover && hovered);
        if (bg != null) {
            g.setColor(bg);
            g.fillRect(0, 0, width, height);
        }
    }

    /**
     * A line along the bottom of the row.
     */
    @Override
    public void paintBorder(TreeListItem item, Graphics2D g, int width, int height, boolean hovered) {
        Color border = color(item, "border");
        if (border != null) {
            g.setColor(border);
            // Drawn on the last pixel row, at height - 1, so it stays inside the row.
            g.drawLine(0, height - 1, width, height - 1);
        }
    }
}
