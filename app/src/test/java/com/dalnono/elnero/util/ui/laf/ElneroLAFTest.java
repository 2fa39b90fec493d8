package com.dalnono.elnero.util.ui.laf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The look-and-feel values: a key missing from the bundle falls back and does not break
 * later lookups or changes.
 */
public class ElneroLAFTest {

    @Test
    public void missingKeyFallsBackAndLaterChangesStillWork() {
        ElneroLAF laf = new ElneroLAF.Cached(new ElneroLAF.Safe(new ElneroLAF.Resource()));
        // An unknown key yields DEFAULT_COLOR, neither null nor an exception.
        assertEquals(ElneroLAF.DEFAULT_COLOR, laf.getColor("no-such-key"));
        // A write after the miss; the missing key must still read as null afterwards.
        laf.setRawString("other-key", "#000000");
        assertNull(laf.getString("no-such-key"));
    }
}
