package com.dalnono.elnero.collab.session;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The inner text of one element of a collaboration payload, and its attributes. */
public class PayloadHelperTest {

    @Test
    public void bodyEndsAtItsElement() throws Exception {
        String xml = "<info><alias>Ann &amp; Bob</alias><tag>busy</tag></info>";
        // With true the entity in the body is decoded. With false, below, nested markup is
        // returned as written, and the body ends at the element's own closing tag.
        assertEquals("Ann & Bob", PayloadHelper.getBody("alias", xml, null, true));
        assertEquals("<b>x</b>", PayloadHelper.getBody("a", "<r><a><b>x</b></a><c>y</c></r>", null, false));
    }

    @Test
    public void attributeValuesComeBackAsWritten() throws Exception {
        Map<String, String> written = new HashMap<>();
        written.put("tag", "at \"home\" & <away>");
        Map<String, String> read = new HashMap<>();
        // The attribute map is filled while reading. Quotes, "&" and "<" in a value must come back
        // unchanged.
        String body = PayloadHelper.getBody("note", PayloadHelper.createPayload("note", written, "hello"), read, true);
        assertEquals("hello", body);
        assertEquals(written, read);
    }
}
