package com.dalnono.elnero.ui.graph;

import static com.dalnono.elnero.ui.graph.GraphEditingTest.entity;
import static com.dalnono.elnero.ui.graph.GraphEditingTest.link;
import static com.dalnono.elnero.ui.graph.GraphEditingTest.newGraph;
import static com.dalnono.elnero.ui.graph.GraphEditingTest.registry;
import static com.dalnono.elnero.ui.graph.GraphEditingTest.transact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.entity.api.EntityStringConverter;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.ui.graph.clipboard.ElneroFlavor;
import com.dalnono.elnero.ui.graph.clipboard.EntityTransfer;
import com.dalnono.elnero.ui.graph.clipboard.GraphJSONConverter;
import com.dalnono.elnero.ui.graph.clipboard.GraphML;
import com.dalnono.elnero.ui.graph.clipboard.GraphMLConverter;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;

import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.Lookup;

/** Copy and paste through the graph clipboard's converters. */
public class ClipboardTest {

    /**
     * Built once for the whole class, so no test may change the source graph.
     */
    private static GraphID source;
    private static ElneroEntity person;
    private static ElneroEntity phone;

    /** Person - phone - URL, linked in a chain. */
    @BeforeClass
    public static void sourceGraph() throws Exception {
        // Sets the user dir and loads the registry before any graph is made.
        GraphEditingTest.userDir();
        source = newGraph();
        person = entity(source, "elnero.Person", "Ann Lee");
        phone = entity(source, "elnero.PhoneNumber", "+1 555 0100");
        ElneroEntity url = entity(source, "elnero.URL", "http://localhost/ann");
        transact(source, "Add", GraphTransactions.addEntitiesAndLinks(List.of(person, phone, url), Map.of(
                link(source), new LinkEntityIDs(person.getID(), phone.getID()),
                link(source), new LinkEntityIDs(phone.getID(), url.getID())), Collections.emptyMap(), false, false));
        // where the graph view puts them
        GraphStoreRegistry.getDefault().forGraphID(source).getGraphLayoutStore().getLayoutWriter().setCenters(Map.of(
                (EntityID) person.getID(), new Point(0, 0), (EntityID) phone.getID(), new Point(100, 0), (EntityID) url.getID(), new Point(200, 0)));
    }

    /**
     * Entities keyed as "type#value" in a sorted set, so graphs compare without their IDs or
     * order, and repeats collapse.
     */
    private static Set<String> typesAndValues(GraphID graphID) {
        Set<String> result = new TreeSet<>();
        for (ElneroEntity entity : GraphStoreHelper.getElneroEntities(graphID)) {
            result.add(entity.getTypeName() + "#" + InheritanceHelper.getValue(registry, entity));
        }
        return result;
    }

    @Test
    public void copiedEntitiesArePastedWithOnlyTheLinksBetweenThem() throws Exception {
        // The URL is left out, so only the person-phone link lies inside the copied set.
        Set<EntityID> copied = Set.of((EntityID) person.getID(), (EntityID) phone.getID());
        GraphML graphML = GraphMLConverter.convert(source, copied, true);
        GraphID target = newGraph();
        // The GraphML is converted for the target graph first, then copied into it.
        GraphCopyHelper.copy(GraphMLConverter.convert(target, graphML), target);
        assertEquals(Set.of("elnero.Person#Ann Lee", "elnero.PhoneNumber#+1 555 0100"), typesAndValues(target));
        // The phone-URL link is dropped because the URL was not copied.
        assertEquals(1, GraphStoreHelper.getLinkIDs(target).size());

        // The JSON converter must give the same entities and link count as the GraphML one.
        GraphID fromJson = GraphJSONConverter.convert(newGraph(), GraphJSONConverter.convert(source, copied, true));
        assertEquals(typesAndValues(target), typesAndValues(fromJson));
        assertEquals(1, GraphStoreHelper.getLinkIDs(fromJson).size());
    }

    @Test
    public void selectedEntitiesAreCopiedAsTypeValueLines() {
        EntityStringConverter converter = Lookup.getDefault().lookup(EntityStringConverter.class);
        String text = converter.convert(source, Set.of((EntityID) person.getID(), (EntityID) phone.getID()), true, false);
        // Trim drops the last line break and \R splits on any line break; the set ignores line
        // order.
        assertEquals(Set.of("elnero.Person#Ann Lee", "elnero.PhoneNumber#+1 555 0100"), new TreeSet<>(List.of(text.trim().split("\\R"))));
    }

    @Test
    public void copiedTextGainsTheGraphMLFlavorOnce() throws Exception {
        EntityTransfer transfer = new EntityTransfer();
        // Plain text holding GraphML gains the GraphML flavor and keeps the string flavor.
        Transferable converted = transfer.convert(new StringSelection("<graphml></graphml>"));
        GraphML graphML = (GraphML) converted.getTransferData(ElneroFlavor.graphMLFlavor);
        // The GraphML text is carried over unchanged.
        assertEquals("<graphml></graphml>", graphML.getText());
        assertTrue(converted.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.stringFlavor));
        // content that already carries GraphML is passed on as it is
        assertSame(converted, transfer.convert(converted));
    }
}
