package com.dalnono.elnero.matching;

import static com.dalnono.elnero.matching.MatchingRule.INDETERMINATE;
import static com.dalnono.elnero.matching.MatchingRule.MATCH;
import static com.dalnono.elnero.matching.MatchingRule.MISMATCH;
import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.util.FastURL;

import java.util.List;

import org.junit.Test;

/**
 * Which entities match under each rule, built from descriptors by the registered factories as the
 * graph merger builds them.
 */
public class MatchingRuleTest {

    private static final EntityRegistry REGISTRY = EntityRegistry.getDefault();

    /**
     * Values come as name, value pairs, each as a String property; an odd count throws on the last
     * name. Each call gets a fresh ID, so two calls never share one.
     */
    private static GenericEntity entity(String type, String... propertyValues) {
        GenericEntity entity = new GenericEntity(EntityID.create(), type);
        for (int i = 0; i < propertyValues.length; i += 2) {
            entity.setValue(new PropertyDescriptor(String.class, propertyValues[i]), propertyValues[i + 1]);
        }
        return entity;
    }

    /**
     * Built through the factory as the merger does; the result is MATCH, MISMATCH or
     * INDETERMINATE.
     */
    private static int match(MatchingRuleDescriptor descriptor, GenericEntity e1, GenericEntity e2) {
        return MatchingRuleFactory.createFrom(descriptor).getMatch(REGISTRY, e1, e2);
    }

    @Test
    public void defaultRuleMatchesSameIdOrSameTypeAndValue() {
        GenericEntity alice = entity("test.Person", "name", "Alice");
        // Same ID but another type and no properties still gives MATCH: the ID decides before type
        // or value.
        GenericEntity sameID = new GenericEntity(alice.getID(), "test.Phone");
        StatelessMatchingRuleDescriptor rule = StatelessMatchingRuleDescriptor.Default;

        assertEquals(MATCH, match(rule, alice, sameID));
        assertEquals(MATCH, match(rule, alice, entity("test.Person", "name", "Alice")));
        assertEquals(MISMATCH, match(rule, alice, entity("test.Person", "name", "Bob")));
        assertEquals(MISMATCH, match(rule, alice, entity("test.Phone", "name", "Alice")));
        // a missing value on one side leaves the value rule undecided
        assertEquals(INDETERMINATE, match(StatelessMatchingRuleDescriptor.Value, alice, entity("test.Person")));
        // With the value missing on both sides the value rule gives MATCH, not INDETERMINATE.
        assertEquals(MATCH, match(StatelessMatchingRuleDescriptor.Value, entity("test.Person"), entity("test.Person")));
    }

    @Test
    public void perTypeStrictPropertiesDecideOnlyForTheirType() {
        TypeToPropertiesMapMatchingRuleDescriptor rule = new TypeToPropertiesMapMatchingRuleDescriptor();
        rule.update("test.Person", List.of("dob"), true);
        // a type already set keeps its rule
        rule.update("test.Person", null, true);
        GenericEntity alice = entity("test.Person", "name", "Alice", "dob", "1990");

        assertEquals(MATCH, match(rule, alice, entity("test.Person", "name", "Alice", "dob", "1990")));
        assertEquals(MISMATCH, match(rule, alice, entity("test.Person", "name", "Alice", "dob", "1991")));
        // the strict property missing on one side leaves it undecided, so a layered caller goes on
        assertEquals(INDETERMINATE, match(rule, alice, entity("test.Person", "name", "Alice")));
        // A type with no entry in the map stays undecided, even with equal values.
        assertEquals(INDETERMINATE, match(rule, entity("test.Phone", "number", "1"), entity("test.Phone", "number", "1")));
        // Different types are a MISMATCH before any property is compared.
        assertEquals(MISMATCH, match(rule, alice, entity("test.Phone", "name", "Alice")));

        // The per-type rule decides where it can; only its INDETERMINATE falls through to Default.
        LayeredMatchingRuleDescriptor layered = new LayeredMatchingRuleDescriptor(rule, StatelessMatchingRuleDescriptor.Default);
        // dob is missing on one side, so Default decides on type and name.
        assertEquals(MATCH, match(layered, alice, entity("test.Person", "name", "Alice")));
        // A strict MISMATCH is final and is not overridden by Default.
        assertEquals(MISMATCH, match(layered, alice, entity("test.Person", "name", "Alice", "dob", "1991")));
    }

    @Test
    public void compositeAndFilteredRules() {
        GenericEntity alice = entity("test.Person", "name", "Alice", "city", "Oslo");
        GenericEntity twin = entity("test.Person", "name", "Alice", "city", "Oslo");
        AndMatchingRuleDescriptor and = new AndMatchingRuleDescriptor(List.of(StatelessMatchingRuleDescriptor.Type, new PropertyMatchingRuleDescriptor("city")));

        assertEquals(MATCH, match(and, alice, twin));
        assertEquals(MISMATCH, match(and, alice, entity("test.Person", "name", "Alice", "city", "Rome")));
        // A missing city makes the And rule undecided, not a MISMATCH.
        assertEquals(INDETERMINATE, match(and, alice, entity("test.Person", "name", "Alice")));
        // Listing twin's ID in the filter turns what Default would MATCH into MISMATCH.
        assertEquals(MISMATCH, match(new FilterMatchingRuleDescriptor(StatelessMatchingRuleDescriptor.Default, List.of(twin.getID())), alice, twin));

        // attachments are left out of the comparison, every other property must be equal
        GenericEntity withFile = entity("test.Person", "name", "Alice");
        // One side has an empty Attachments and the other one with a file; they must still match.
        withFile.setValue(new PropertyDescriptor(Attachments.class, "files"), new Attachments());
        GenericEntity withOtherFile = entity("test.Person", "name", "Alice");
        withOtherFile.setValue(new PropertyDescriptor(Attachments.class, "files"), new Attachments(List.of(new Attachment(1, new FastURL("file:/tmp/a.txt")))));
        assertEquals(MATCH, match(StatelessMatchingRuleDescriptor.PropertiesExceptAttachments, withFile, withOtherFile));
        assertEquals(MISMATCH, match(StatelessMatchingRuleDescriptor.PropertiesExceptAttachments, alice, entity("test.Person", "name", "Alice", "city", "Rome")));
    }
}
