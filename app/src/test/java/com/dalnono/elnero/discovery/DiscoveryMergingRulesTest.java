package com.dalnono.elnero.discovery;

import com.dalnono.elnero.discovery.DiscoveryMergingRules.EntityRule;
import com.dalnono.elnero.discovery.DiscoveryMergingRules.IconRule;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorList;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules by which discovered entity types join the ones held: new types always come in; a
 * known type is replaced, merged or left as the user's rule says, and an unchanged one is no
 * update.
 */
public class DiscoveryMergingRulesTest {

    private static ElneroEntitySpec spec(String type, String... properties) {
        DisplayDescriptorList list = new DisplayDescriptorList();
        for (String property : properties) {
            list.add(new DisplayDescriptor(String.class, property));
        }
        return new ElneroEntitySpec(type, list);
    }

    @Test
    public void newTypesComeInWhateverTheRule() {
        // Every rule gets a fresh empty registry, so a type merged under one rule is still unknown
        // to the next.
        for (EntityRule rule : EntityRule.values()) {
            EntityRegistry registry = new EntityRegistry.Memory();
            ElneroEntitySpec found = spec("test.Found", "p");
            // For an unknown type, the very spec that was found is the update, not a copy of it.
            assertSame(found, DiscoveryEntityMerger.getNewEntity(registry, rule, found));
            assertTrue(DiscoveryEntityMerger.merge(registry, found, rule));
            assertNotNull(registry.get("test.Found"));
        }
    }

    @Test
    public void knownTypesFollowTheRule() {
        ElneroEntitySpec held = spec("test.Held", "p");
        EntityRegistry registry = new EntityRegistry.Memory(new ElneroEntitySpec[]{held});

        // REPLACE with the same properties as the held type yields no update.
        assertNull(DiscoveryEntityMerger.getNewEntity(registry, EntityRule.REPLACE, spec("test.Held", "p")));
        ElneroEntitySpec other = spec("test.Held", "q");
        assertSame(other, DiscoveryEntityMerger.getNewEntity(registry, EntityRule.REPLACE, other));

        // IGNORE never yields an update for a known type, and merge reports false and keeps the
        // held spec in the registry.
        assertNull(DiscoveryEntityMerger.getNewEntity(registry, EntityRule.IGNORE, other));
        assertFalse(DiscoveryEntityMerger.merge(registry, other, EntityRule.IGNORE));
        assertSame(held, registry.get("test.Held"));

        // MERGE returns a new spec holding the properties of both, p and q, and leaves the held
        // spec without q.
        ElneroEntitySpec merged = DiscoveryEntityMerger.getNewEntity(registry, EntityRule.MERGE, other);
        assertNotSame(held, merged);
        assertNotNull(merged.getProperties().get("p"));
        assertNotNull(merged.getProperties().get("q"));
        assertNull(held.getProperties().get("q"));
        // an unchanged known type merges to nothing new
        assertNull(DiscoveryEntityMerger.getNewEntity(registry, EntityRule.MERGE, spec("test.Held", "p")));
    }

    @Test
    public void userRulesAreKeptAndDefaultToMergeAndIgnore() {
        DiscoveryMergingRules rules = DiscoveryMergingRules.getDefault();
        assertEquals(EntityRule.MERGE, rules.getEntityRule());
        assertEquals(IconRule.IGNORE, rules.getIconRule());
        rules.setEntityRule(EntityRule.REPLACE);
        rules.setIconRule(IconRule.REPLACE);
        // getDefault returns rules that are kept across calls, so the finally puts back MERGE and
        // IGNORE for the tests that run after this one.
        try {
            assertEquals(EntityRule.REPLACE, DiscoveryMergingRules.getDefault().getEntityRule());
            assertEquals(IconRule.REPLACE, DiscoveryMergingRules.getDefault().getIconRule());
        } finally {
            rules.setEntityRule(EntityRule.MERGE);
            rules.setIconRule(IconRule.IGNORE);
        }
        try {
            // The fixed Replace rules refuse any change.
            new DiscoveryMergingRules.Replace().setEntityRule(EntityRule.IGNORE);
            fail("the fixed rules change");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
