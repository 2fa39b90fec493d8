package com.dalnono.elnero.serializers.compact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Short link type and property names of the compact and JSON graph forms. */
public class LinkNameMappingsTest {

    private final LinkNameMappings _mappings = new LinkNameMappings();

    @Test
    public void namesShortenAndComeBack() {
        // Each long property name must come back unchanged from its short name.
        for (String prop : new String[]{"elnero.link.color", "elnero.link.show-label", "elnero.link.transform.run-date"}) {
            assertEquals(prop, _mappings.linkPropNameToLongName(_mappings.linkPropNameToShortName(prop), false));
        }
        assertEquals("transformDate", _mappings.linkPropNameToShortName("elnero.link.transform.run-date"));
        assertEquals("manual", _mappings.linkTypeNameToShortName("elnero.link.manual-link"));
        assertEquals("elnero.link.transform-link", _mappings.linkTypeNameToLongName("transform"));
        // names without a mapping pass through
        assertEquals("my.link.prop", _mappings.linkPropNameToShortName("my.link.prop"));
        assertEquals("my.type", _mappings.linkTypeNameToLongName("my.type"));
        // A null type name gives null rather than an exception.
        assertNull(_mappings.linkTypeNameToShortName(null));
    }

    @Test
    public void labelMeansTheManualTypeOnManualLinksOnly() {
        // Two long names share the short name "label", so the boolean on the way back, true for a
        // manual link, decides which one returns.
        assertEquals("label", _mappings.linkPropNameToShortName("elnero.link.label"));
        assertEquals("label", _mappings.linkPropNameToShortName("elnero.link.manual.type"));
        assertEquals("elnero.link.manual.type", _mappings.linkPropNameToLongName("label", true));
        assertEquals("elnero.link.label", _mappings.linkPropNameToLongName("label", false));
    }
}
