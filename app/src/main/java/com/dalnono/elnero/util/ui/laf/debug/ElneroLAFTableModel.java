package com.dalnono.elnero.util.ui.laf.debug;

import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Color;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.table.AbstractTableModel;

class ElneroLAFTableModel extends AbstractTableModel{
    /**
     * Fully transparent black marks a key whose value is not a color; the comparator sorts it
     * first.
     */
    public static final Color NOT_A_COLOR = new Color(0, 0, 0, 0);
    /**
     * The Sample column shows red when the color came from a fallback.
     */
    public static final String[] COLUMNS = {"Key", "Value", "Sample (Color: RED==fallback)"};
    private final ElneroLAF _laf = ElneroLAF.getDefault();
    private String _filter = "";

    @Override
    public int getRowCount() {
        return getFilteredKeys().size();
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public Class getColumnClass(int c) {
        // Key and Value are text; Sample holds a SortableColor, so the row sorter orders it by colour.
        return c == 2 ? SortableColor.class : String.class;
    }

    public String getKey(int rowIndex) {
        // The filtered key set is rebuilt on every call, so row lookups cost a full pass over all
        // keys.
        Set keys = getFilteredKeys();
        return ((String[])keys.toArray(new String[keys.size()]))[rowIndex];
    }

    public Color getColor(String key) {
        Color valueColor = null;
        try {
            String rawStr = _laf.getRawString(key);
            if (ElneroLAF.isColor(rawStr)) {
                valueColor = _laf.getColor(key, true);
            }
        } catch (Exception ignore) {
        } 
        if(valueColor == null){
            valueColor = NOT_A_COLOR;
        }
        return new SortableColor(valueColor);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        String key = getKey(rowIndex);

        switch (columnIndex) {
            case 0:
                return key;
            case 1:
                return _laf.getRawString(key);
            case 2:
                return getColor(key);
        }

        return null;
    }

    /**
     * The filter is a regular expression matched anywhere in the key; the empty default keeps
     * every key. setFilter refuses an invalid pattern.
     */
    public Set<String> getFilteredKeys() {
        Set keys = _laf.getKeys();
        Set filtered = new LinkedHashSet();
        Pattern pattern = Pattern.compile(_filter);
        for (Object keyO : keys) {
            String key = (String) keyO;
            if(pattern.matcher(key).find())
                filtered.add(key);
        }
        
        return filtered;
    }

    public void setFilter(String text) {
        // An invalid pattern throws here, before it replaces the filter.
        Pattern.compile(text);
        _filter = text;
    }

    private class SortableColor extends Color implements Comparable<SortableColor> {
        public SortableColor(Color c) {
            super(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
        }

        @Override
        public int compareTo(SortableColor o) {
            return Float.compare(getComparator(this), getComparator(o));
        }

        /**
         * Computes a sort key for a color: colors are grouped into ranges
         * (greens, blues, reds, greys) and ordered within a range by their
         * hue and brightness.
         *
         * @param c the color to create a comparator for
         * @return the sort key of the color
         */
        private float getComparator(Color c) {
            int redInt = c.getRed();
            int greenInt = c.getGreen();
            int blueInt = c.getBlue();
            int alphaInt = c.getAlpha();
            if (redInt == 0 && greenInt == 0 && blueInt == 0 && alphaInt == 0) // fully transparent (not a color) sorts first
            {
                return -1f;
            }

            int range = 0;
            // Example: pure green (0,255,0) has hue 1/3 and brightness 1, giving 0 + 84.7; pure
            // red gets 510 + 0.
            float[] hsbvals = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);

            float offset = hsbvals[0] * hsbvals[2] * 254;

            if (redInt == greenInt && redInt == blueInt) {
                // greys: ordered by brightness only
                range = 255 * 3;
                offset = hsbvals[2] * 254;
            } else if (redInt > greenInt && redInt > blueInt) {
                // Reds outrank blues, which outrank the remaining greens, in 255-wide bands.
                range = 255 * 2;
            } else if (blueInt >= greenInt)
            {
                range = 255;
            }

            return (range + offset);
        }
    }
}
