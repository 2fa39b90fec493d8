package com.dalnono.elnero.ui.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.entity.registry.DefaultEntityRegistry;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.views.collect.CollectionViewFactory;
import com.dalnono.elnero.graph.undo.TransactorUndoRedoManager;
import com.dalnono.elnero.graph.undo.UndoRedoManager;
import com.dalnono.elnero.graph.undo.UndoRedoModel;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.ui.graph.nodes.ChangeTypeUtil;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.util.SimilarStrings;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.filesystems.XMLFileSystem;

/**
 * Entities and links added, retyped, bookmarked and deleted through the graph's transactor, and
 * taken back and forth through the graph's own undo/redo model; the selection.
 */
public class GraphEditingTest {

    /** The entity types the program ships, read from the main module's layer. */
    public static EntityRegistry registry;

    /**
     * Also called by the other test classes; the user dir is set only when none is set, so every
     * caller shares the first one, while the registry is read anew on each call.
     */
    @BeforeClass
    public static void userDir() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        // Shipped entity types come from the main module's layer.xml.
        registry = new DefaultEntityRegistry(new XMLFileSystem(GraphEditingTest.class.getResource("/com/dalnono/elnero/layer.xml")).getRoot());
    }

    /** An open graph with its main view, as a graph window has it. */
    public static GraphID newGraph() throws Exception {
        GraphID graphID = GraphID.create();
        // The entity and link registries are tied to the ID before the store and view are made
        // over it.
        EntityRegistry.associate(graphID, registry);
        LinkRegistry.associate(graphID, LinkRegistry.getDefault());
        GraphStoreFactory.getDefault().create(graphID, false).open();
        GraphStoreView view = new CollectionViewFactory().create(graphID);
        view.open();
        ElneroGraphManager.createWrapper(graphID, view);
        return graphID;
    }

    public static ElneroEntity entity(GraphID graphID, String type, String value) throws Exception {
        // Made by the graph's factory but not yet in the graph; only a transaction adds it.
        ElneroEntity entity = EntityFactory.forGraphID(graphID).createInstance(type, false, true);
        // The value goes through the registry, as which property holds it depends on the type.
        InheritanceHelper.setValue(registry, entity, value);
        return entity;
    }

    public static ElneroLink link(GraphID graphID) {
        return LinkFactory.forGraphID(graphID).createInstance(ElneroLinkSpec.getManualSpec(), true);
    }

    public static void transact(GraphID graphID, String description, com.dalnono.elnero.ui.graph.transactions.GraphTransaction transaction) {
        // Each call is one batch, and so one undo step, as the undo test shows.
        GraphTransactorRegistry.getDefault().get(graphID).doTransactions(new GraphTransactionBatch(new SimilarStrings(description), true, transaction));
    }

    @Test
    public void entitiesEditedThroughTheTransactorAreUndoneAndRedone() throws Exception {
        GraphID graphID = newGraph();
        // Created before any edit so that it records all of them.
        UndoRedoModel undoRedo = UndoRedoManager.getDefault().create(graphID);
        ElneroEntity person = entity(graphID, "elnero.Person", "Ann Lee");
        ElneroEntity phone = entity(graphID, "elnero.PhoneNumber", "+1 555 0100");
        ElneroLink link = link(graphID);
        transact(graphID, "Add", GraphTransactions.addEntitiesAndLinks(List.of(person, phone),
                Map.of(link, new LinkEntityIDs(person.getID(), phone.getID())), Collections.emptyMap(), false, false));
        assertEquals(2, GraphStoreHelper.getEntityIDs(graphID).size());
        assertEquals(1, GraphStoreHelper.getLinkIDs(graphID).size());
        // The value is read from the stored entity, not from the local object.
        assertEquals("Ann Lee", InheritanceHelper.getValue(registry, GraphStoreHelper.getEntity(graphID, (EntityID) person.getID())));

        // Retyping keeps the entity's ID.
        ChangeTypeUtil.changeTypes(graphID, Set.of((EntityID) phone.getID()), registry.get("elnero.Phrase"));
        assertEquals("elnero.Phrase", GraphStoreHelper.getEntity(graphID, (EntityID) phone.getID()).getTypeName());
        GraphTransactionHelper.doChangeBookmark(graphID, Set.of(person), 2);
        assertEquals(2, GraphStoreHelper.getEntity(graphID, (EntityID) person.getID()).getBookmark());
        // Both entities and the link are deleted in one step.
        GraphTransactionHelper.doDeleteEntitiesAndLinks(new SimilarStrings("Delete"), graphID,
                Set.of((EntityID) person.getID(), (EntityID) phone.getID()), GraphStoreHelper.getLinkIDs(graphID));
        assertEquals(0, GraphStoreHelper.getEntityIDs(graphID).size());

        // Four steps were recorded: add, retype, bookmark, delete; undo takes back the newest
        // first.
        undoRedo.undo();
        assertEquals(2, GraphStoreHelper.getEntityIDs(graphID).size());
        assertEquals(1, GraphStoreHelper.getLinkIDs(graphID).size());
        undoRedo.undo();
        // Before bookmarking, the entity's bookmark is -1.
        assertEquals(-1, GraphStoreHelper.getEntity(graphID, (EntityID) person.getID()).getBookmark());
        undoRedo.undo();
        assertEquals("elnero.PhoneNumber", GraphStoreHelper.getEntity(graphID, (EntityID) phone.getID()).getTypeName());
        undoRedo.redo();
        assertEquals("elnero.Phrase", GraphStoreHelper.getEntity(graphID, (EntityID) phone.getID()).getTypeName());
        undoRedo.redo();
        // Redoing the bookmark and then the delete.
        undoRedo.redo();
        assertEquals(0, GraphStoreHelper.getEntityIDs(graphID).size());
        // All undone steps are redone, so nothing is left to redo.
        assertFalse(undoRedo.canRedo());
    }

    @Test
    public void theInitialGraphSyncIsNotUndoable() throws Exception {
        GraphID graphID = newGraph();
        UndoRedoModel undoRedo = UndoRedoManager.getDefault().create(graphID);
        // A batch described with INITIAL_GRAPH_MSG is not recorded for undo; any other description
        // is.
        transact(graphID, TransactorUndoRedoManager.INITIAL_GRAPH_MSG, GraphTransactions.addEntities(List.of(entity(graphID, "elnero.Phrase", "a")), Collections.emptyMap(), false));
        assertEquals(1, GraphStoreHelper.getEntityIDs(graphID).size());
        assertFalse(undoRedo.canUndo());
        transact(graphID, "Add", GraphTransactions.addEntities(List.of(entity(graphID, "elnero.Phrase", "b")), Collections.emptyMap(), false));
        assertTrue(undoRedo.canUndo());
    }

    @Test
    public void selectionIsInvertedOverTheGraphsEntities() throws Exception {
        GraphID graphID = newGraph();
        ElneroEntity a = entity(graphID, "elnero.Phrase", "a");
        ElneroEntity b = entity(graphID, "elnero.Phrase", "b");
        ElneroEntity c = entity(graphID, "elnero.Phrase", "c");
        transact(graphID, "Add", GraphTransactions.addEntities(List.of(a, b, c), Collections.emptyMap(), false));
        GraphSelection selection = GraphSelection.forGraph(graphID);
        selection.setModelEntitiesSelected(Set.of((EntityID) a.getID()), true);
        assertTrue(selection.hasSelectedEntities());
        selection.invertSelection(true);
        // Inverting is taken over all of the graph's entities: a was selected, so b and c are.
        assertEquals(Set.of(b.getID(), c.getID()), selection.getSelectedModelEntities());
    }
}
