/*
 * Strategy that TreeListItemPanel queries for each item's fonts, icon visibility and colors, which
 * depend on selection and hover, and that paints the row background and border; a null font or
 * name color makes the panel keep its default.
 */
package com.dalnono.elnero.util.ui.treelist;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

public interface TreeListItemRenderer {
    Font getDisplayNameFont(TreeListItem item);
    Font getDescriptionFont(TreeListItem item);
    boolean displayIcon(TreeListItem item);
    Color getBgColor(TreeListItem item, boolean selected, boolean hovered);
    Color getDisplayNameFgColor(TreeListItem item, boolean selected, boolean hovered);
    Color getDescriptionFgColor(TreeListItem item, boolean selected, boolean hovered);
    void paintBackground(TreeListItem item, Graphics2D g, int width, int height, boolean hovered);
    void paintBorder(TreeListItem item, Graphics2D g, int width, int height, boolean hovered);
}
