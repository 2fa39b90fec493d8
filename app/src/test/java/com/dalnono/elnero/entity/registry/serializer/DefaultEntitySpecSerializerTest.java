package com.dalnono.elnero.entity.registry.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.EntitySpecSerializer;
import com.dalnono.elnero.entity.registry.converter.RegexEntityConverter;
import com.dalnono.elnero.typing.DisplayDescriptor;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

/** Entity type files: read, written and read again through the registered entity spec serializer. */
public class DefaultEntitySpecSerializerTest {

    private static final String PERSON = "<ElneroEntity id=\"test.Person\" displayName=\"Person\" displayNamePlural=\"People\""
            + " description=\"A human\" category=\"Test\" smallIconResource=\"test/person16\" largeIconResource=\"test/person\""
            + " allowedRoot=\"false\" conversionOrder=\"12\" defaultColor=\"#FF8000\" visible=\"true\">"
            + "<HelpText><![CDATA[Some <b>help</b>]]></HelpText>"
            + "<BaseEntities><BaseEntity> elnero.Phrase </BaseEntity></BaseEntities>"
            + "<Converter><Value><![CDATA[(\\w+) (\\w+)]]></Value>"
            + "<RegexGroups><RegexGroup property=\"test.first\"/><RegexGroup property=\"test.last\"/></RegexGroups></Converter>"
            + "<Properties value=\"test.name\" displayValue=\"test.name\">"
            + "<Fields>"
            + "<Field name=\"test.name\" type=\"string\" nullable=\"true\" hidden=\"false\" readonly=\"false\" displayName=\"Full Name\"><SampleValue>Ann Lee</SampleValue></Field>"
            + "<Field name=\"test.age\" type=\"int\" nullable=\"true\" hidden=\"true\" readonly=\"false\" description=\"Age in years\" displayName=\"Age\"><DefaultValue>30</DefaultValue><SampleValue>41</SampleValue></Field>"
            + "</Fields></Properties></ElneroEntity>";

    @Test
    public void entitySpecSurvivesWriteAndRead() throws Exception {
        EntitySpecSerializer serializer = EntitySpecSerializer.getDefault();
        ElneroEntitySpec spec = serializer.read(new ByteArrayInputStream(PERSON.getBytes(StandardCharsets.UTF_8)));
        assertEquals("test.Person", spec.getTypeName());
        assertEquals("People", spec.getDisplayNamePlural());
        assertEquals(List.of("elnero.Phrase"), spec.getBaseEntitySpecs());
        assertEquals(new Color(255, 128, 0), spec.getColor());
        // The default value must come back as an Integer. A String "30" or a Long 30 would not be
        // equal to the boxed 30.
        assertEquals(30, spec.getProperties().get("test.age").getDefaultValue());
        assertEquals("test.name", spec.getValueProperty().getName());

        // Everything checked from here on is on the spec as it was written and then read again,
        // not on the first read.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.write(spec, out);
        ElneroEntitySpec again = serializer.read(new ByteArrayInputStream(out.toByteArray()));

        assertEquals("A human", again.getDescription());
        assertEquals("Some <b>help</b>", again.getHelpText());
        assertEquals("test/person16", again.getSmallIconResource());
        assertEquals("Test", again.getDefaultCategory());
        assertEquals(spec.getColor(), again.getColor());
        assertEquals("test.name", again.getDisplayValueExpression());
        assertEquals(spec.getProperties().size(), again.getProperties().size());
        for (DisplayDescriptor property : spec.getProperties()) {
            DisplayDescriptor read = again.getProperties().get(property.getName());
            // The property's name is the assertion message, so a failure shows which property
            // differs.
            assertTrue(property.getName(), property.semiDeepEquals(read));
            assertEquals(property.getSampleValue(), read.getSampleValue());
            assertEquals(property.getDescription(), read.getDescription());
        }
        assertEquals(12, again.getConversionOrder());
        assertFalse(again.isToolboxItem());
        assertEquals(List.of("elnero.Phrase"), again.getBaseEntitySpecs());
        // The sample value of an int field also comes back as an Integer, 41.
        assertEquals(41, again.getProperties().get("test.age").getSampleValue());
        assertTrue(again.getProperties().get("test.age").isHidden());
        RegexEntityConverter converter = (RegexEntityConverter) again.getConverter();
        // The converter's text is the pattern as it stands in the CDATA, with its backslashes
        // kept.
        assertEquals("(\\w+) (\\w+)", converter.toString());
        assertEquals(List.of("test.first", "test.last"), converter.getProperties());
        assertEquals("test.name", converter.getMainProperty());
    }

    @Test
    public void fieldFormatSurvivesWriteAndRead() throws Exception {
        EntitySpecSerializer serializer = EntitySpecSerializer.getDefault();
        // The date field is added just before the closing tag of the field list.
        ElneroEntitySpec spec = serializer.read(new ByteArrayInputStream(PERSON.replace("</Fields>",
                "<Field name=\"test.born\" type=\"date\" displayName=\"Born\"><DisplayDescriptor format=\"dd/MM/yyyy\"/></Field></Fields>")
                .getBytes(StandardCharsets.UTF_8)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.write(spec, out);
        // The format of a field's display descriptor is written back unchanged.
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("format=\"dd/MM/yyyy\""));
    }
}
