package com.dalnono.elnero.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Entity, link and graph ids: their base 36 text form as saved graphs hold it. */
public class GuidTest {

    @Test
    public void idsSurviveTheirTextFormWhateverTheSignOrCase() {
        // Zero, a two-digit edge, negative and both extremes must round-trip. Upper-case text
        // parses to the same value.
        for (long value : new long[]{0L, 35L, -1L, Long.MIN_VALUE, Long.MAX_VALUE}) {
            EntityID entity = EntityID.create(value);
            assertEquals(entity, EntityID.parse(entity.toString()));
            assertEquals(value, EntityID.parse(entity.toString().toUpperCase()).getValue());
            LinkID link = LinkID.create(value);
            assertEquals(link, LinkID.parse(link.toString()));
        }
        // Negative values are written without a sign, as the unsigned 64-bit number in base 36.
        assertEquals("3w5e11264sgsf", EntityID.create(-1L).toString());
        GraphID graph = GraphID.create();
        assertEquals(graph, GraphID.parse(graph.toString()));
        // A single upper-case "Z" is the digit 35.
        assertEquals(35L, GraphID.parse("Z").getValue());
        Guid guid = Guid.create();
        assertEquals(guid, Guid.parse(guid.toString()));
    }

    @Test
    public void equalityIsPerKindOfIdAndOrderIsNumeric() {
        // The same number under two kinds of ID is not equal.
        assertNotEquals(EntityID.create(7L), LinkID.create(7L));
        assertFalse(EntityID.create(7L).equals((Object) null));
        assertNotEquals(EntityID.create(), EntityID.create());
        // Ordering is by the signed value, so -1 comes first even though its text form is
        // unsigned.
        assertTrue(EntityID.create(-1L).compareTo(EntityID.create(1L)) < 0);
        // A created ID and its parsed equal have the same hash.
        assertEquals(EntityID.create(5L).hashCode(), EntityID.parse("5").hashCode());
    }

    @Test(expected = NumberFormatException.class)
    public void textThatIsNotBase36IsRejected() {
        // The hyphen is not a base 36 digit, so parsing fails.
        EntityID.parse("not-an-id");
    }
}
