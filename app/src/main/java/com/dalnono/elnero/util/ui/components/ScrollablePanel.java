package com.dalnono.elnero.util.ui.components;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A panel for a scroll pane that can be told to fit the viewport width or height (no scroll bar
 * in that direction), stretch to it when smaller, or keep its preferred size.
 */
public class ScrollablePanel extends JPanel implements Scrollable {

    public enum ScrollableSizeHint {
        NONE, FIT, STRETCH
    }

    private ScrollableSizeHint _width = ScrollableSizeHint.NONE;
    private ScrollableSizeHint _height = ScrollableSizeHint.NONE;

    public ScrollablePanel() {
    }

    public ScrollablePanel(LayoutManager layout) {
        super(layout);
    }

    public void setScrollableWidth(ScrollableSizeHint hint) {
        _width = hint;
        revalidate();
    }

    public void setScrollableHeight(ScrollableSizeHint hint) {
        _height = hint;
        revalidate();
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // The preferred size doubles as the viewport size, so a scroll pane first asks for room
        // for the whole panel.
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A fixed 16 pixels per wheel or arrow step, in both directions.
        return 16;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // One block is a full page: the whole visible extent in the scrolled direction.
        return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return tracks(_width, getPreferredSize().width, true);
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return tracks(_height, getPreferredSize().height, false);
    }

    /**
     * FIT always tracks the viewport. STRETCH tracks only while the preferred size is smaller, so
     * the panel fills the viewport but scrolls once it outgrows it; e.g. preferred 300 in a 500
     * viewport tracks, 600 does not. NONE never tracks, and STRETCH outside a viewport behaves as
     * NONE.
     */
    private boolean tracks(ScrollableSizeHint hint, int preferred, boolean width) {
        if (hint == ScrollableSizeHint.FIT) {
            return true;
        }
        if (hint == ScrollableSizeHint.STRETCH) {
            JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, this);
            if (viewport != null) {
                return preferred < (width ? viewport.getWidth() : viewport.getHeight());
            }
        }
        return false;
    }
}
