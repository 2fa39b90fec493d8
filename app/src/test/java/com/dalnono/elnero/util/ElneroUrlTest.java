package com.dalnono.elnero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Method;
import java.net.URI;

import org.junit.Test;

/** The server addresses the program reads from ElneroUrl.properties. */
public class ElneroUrlTest {

    @Test
    public void everySettingIsPresentAndEveryAddressIsLocal() throws Exception {
        ElneroUrl urls = ElneroUrl.getCurrent();
        for (Method getter : ElneroUrl.class.getDeclaredMethods()) {
            // Only no-argument getters returning String are checked.
            if (!getter.getName().startsWith("get") || getter.getParameterCount() != 0 || getter.getReturnType() != String.class) {
                continue;
            }
            String value = (String) getter.invoke(urls);
            // a key missing from the file reads as ""
            assertFalse(getter.getName() + " is not set", value.isEmpty());
            // Values with a scheme must parse as URIs; a malformed one throws and fails the test.
            // Values without a scheme are only checked for being non-empty.
            if (value.contains("://")) {
                assertEquals(getter.getName() + " = " + value, "localhost", URI.create(value).getHost());
            }
        }
    }
}
