package com.dalnono.elnero.serializers.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** Dots in part map keys are escaped for the stores the maps go to, and come back unchanged. */
public class PartMapTranslatorTest {

    @Test
    public void keysSurviveEscaping() {
        // "%" itself must be escaped, or the literal text "%2E" would come back as a dot; "..",
        // and "" are edge cases.
        for (String key : new String[]{"elnero.person.name", "100%", "%2E", "a.%2E.b", "%25.", "..", ""}) {
            String escaped = PartMapTranslator.escapeDots(key);
            assertFalse(escaped.contains("."));
            assertEquals(key, PartMapTranslator.unescapeDots(escaped));
        }
        // "." becomes "%2E" and "%" becomes "%25".
        assertEquals("a%2Eb%25c", PartMapTranslator.escapeDots("a.b%c"));
    }

    @Test
    public void nestedMapKeysAreEscapedToo() {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("elnero.link.label", "knows");
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("properties.x", inner);
        map.put("weight", 3);

        // Keys of nested maps are escaped too, while values, such as "knows" and 3, are left as
        // they are.
        Map<String, Object> escaped = PartMapTranslator.escapeDots(map);
        assertEquals("{properties%2Ex={elnero%2Elink%2Elabel=knows}, weight=3}", escaped.toString());
        // unescapeDots restores the nested keys as well, so the result equals the original map.
        assertEquals(map, PartMapTranslator.unescapeDots(escaped));
    }
}
