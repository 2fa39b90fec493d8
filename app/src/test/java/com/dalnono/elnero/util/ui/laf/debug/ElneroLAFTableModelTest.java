package com.dalnono.elnero.util.ui.laf.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.PatternSyntaxException;

import org.junit.Test;

/**
 * The look-and-feel debug table: its column types hold also when the filter leaves no rows, and an unfinished
 * pattern keeps the last valid filter.
 */
public class ElneroLAFTableModelTest {

    @Test
    public void columnClassesWhenTheFilterMatchesNoKey() {
        ElneroLAFTableModel model = new ElneroLAFTableModel();
        model.setFilter("no-such-key-anywhere");
        assertEquals(0, model.getRowCount());
        assertEquals(String.class, model.getColumnClass(0));
        assertTrue(Comparable.class.isAssignableFrom(model.getColumnClass(2)));
    }

    @Test
    public void anUnfinishedPatternKeepsTheLastValidFilter() {
        ElneroLAFTableModel model = new ElneroLAFTableModel();
        model.setFilter("no-such-key-anywhere");
        try {
            model.setFilter("[");
        } catch (PatternSyntaxException expected) {
        }
        assertEquals(0, model.getRowCount());
    }
}
