package com.dalnono.elnero.ui.graph;

import static com.dalnono.elnero.ui.graph.GraphEditingTest.entity;
import static com.dalnono.elnero.ui.graph.GraphEditingTest.link;
import static com.dalnono.elnero.ui.graph.GraphEditingTest.newGraph;
import static com.dalnono.elnero.ui.graph.GraphEditingTest.transact;
import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.ui.graph.actions.AddCommonSiblingsAction;
import com.dalnono.elnero.ui.graph.actions.AddInbetweenAction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.ui.graph.util.GraphViewStorageUtility;
import com.dalnono.elnero.ui.graph.view2d.DefaultGraph2DViewAdapter;

import java.awt.event.ActionEvent;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.actions.SystemAction;

import dalrarel.A.A.E;
import dalrarel.A.J.SA;

/**
 * The selection actions of Edit and the entity menu that add to the top graph's selection
 * (path, similar siblings): Ann links to two phones and a URL, the URL to a domain. (Those that
 * replace the selection show the main window's wait cursor, so they are checked in the program.)
 */
public class SelectionActionsTest {
    /**
     * Shared by every test in the class. run() clears the selection first, so the tests do not
     * depend on their order.
     */
    private static GraphID graphID;
    private static EntityID ann, phone1, phone2, url, domain;

    @BeforeClass
    public static void topGraph() throws Exception {
        GraphEditingTest.userDir();
        graphID = newGraph();
        ElneroEntity a = entity(graphID, "elnero.Person", "Ann Lee");
        ElneroEntity p1 = entity(graphID, "elnero.PhoneNumber", "+1 555 0100");
        ElneroEntity p2 = entity(graphID, "elnero.PhoneNumber", "+1 555 0199");
        ElneroEntity u = entity(graphID, "elnero.URL", "http://localhost/ann");
        ElneroEntity d = entity(graphID, "elnero.Domain", "localhost");
        // Links: Ann to both phones and to the URL, and the URL to the domain. Every expected set
        // below follows from this shape.
        transact(graphID, "Add", GraphTransactions.addEntitiesAndLinks(List.of(a, p1, p2, u, d), Map.of(
                link(graphID), new LinkEntityIDs(a.getID(), p1.getID()),
                link(graphID), new LinkEntityIDs(a.getID(), p2.getID()),
                link(graphID), new LinkEntityIDs(a.getID(), u.getID()),
                link(graphID), new LinkEntityIDs(u.getID(), d.getID())), Collections.emptyMap(), false, false));
        ann = (EntityID) a.getID();
        phone1 = (EntityID) p1.getID();
        phone2 = (EntityID) p2.getID();
        url = (EntityID) u.getID();
        domain = (EntityID) d.getID();
        // the graph window's view and cookie, as the top graph
        SA viewGraph = GraphViewManager.getDefault().getViewGraph(graphID);
        // The proxy answers only getViewGraph. Every other method returns null, which throws a
        // NullPointerException if that method has a primitive return type.
        GraphView view = (GraphView) Proxy.newProxyInstance(GraphView.class.getClassLoader(), new Class<?>[]{GraphView.class},
                (proxy, method, args) -> method.getName().equals("getViewGraph") ? viewGraph : null);
        // The cookie is registered under the graph ID, so a lookup by graph reaches the same proxy
        // view.
        GraphViewStorageUtility.putGraphViewCookie(graphID, (GraphViewCookie) Proxy.newProxyInstance(GraphView.class.getClassLoader(),
                new Class<?>[]{GraphViewCookie.class}, (proxy, method, args) -> method.getName().equals("getGraphView") ? view : null));
        GraphSelectionContext.instance();
        TopGraphViewRegistry.getDefault().onTopGraphViewChanged(null, view);
    }

    /**
     * Precondition: the selection holds only the five entities above. The result is the model
     * selection after the action has run.
     */
    private static Set<EntityID> run(Class<? extends SystemAction> action, Set<EntityID> selection) {
        // All five are deselected first, so a selection left by an earlier test cannot leak into
        // this one.
        GraphSelection.forGraph(graphID).setModelEntitiesSelected(Set.of(ann, phone1, phone2, url, domain), false);
        GraphSelection.forGraph(graphID).setModelEntitiesSelected(selection, true);
        // the graph view shows the selection on its nodes
        SA viewGraph = GraphViewManager.getDefault().getViewGraph(graphID);
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graphID);
        // Nodes outside the selection are deselected explicitly, so the view and the model agree
        // before the action runs.
        for (E nodes = viewGraph.¤(); nodes.ok(); nodes.next()) {
            viewGraph.f(nodes.B()).setSelected(selection.contains(wrapper.entityID(nodes.B())));
        }
        // The action runs on this thread, so its result is read straight after.
        SystemAction.get(action).actionPerformed(new ActionEvent(SelectionActionsTest.class, 0, null));
        return GraphSelection.forGraph(graphID).getSelectedModelEntities();
    }

    @Test
    public void thePathBetweenTheSelectedIsAdded() {
        // Phone1 reaches the domain through Ann and the URL, so both are added. Phone2 is not on
        // that path and stays out.
        assertEquals(Set.of(phone1, ann, url, domain), run(AddInbetweenAction.class, Set.of(phone1, domain)));
    }

    @Test
    public void siblingsOfTheSameTypeAreAdded() {
        // Phone2 shares parent Ann and the phone type. The URL is also Ann's child but of another
        // type, so it is left out.
        assertEquals(Set.of(phone1, phone2), run(AddCommonSiblingsAction.class, Set.of(phone1)));
    }

    @Test
    public void aFindWithALeadingExclamationMarkGivesTheEntitiesWithoutTheText() throws Exception {
        // the find bar's query, limited to phone numbers
        Map<String, Object> phones = Map.of("type", GraphEditingTest.registry.get("elnero.PhoneNumber"));
        GraphDataStoreReader reader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphDataStore().getDataStoreReader();
        assertEquals(Set.of(phone2), reader.searchEntities(DefaultGraph2DViewAdapter.toSearchOptions("0199", phones)));
        // The exclamation mark negates the text. The type filter keeps the non-phone entities out
        // of the negated result.
        assertEquals(Set.of(phone1), reader.searchEntities(DefaultGraph2DViewAdapter.toSearchOptions("!0199", phones)));
    }
}
