package com.dalnono.elnero.collab.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.collab.graph.serialization.GraphTransactionSerializer;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.EntityUpdate;
import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.GenericLink;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.ui.graph.transactions.GraphOperation;
import com.dalnono.elnero.ui.graph.transactions.GraphTransaction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.util.SimilarStrings;

import java.awt.Point;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a shared graph rests on: a batch survives the trip through the collaboration
 * serializer, and our own batch echoed back after an overlapping remote change is applied again
 * (only its conflicting transactions), while a clean echo is dropped and an unknown one replayed.
 */
public class GraphTransactionRulesTest {
    /**
     * The view name that entity centers are keyed by, both when written and when read back.
     */
    private static final String VIEW = "Main View";

    @BeforeClass
    public static void userDir() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
    }

    @Test
    public void batchSurvivesSerialization() throws Exception {
        GraphID graphID = GraphID.create();
        EntityRegistry.associate(graphID, EntityRegistry.getDefault());
        LinkRegistry.associate(graphID, LinkRegistry.getDefault());
        PropertyDescriptor name = new PropertyDescriptor(String.class, "person.fullname", "Full Name");
        ElneroEntity ann = new GenericEntity(EntityID.create(), "elnero.Person");
        ann.addProperty(name);
        // Angle brackets and an ampersand check that property values are escaped in the serialized
        // form.
        ann.setValue(name, "Ann <Lee> & co");
        ElneroEntity phone = new GenericEntity(EntityID.create(), "elnero.PhoneNumber");
        ElneroLink link = new GenericLink(LinkID.create(), "elnero.link.manual-link");
        // Two transactions in one batch: the add with a link and a center, then a delete. Their
        // order must survive the trip.
        GraphTransactionBatch batch = new GraphTransactionBatch(new SimilarStrings("Add Ann", "Remove Ann"), true,
                GraphTransactions.addEntitiesAndLinks(List.of(ann, phone), Map.of(link, new LinkEntityIDs(ann.getID(), phone.getID())),
                        Map.of(VIEW, Map.of(ann.getID(), new Point(40, 70))), false, false),
                GraphTransactions.deleteEntities(Set.of(phone.getID())));
        // The sequence number is carried across as well.
        batch.setSequenceNumber(7);

        GraphTransactionSerializer serializer = new GraphTransactionSerializer();
        GraphTransactionBatch read = serializer.readBatch(serializer.toString(batch, graphID), graphID);

        assertEquals("Add Ann", read.getDescription().getStringOne());
        assertEquals("Remove Ann", read.getDescription().getStringTwo());
        assertEquals(Integer.valueOf(7), read.getSequenceNumber());
        assertTrue(read.isSignificant());
        GraphTransaction add = read.getTransactions().get(0);
        assertEquals(GraphOperation.Add, add.getOperation());
        ElneroEntity readAnn = add.getEntity(ann.getID());
        assertEquals("elnero.Person", readAnn.getTypeName());
        assertEquals("Ann <Lee> & co", readAnn.getValue(readAnn.getProperties().get("person.fullname")));
        assertEquals(Set.of(link.getID()), add.getLinkIDs());
        assertEquals(ann.getID(), add.getSourceID(link.getID()));
        assertEquals(phone.getID(), add.getTargetID(link.getID()));
        assertEquals(new Point(40, 70), add.getCenter(VIEW, ann.getID()));
        GraphTransaction delete = read.getTransactions().get(1);
        assertEquals(GraphOperation.Delete, delete.getOperation());
        assertEquals(Set.of(phone.getID()), delete.getEntityIDs());
    }

    @Test
    public void ownEchoAfterOverlappingRemoteChangeIsReappliedElseDroppedOrReplayed() {
        List<String> log = new ArrayList<>();
        // Each conflict is reported through the logger, and the messages are collected so they can
        // be counted.
        TransactionConflictResolver resolver = new TransactionConflictResolver.Default(
                new TransactionConflictDetector.Default(), (message, time) -> log.add(message));
        EntityID x = EntityID.create();
        // Ann's batch 1 moves X and adds a person. outgoing() records it so its echo can be
        // recognised later.
        GraphTransactionBatch mine = batch("Move X", 1,
                GraphTransactions.updateCentersAndPaths(List.of(new EntityUpdate(x)), List.of(),
                        Map.of(VIEW, Map.of(x, new Point(10, 10))), Map.of()),
                GraphTransactions.addEntities(List.of(new GenericEntity(EntityID.create(), "elnero.Person")), Map.of(), false));
        resolver.outgoing(mine);
        // Bob's batch 5 moves the same entity X, which overlaps Ann's pending move.
        GraphTransactionBatch theirs = batch("Move X too", 5,
                GraphTransactions.updateCentersAndPaths(List.of(new EntityUpdate(x)), List.of(),
                        Map.of(VIEW, Map.of(x, new Point(50, 50))), Map.of()));
        List<GraphTransactionBatch> modified = new ArrayList<>();

        // A remote batch ("Bob", not own) is always applied, and the overlap is logged once.
        assertEquals(1, resolver.incoming(theirs, "Bob", false, new Date(), modified).length);
        assertEquals(1, log.size());
        // Ann's own echo after the overlap comes back marked "[resolved]". It holds only the
        // conflicting Update, not the person add, and is added to the modified list.
        GraphTransactionBatch[] echo = resolver.incoming(mine, "Ann", true, new Date(), modified);
        assertEquals(1, echo.length);
        assertEquals("Move X [resolved]", echo[0].getDescription().getStringOne());
        assertEquals(1, echo[0].getTransactions().size());
        assertEquals(GraphOperation.Update, echo[0].getTransactions().get(0).getOperation());
        assertEquals(List.of(echo[0]), modified);

        // a remote change to another entity's properties does not touch ours: its echo is dropped
        GraphTransactionBatch second = batch("Move X again", 2,
                GraphTransactions.updateCentersAndPaths(List.of(new EntityUpdate(x)), List.of(),
                        Map.of(VIEW, Map.of(x, new Point(20, 20))), Map.of()));
        resolver.outgoing(second);
        // The remote change adds properties to a different entity, so nothing overlaps batch 2.
        resolver.incoming(batch("Note Y", 6, GraphTransactions.addProperties(List.of(new EntityUpdate(EntityID.create())), List.of())),
                "Bob", false, new Date(), modified);
        // A clean echo of our own batch yields nothing to apply.
        assertEquals(0, resolver.incoming(second, "Ann", true, new Date(), modified).length);

        // an echo of a batch sent before a reset is applied again whole
        resolver.reset();
        GraphTransactionBatch[] replay = resolver.incoming(mine, "Ann", true, new Date(), modified);
        assertEquals(1, replay.length);
        assertEquals(2, replay[0].getTransactions().size());
    }

    /**
     * Every test batch is significant and carries the given sequence number.
     */
    private static GraphTransactionBatch batch(String description, int sequence, GraphTransaction... transactions) {
        GraphTransactionBatch batch = new GraphTransactionBatch(new SimilarStrings(description), true, transactions);
        batch.setSequenceNumber(sequence);
        return batch;
    }
}
