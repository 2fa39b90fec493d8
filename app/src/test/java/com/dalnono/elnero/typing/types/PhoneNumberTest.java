package com.dalnono.elnero.typing.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Phone numbers as typed into entity properties. */
public class PhoneNumberTest {

    @Test
    public void internationalNumbersAreReadForTheirRegion() {
        PhoneNumber number = PhoneNumber.parse("+27 21 555 1234");
        assertTrue(number.getInternal().isPresent());
        // The region comes from the +27 country code.
        assertEquals("ZA", number.getRegion());
        assertEquals("+27 21 555 1234", number.toString());
        // The national form swaps the country code for the leading 0.
        assertEquals("021 555 1234", number.toStringNational());
        // Spacing does not matter: both texts give the same parsed number.
        assertEquals(number.getInternal(), PhoneNumber.parse("+27215551234").getInternal());
        // The extension is kept apart from the number.
        assertEquals("123", PhoneNumber.parse("+1 650 253 0000 ext. 123").getExtension());
    }

    @Test
    public void textThatIsNoNumberIsKeptAsTyped() {
        // Text that cannot be read as a number is still accepted, not rejected.
        PhoneNumber text = PhoneNumber.parse("call me maybe");
        assertFalse(text.getInternal().isPresent());
        // With no parsed number, region and number type are empty strings, never null.
        assertEquals("", text.getRegion());
        assertEquals("", text.getNumberType());
        assertEquals("call me maybe", text.toString());
        // Both text forms give the text exactly as typed.
        assertEquals("call me maybe", text.toStringNational());
    }
}
