/*
 * A scroll pane whose preferred size is the normal one capped at the given width and height, so a
 * large list scrolls instead of growing the popup past those limits; for example, a 900x200 view
 * with 640x346 caps prefers 640x200.
 */
package com.dalnono.elnero.util.ui.ctxmenu;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class PagedTreeListScrollPane extends JScrollPane
{
    private final int _maxWidth;
    private final int _maxHeight;

    PagedTreeListScrollPane(Component view, int maxWidth, int maxHeight)
    {
        super(view, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        _maxWidth = maxWidth;
        _maxHeight = maxHeight;
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension preferredSize = super.getPreferredSize();
        preferredSize.width = Math.min(preferredSize.width, _maxWidth);
        preferredSize.height = Math.min(preferredSize.height, _maxHeight);
        return preferredSize;
    }
}
