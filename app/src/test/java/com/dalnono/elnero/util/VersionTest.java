package com.dalnono.elnero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Version strings as the program reads them from its settings and from older installations. */
public class VersionTest {

    @Test
    public void parsesAndOrdersVersions() {
        Version v = Version.parse("4.10.2.1234");
        // With these flags all four parts print, the build number included.
        assertEquals("4.10.2.1234", v.toString(false, true, false));
        // a part that is not a number reads as 0
        assertEquals("4.0.0", Version.parse("4.x").toString(false, false, false));
        // ordering is numeric, part by part; the build number is not compared
        assertTrue(Version.parse("4.10.0").compareTo(Version.parse("4.9.7")) > 0);
        // Only the fourth part differs, 5 against 9, and these compare as equal.
        assertEquals(0, Version.parse("4.1.1.5").compareTo(Version.parse("4.1.1.9")));
    }
}
