package com.dalnono.elnero.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.views.collect.CollectionViewFactory;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.layout.view.LayoutViewToolbar;
import com.dalnono.elnero.layout.view.ViewLayouter;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import dalrarel.A.A.E;
import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;

/** Layouts of the layout view's toolbar and align actions, run through the view layouter. */
public class LayoutViewTest {

    /** A graph of the given number of entities, all at one spot, as the graph view wraps it. */
    public static SA newGraph(int entities) throws Exception {
        GraphID graphID = GraphID.create();
        // The default registries are enough here: entities are built directly as GenericEntity
        // with a type name and no value.
        EntityRegistry.associate(graphID, EntityRegistry.getDefault());
        LinkRegistry.associate(graphID, LinkRegistry.getDefault());
        GraphStoreFactory.getDefault().create(graphID, false).open();
        List<ElneroEntity> list = new ArrayList<>();
        for (int i = 0; i < entities; i++) {
            // Each gets a new ID and no position, so all of them start at one spot.
            list.add(new GenericEntity(EntityID.create(), "elnero.Person"));
        }
        GraphStoreWriter.addEntities(graphID, list);
        GraphStoreView view = new CollectionViewFactory().create(graphID);
        view.open();
        SA graph = (SA) ElneroGraphManager.createWrapper(graphID, view).getGraph();
        // Synced so that every entity has a realizer before realizers() reads them.
        view.syncWithModel();
        return graph;
    }

    public static List<BA> realizers(SA graph) {
        List<BA> result = new ArrayList<>();
        // The graph's own node order is kept; the tests address nodes by their index in this list.
        for (E nodes = graph.¤(); nodes.ok(); nodes.next()) {
            result.add(graph.f(nodes.B()));
        }
        return result;
    }

    /** A view opened in interactive mode leaves it from the toolbar for the once-off mode. */
    @Test
    public void interactiveModeTurnsOffAgain() {
        LayoutViewToolbar toolbar = new LayoutViewToolbar(false);
        toolbar.setInteractiveSelected(true, false);
        toolbar.setInteractiveSelected(false, false);
        assertFalse(toolbar.isInteractiveSelected());
        // Leaving interactive mode falls back to BLOCK.
        assertEquals(LayoutMode.BLOCK, toolbar.getLayoutMode());
    }

    @Test
    public void blockLayoutSpreadsNodesApart() throws Exception {
        SA graph = newGraph(5);
        List<BA> nodes = realizers(graph);
        // Before any layout all five share one centre.
        assertEquals(1, spots(nodes));
        ViewLayouter.layoutAll(graph, LayoutMode.BLOCK);
        // After BLOCK all five centres differ.
        assertEquals(5, spots(nodes));
    }

    private static int spots(List<BA> nodes) {
        Set<String> spots = new HashSet<>();
        for (BA nr : nodes) {
            // Centres are keyed as "x,y" strings, so two nodes share a spot only when both
            // coordinates match exactly.
            spots.add(nr.getCenterX() + "," + nr.getCenterY());
        }
        return spots.size();
    }

    @Test
    public void alignLeftLinesUpOnlyTheGivenNodes() throws Exception {
        SA graph = newGraph(4);
        List<BA> nodes = realizers(graph);
        for (int i = 0; i < nodes.size(); i++) {
            // Node i is placed at (100·i, 50·i): (0,0), (100,50), (200,100), (300,150).
            nodes.get(i).setLocation(100 * i, 50 * i);
        }
        Set<Y> chosen = new HashSet<>();
        chosen.add(nodes.get(1).getNode());
        chosen.add(nodes.get(2).getNode());
        chosen.add(nodes.get(3).getNode());
        // Node 0 is left out of the alignment.
        ViewLayouter.layoutNodes(graph, chosen, LayoutMode.ALIGN_LEFT);
        // The node that was not chosen stays at x 0.
        assertEquals(0, nodes.get(0).getX(), 0.001);
        assertEquals(nodes.get(1).getX(), nodes.get(2).getX(), 0.001);
        assertEquals(nodes.get(1).getX(), nodes.get(3).getX(), 0.001);
        // Only x is aligned; nodes 2 and 3 keep distinct y values.
        assertNotEquals(nodes.get(2).getY(), nodes.get(3).getY(), 0.001);
    }
}
