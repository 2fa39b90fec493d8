package com.dalnono.elnero.merging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.GenericLink;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.matching.StatelessMatchingRuleDescriptor;
import com.dalnono.elnero.matching.api.GraphMatchStrategy;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.SimilarStrings;

import java.util.List;

import org.junit.Test;

/**
 * How entity properties merge under each part strategy, and a pasted graph merged into an open one
 * by the merger the factory gives: matching entities merged, the rest and their links added.
 */
public class GraphMergingTest {

    private static final PropertyDescriptor NAME = new PropertyDescriptor(String.class, "name");
    private static final PropertyDescriptor CITY = new PropertyDescriptor(String.class, "city");
    private static final PropertyDescriptor PHONE = new PropertyDescriptor(String.class, "phone");

    /**
     * The phone is set only when non-null, so "no phone" means the property is absent. Each call
     * makes a new entity ID.
     */
    private static GenericEntity alice(String city, String phone) {
        GenericEntity entity = new GenericEntity(EntityID.create(), "test.Person");
        entity.setValue(NAME, "Alice");
        entity.setValue(CITY, city);
        if (phone != null) {
            entity.setValue(PHONE, phone);
        }
        return entity;
    }

    @Test
    public void propertiesMergeByStrategy() {
        GenericEntity original = alice("Oslo", null);
        GenericEntity update = alice("Rome", "555");
        update.setValue(NAME, "");

        // Each strategy gets its own clone of the original, so one merge's result cannot leak into
        // the next.
        GenericEntity preferOriginal = (GenericEntity) PartMergeStrategy.PreferOriginal.merge(original.createClone(), update);
        assertEquals("Oslo", preferOriginal.getValue(CITY));
        // PreferOriginal keeps Oslo but still adds the phone the original lacked.
        assertEquals("555", preferOriginal.getValue(PHONE));

        GenericEntity preferNew = (GenericEntity) PartMergeStrategy.PreferNew.merge(original.createClone(), update);
        assertEquals("Rome", preferNew.getValue(CITY));
        assertEquals("555", preferNew.getValue(PHONE));
        // an empty new value never wipes a filled one
        assertEquals("Alice", preferNew.getValue(NAME));

        GenericEntity updated = (GenericEntity) PartMergeStrategy.Update.merge(original.createClone(), update);
        assertEquals("Rome", updated.getValue(CITY));
        // Update copies even the empty name over Alice.
        assertEquals("", updated.getValue(NAME));

        GenericEntity kept = (GenericEntity) PartMergeStrategy.KeepOriginal.merge(original.createClone(), update);
        // KeepOriginal adds no property the original lacked.
        assertNull(kept.getProperties().get("phone"));

        GenericEntity deleted = (GenericEntity) PartMergeStrategy.DeleteProperties.merge(original.createClone(), alice("x", null));
        assertTrue(deleted.getProperties().isEmpty());
    }

    /**
     * Registries are associated before the store is created and opened. linkTarget is read only
     * when linkSource is non-null.
     */
    private static GraphID openGraph(List<ElneroEntity> entities, GenericEntity linkSource, GenericEntity linkTarget) throws Exception {
        GraphID graphID = GraphID.create();
        EntityRegistry.associate(graphID, EntityRegistry.getDefault());
        LinkRegistry.associate(graphID, LinkRegistry.getDefault());
        GraphStoreFactory.getDefault().create(graphID, false).open();
        GraphStoreWriter.addEntities(graphID, entities);
        if (linkSource != null) {
            GraphStoreWriter.addLink(graphID, new GenericLink(LinkID.create(), "test.link"), new LinkEntityIDs(linkSource.getID(), linkTarget.getID()));
        }
        return graphID;
    }

    @Test
    public void pastedGraphMergesMatchesAndAddsTheRestWithLinks() throws Exception {
        GenericEntity destAlice = alice("Oslo", null);
        GraphID dest = openGraph(List.of(destAlice), null, null);
        GenericEntity srcAlice = alice("Rome", "555");
        GenericEntity phone = new GenericEntity(EntityID.create(), "test.Phone");
        phone.setValue(PHONE, "555");
        // a second copy of Alice would merge into the same entity: its link to her is dropped
        GenericEntity srcAliceAgain = alice("Rome", null);
        GraphID src = openGraph(List.of(srcAlice, phone, srcAliceAgain), srcAlice, phone);
        GraphStoreWriter.addLink(src, new GenericLink(LinkID.create(), "test.link"), new LinkEntityIDs(srcAlice.getID(), srcAliceAgain.getID()));

        GraphMatchStrategy match = new GraphMatchStrategy(StatelessMatchingRuleDescriptor.Default, StatelessMatchingRuleDescriptor.Type);
        GraphMerger merger = GraphMergerFactory.getDefault().create(new SimilarStrings("Paste"), match, new GraphMergeStrategy.PreferNew(), null, false, false, false);
        // Matches are computed here and can be read before append.
        merger.setGraphs(dest, src, null);
        assertEquals(destAlice.getID(), merger.getMatches().get(srcAlice).getID());
        assertTrue(merger.append());

        GraphDataStoreReader data = GraphStoreRegistry.getDefault().forGraphID(dest).getGraphDataStore().getDataStoreReader();
        GraphStructureReader structure = GraphStoreRegistry.getDefault().forGraphID(dest).getGraphStructureStore().getStructureReader();
        // Two entities: Alice, merged from both source copies, and the added phone.
        assertEquals(2, data.getEntityCount());
        ElneroEntity mergedAlice = data.getEntity(destAlice.getID());
        // PreferNew: the pasted Rome replaces Oslo.
        assertEquals("Rome", mergedAlice.getValue(mergedAlice.getProperties().get("city")));
        assertEquals(1, structure.getLinkCount());
        // The phone's ID in the open graph is looked up through the mapping, not taken as the
        // source ID.
        EntityID newPhone = merger.getEntityMapping().get(phone).getID();
        // Alice's one outgoing link must point at that added phone.
        assertEquals(newPhone, structure.getTarget(structure.getOutgoing(destAlice.getID()).iterator().next()));

        // pasting the same graph again matches the link too, so none is added
        merger.setGraphs(dest, src, null);
        assertTrue(merger.append());
        assertEquals(1, structure.getLinkCount());
    }

    // transform results are matched in the graph store, as DefaultTransformResultBatcher asks
    @Test
    public void entityWithoutValueMatchesNoOtherEntityInTheGraphStore() throws Exception {
        GraphID dest = openGraph(List.of(alice("Oslo", null)), null, null);
        GenericEntity noValue = new GenericEntity(EntityID.create(), "test.Phone");
        GraphID src = openGraph(List.of(noValue), null, null);
        GraphMatchStrategy match = new GraphMatchStrategy(StatelessMatchingRuleDescriptor.Default, StatelessMatchingRuleDescriptor.Type);
        // Differs from the paste test only in the second flag.
        GraphMerger merger = GraphMergerFactory.getDefault().create(new SimilarStrings("Paste"), match, new GraphMergeStrategy.PreferNew(), null, false, true, false);
        merger.setGraphs(dest, src, null);
        // No match means noValue would be added as a new entity.
        assertNull(merger.getMatches().get(noValue));
    }
}
