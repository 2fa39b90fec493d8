package com.dalnono.elnero.java.config.jre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Java versions as the runtime probe reports them, and which runtimes the program accepts. */
public class JavaVersionTest {

    @Test
    public void oldAndNewVersionStylesParseAndOrder() {
        // In the old 1.x style the major is the second number: 1.8 gives 8.
        assertEquals(8, new JavaVersion("1.8.0_345").getMajor());
        assertEquals(17, new JavaVersion("17.0.21").getMajor());
        // A pre-release suffix such as -ea still gives the major.
        assertEquals(21, new JavaVersion("21-ea").getMajor());
        // Update numbers compare as numbers: 345 is newer than 45.
        assertTrue(new JavaVersion("1.8.0_345").newerThan(new JavaVersion("1.8.0_45")));
        // The major decides first, whatever the update number.
        assertTrue(new JavaVersion("11.0.2").newerThan(new JavaVersion("1.8.0_999")));
        assertTrue(new JavaVersion("17.0.21").newerThan(new JavaVersion("17.0.3")));
        // newerThan is strict: equal versions are not newer.
        assertFalse(new JavaVersion("17.0.3").newerThan(new JavaVersion("17.0.3")));
    }

    @Test
    public void probeOutputDecidesWhetherARuntimeIsUsable() {
        JavaInfo info = JavaInfo.getInfo("java.version=1.7.0_80\nos.arch=amd64\njava.vendor=Oracle\n", true);
        assertEquals("amd64", info.getArch());
        // Java 7 is refused, while any 8 is accepted.
        assertFalse(JavaUtils.isValidVersion(info.getVersion()));
        assertTrue(JavaUtils.isValidVersion(JavaInfo.getInfo("java.version=1.8.0_1\n", true).getVersion()));
        // Output without a java.version line gives no info.
        assertNull(JavaInfo.getInfo("Error: Could not find or load main class TestJDK", true));
        assertNull(JavaInfo.getInfo(null, true));
        assertFalse(JavaUtils.isValidVersion(null));
    }
}
