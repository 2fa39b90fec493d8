/*
 * Supplies bookmark colours and icons from look-and-feel defaults through one shared instance. A
 * bookmark is a slot index below "bookmark-count", with -1 meaning none. getPrevious and getNext
 * cycle through the slots and -1. getValid folds any Integer into that range before getColor reads
 * the matching key. The nested icon paints that colour at ten times scale.
 */
package com.dalnono.elnero.bookmarks.ui;

import com.dalnono.elnero.util.ui.GraphicsUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.jdesktop.swingx.color.ColorUtil;

public class BookmarkFactory {
    private static BookmarkFactory _instance;
    
    /**
     * Creates the instance on first use; synchronized so concurrent first calls still build only
     * one.
     */
    public static synchronized BookmarkFactory getDefault() {
        if(_instance == null) {
            _instance = new BookmarkFactory();
        }
        return _instance;
    }

    private BookmarkFactory() {
    }
    
    /**
     * Steps backward through -1 and the slots, wrapping: with a count of 3, 0 gives -1 and -1
     * gives 2.
     */
    public int getPrevious(int bookmark) {
        if (--bookmark < -1) {
            bookmark = getBookmarkCount() - 1;
        }
        return bookmark;
    }
    
    /**
     * With a count of 3, 2 gives -1 and -1 gives 0.
     */
    public int getNext(int bookmark) {
        if (++bookmark >= getBookmarkCount()) {
            bookmark = -1;
        }
        return bookmark;
    }
    
    public Color getColor(Integer bookmark){
        int index = getValid(bookmark);
        UIDefaults laf = UIManager.getLookAndFeelDefaults();
        if(index == -1){
            Color noneColor = laf.getColor("bookmark-none-color");
            // The alpha is stored as a string and parsed with Integer.decode, so decimal or hex
            // forms both work.
            noneColor = ColorUtil.setAlpha(noneColor, Integer.decode((String)laf.get("bookmark-none-alpha")));
            return noneColor;
        }else{
            // Keys are one-based, so slot 0 reads "bookmark1-color".
            return laf.getColor("bookmark" + (index + 1) + "-color");
        }
    }
    
    public int getBookmarkCount() {
        return UIManager.getLookAndFeelDefaults().getInt("bookmark-count");
    }
    
    public Icon getBlackIcon(int size){
        return new BookmarkIcon(UIManager.getLookAndFeelDefaults().getColor("bookmark-none-color"), size, false);
    }
    public Icon getIcon(Integer bookmark, int size){
        return new BookmarkIcon(getColor(bookmark), size, false);
    }
    
    public Icon getIcon(Integer bookmark, int size, boolean hovered){
        return new BookmarkIcon(getColor(bookmark), size, hovered);
    }

    public Integer getValid(Integer bookmark) {
        if (bookmark == null) {
            return -1;
        }
        if (bookmark < 0) {
            return -1;
        }
        // Larger values wrap by modulo: with a count of 3, 4 maps to slot 1.
        return bookmark % getBookmarkCount();
    }

    private static class BookmarkIcon implements Icon{
        private final Color _color;
        private final int _size;
        private final boolean _hovered;

        public BookmarkIcon(Color color, int size, boolean hovered) {
            _color = color;
            _size = size;
            _hovered = hovered;
        }
        
        @Override
        public int getIconWidth() {
            return _size;
        }

        @Override
        public int getIconHeight() {
            return _size;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int xPos, int yPos) {
            // A plain Graphics gets nothing painted.
            if(g instanceof Graphics2D){
                // Works on a copy so the hint, scale and translation stay off the caller's
                // Graphics.
                Graphics2D g2D = (Graphics2D) g.create();
                g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // draw in a scaled-up coordinate space and shrink it down to the icon size
                double scale = 0.1f;
                g2D.scale(scale, scale);
                // Dividing by the scale cancels the 0.1 factor, so a 16-pixel icon is drawn 160
                // units wide.
                int x = (int) (xPos/scale);
                int y = (int) (yPos/scale);
                int h = (int) (getIconHeight()/scale);
                g2D.translate(x, y);
                GraphicsUtils.drawBookMark(g2D, 0, 0, h, h, _color, _hovered);
                g2D.dispose();
            }
        }
    }
    
}
