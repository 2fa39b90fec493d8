package com.dalnono.elnero.typing.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** IP addresses as typed into entity properties. */
public class IPAddressTest {

    @Test
    public void addressesAreKeptInCompressedAndSortableForms() {
        IPAddress v6 = IPAddress.parse("2001:0db8:0000:0000:0000:0000:0000:0001");
        // Leading zeros drop and the run of zero groups becomes "::".
        assertEquals("2001:db8::1", v6.toString());
        assertEquals("2001:0db8:0000:0000:0000:0000:0000:0001", v6.toStringIPv6Uncompressed());
        // Surrounding spaces and upper-case hex are accepted; equality is by address, not by the
        // typed text.
        assertEquals(v6, IPAddress.parse(" 2001:DB8::1 "));
        IPAddress v4 = IPAddress.parse("10.0.0.1");
        assertEquals("10.0.0.1", v4.toStringCompressed());
        assertEquals("0000:0000:0000:0000:0000:ffff:0a00:0001", v4.toStringIPv6Uncompressed());
    }

    @Test
    public void textThatIsNoAddressIsRejected() {
        // Empty and blank text, an octet over 255, words and nine groups all throw
        // IllegalArgumentException.
        for (String bad : new String[]{"", "  ", "300.1.1.1", "not an address", "1:2:3:4:5:6:7:8:9"}) {
            try {
                IPAddress.parse(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
