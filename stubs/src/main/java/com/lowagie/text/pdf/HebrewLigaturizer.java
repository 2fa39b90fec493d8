/*
 * Stand-in for com.lowagie.text.pdf.HebrewLigaturizer of a patched itext 2.1.7 (the served itext
 * 2.1.7 has none): turns right-to-left text into the left-to-right order in which it is drawn.
 */
package com.lowagie.text.pdf;

import java.text.Bidi;

public class HebrewLigaturizer {

    public String process(String s) {
        return visualOrder(s);
    }

    /** The text as drawn from left to right, read as a right-to-left paragraph. */
    static String visualOrder(String s) {
        Bidi bidi = new Bidi(s, Bidi.DIRECTION_RIGHT_TO_LEFT);
        int count = bidi.getRunCount();
        byte[] levels = new byte[count];
        Integer[] runs = new Integer[count];
        for (int i = 0; i < count; i++) {
            levels[i] = (byte) bidi.getRunLevel(i);
            runs[i] = i;
        }
        Bidi.reorderVisually(levels, 0, runs, 0, count);
        StringBuilder out = new StringBuilder(s.length());
        for (int run : runs) {
            int start = bidi.getRunStart(run);
            int limit = bidi.getRunLimit(run);
            if ((bidi.getRunLevel(run) & 1) == 0) {
                out.append(s, start, limit);
            } else {
                for (int i = limit - 1; i >= start; i--) {
                    char c = s.charAt(i);
                    int m = "()[]{}<>\u00ab\u00bb".indexOf(c);
                    out.append(m < 0 ? c : ")(][}{><\u00bb\u00ab".charAt(m));
                }
            }
        }
        return out.toString();
    }
}
