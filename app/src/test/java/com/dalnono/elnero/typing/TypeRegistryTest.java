package com.dalnono.elnero.typing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalnono.elnero.typing.types.DateRange;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.typing.types.PresetsRelative;
import com.dalnono.elnero.typing.types.TimeSpan;

import java.awt.Color;
import java.util.Date;

import org.junit.Test;

/** Property values to text and back, through the types the registry knows by name. */
public class TypeRegistryTest {

    /**
     * convert(Object) writes a value as text and convert(String) parses text, so this writes the
     * value and reads it back.
     */
    private static Object roundTrip(String type, Object value) {
        TypeDescriptor td = TypeRegistry.getDefault().getType(type);
        return td.convert(td.convert(value));
    }

    @Test
    public void valuesOfTheBuiltInTypesSurviveTheirTextForm() {
        TypeRegistry registry = TypeRegistry.getDefault();
        assertEquals(42, registry.getType("int").convert("42"));
        assertArrayEquals(new String[]{"a", "b c"}, (String[]) roundTrip("string[]", new String[]{"a", "b c"}));
        assertEquals(new Color(255, 128, 0), roundTrip("color", new Color(255, 128, 0)));
        // Red, green and blue take two hex digits each: 255, 128 and 0 give "#ff8000".
        assertEquals("#ff8000", registry.getType("color").convert((Object) new Color(255, 128, 0)));
        DateTime time = new DateTime(1_700_000_000_123L);
        assertEquals(time, roundTrip("datetime", time));
        DateRange range = (DateRange) roundTrip("daterange", new DateRange(PresetsRelative.PRESETS_THIS_YEAR));
        assertEquals(PresetsRelative.PRESETS_THIS_YEAR, range.getRelativeItem());
        // The text is in milliseconds: "90000" is 90 seconds.
        assertEquals(90_000L, ((TimeSpan) registry.getType("timespan").convert("90000")).getMilliseconds());
    }

    @Test
    public void datesUseTheDefaultFormatWithFallbacks() {
        TypeDescriptor date = TypeRegistry.getDefault().getType("date");
        Date day = (Date) date.convert("2024-01-05");
        assertEquals("2024-01-05", date.convert((Object) day));
        // epoch milliseconds are read too; text that is no date gives null
        assertEquals(new Date(0L), date.convert("0"));
        assertNull(date.convert("not a date"));
    }

    @Test
    public void emptyBadAndMissingValues() {
        TypeRegistry registry = TypeRegistry.getDefault();
        // Empty text reads as null, but a null value is written as "0", so a missing int that is
        // written and read back becomes 0.
        assertNull(registry.getType("int").convert(""));
        // a missing value is written as the type's default
        assertEquals("0", registry.getType("int").convert((Object) null));
        assertNull(registry.getType("color").convert((Object) null));
        assertEquals("", registry.getType("string").convert(""));
        try {
            // For int, text that is not a number throws instead of giving null, unlike dates.
            registry.getType("int").convert("forty-two");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // a colour that does not decode becomes black
        assertEquals(Color.BLACK, registry.getType("color").convert("no colour"));
        assertTrue(registry.getType("int[]").isArrayType());
    }

    @Test
    public void arraysAreNotTheirElements() {
        // An array type is not assignable to its element type, though equal array types are
        // assignable to each other.
        assertFalse(Converter.isAssignableFrom(String.class, String[].class));
        assertTrue(Converter.isAssignableFrom(byte[].class, byte[].class));
    }
}
