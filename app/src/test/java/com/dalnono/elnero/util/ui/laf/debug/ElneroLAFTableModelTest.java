package com.dalnono.elnero.util.ui.laf.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The look-and-feel debug table: its column types hold also when the filter leaves no rows.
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
}
