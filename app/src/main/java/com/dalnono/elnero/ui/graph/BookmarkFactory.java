/*
 * Builds one shared table of bookmark colours from look-and-feel settings and hands out colours,
 * note colours and icons for bookmark categories. Categories are the integers 0 to count-1, and
 * null stands for no bookmark. Both maps hold the null key plus one entry per category, which is
 * how the category count is derived. getPrevious and getNext step through the cycle null, 0, 1,
 * ..., count-1, null.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.util.ui.GraphicsUtils;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import org.jdesktop.swingx.color.ColorUtil;

public class BookmarkFactory {
    private static BookmarkFactory _instance;
    private Map<Integer, Color> _colors;
    private Map<Integer, Color> _noteColors;
    
    /**
     * Created on the first call, so the look-and-feel values are read only then.
     */
    public static BookmarkFactory getDefault() {
        if (_instance == null)
            _instance = new BookmarkFactory();

        return _instance;
    }

    private BookmarkFactory() {
        ElneroLAF.Safe laf = new ElneroLAF.Safe();
        // The no-bookmark colour takes its alpha from a separate setting.
        Color defColor = ColorUtil.setAlpha(laf.getColor("bookmark-none-color"), laf.getInt("bookmark-none-alpha"));
        
        Integer bookmarkCount = laf.getInt("bookmark-count");
        // The capacity counts the extra null entry that HashMap allows as a key.
        _colors = new HashMap<Integer, Color>(bookmarkCount+1);
        _colors.put(null, defColor);
        for(int i = 0; i < bookmarkCount; i++) {
            // Setting keys are 1-based while categories are 0-based: category 0 reads
            // "bookmark1-color".
            Color c = laf.getColor("bookmark" + (i + 1) + "-color");
            _colors.put(i, c);
        }
        
        _noteColors = new HashMap<Integer, Color>(bookmarkCount+1);
        _noteColors.put(null, laf.getColor("bookmark-none-note-color"));
        for(int i = 0; i < bookmarkCount; i++) {
            Color c = laf.getColor("bookmark" + (i + 1) + "-note-color");
            _noteColors.put(i, c);
        }
    }
    
    /**
     * Going back from null wraps to the last category; going back from 0 gives null. With 3
     * categories: null gives 2, and 0 gives null.
     */
    public Integer getPrevious(Integer current) {
        Integer previous = getBookmarkCount() - 1;
        if(current != null)
            previous = current-1;
        
        if(previous < 0)
            previous = null;
        
        return previous;
    }
    
    /**
     * With 3 categories, null gives 0, and 2 gives 3, which reaches the count and becomes null.
     */
    public Integer getNext(Integer current) {
        Integer next = 0;
        if(current != null)
            next = current+1;
        
        if(next >= getBookmarkCount())
            next = null;
        
        return next;
    }

    public Color getColor(Integer category) {
        return _colors.get(category);
    }

    public Color getNoteColor(Integer category) {
        return _noteColors.get(category);
    }

    public int getBookmarkCount() {
        // Subtracts the null entry, so the count only covers the numbered categories.
        return _colors.size()-1;
    }

    /**
     * A category with no map entry gives a null colour to the icon.
     */
    public Icon getIcon(Integer category, int size) {
        return new BookmarkIcon(getColor(category), size);
    }

    private static class BookmarkIcon implements Icon {
        private final Color _color;
        private final int _size;

        public BookmarkIcon(Color color, int size) {
            _color = color;
            _size = size;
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
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Any other Graphics type gets no drawing at all.
            if (g instanceof Graphics2D) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                AffineTransform trans = g2.getTransform();

                // The coordinates are divided by the 0.1 scale so they land in the same device
                // place. For example, x=5 and size 16 become 50 and 160, which paint at 5 with
                // size 16.
                double s = 0.1f;
                g2.scale(s, s);
                x = (int) ((double) x / s);
                y = (int) ((double) y / s);
                int size = (int) ((double) getIconHeight() / s);
                g2.translate(x, y);

                GraphicsUtils.drawShadedFatPentagram(g2, 0, 0, size, size, _color, false, false);

                // Puts back the caller's transform so later painting is not left scaled and
                // translated.
                g2.setTransform(trans);
            }
        }
    }
}
