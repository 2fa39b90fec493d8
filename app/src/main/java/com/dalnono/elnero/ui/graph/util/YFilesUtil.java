/*
 * Picks a graph editor, reads the selected view entities of its graph and passes them with the
 * editor's view graph to clearBends. The two public entry points differ only in how they choose
 * the editor: the topmost one, or every open one whose graph view equals the argument. Both need
 * the editor's lookup to offer a GraphViewCookie and a GraphCookie and do nothing when either is
 * missing.
 */
package com.dalnono.elnero.ui.graph.util;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewCookie;

import java.util.Set;

import org.openide.windows.TopComponent;

import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.J.SA;
import dalrarel.A.J.q;

/**
 * Miscellaneous yFiles utilities.
 *
 */
public final class YFilesUtil {

    private YFilesUtil() {
    }

    /**
     * Clear all bends from the edges of the selected entities in the topmost graph view
     */
    public static void clearTopGraphSelectedEntityBends() {
        TopComponent tc = GraphEditorRegistry.getDefault().getTopmost();
        GraphViewCookie viewCookie = tc.getLookup().lookup(GraphViewCookie.class);
        if (viewCookie != null) {
            GraphView view = viewCookie.getGraphView();
            GraphCookie cookie = tc.getLookup().lookup(GraphCookie.class);
            if (cookie != null) {
                GraphID graphID = cookie.getGraphID();
                // The selection comes from GraphSelection for the cookie's graph ID, not from the
                // view itself.
                clearBends(view.getViewGraph(), GraphSelection.forGraph(graphID).getSelectedViewEntities());
            }
        }
    }

    /**
     * Clear all bends from the edges of the selected entities in the given graph view
     */
    public static void clearSelectedEntityBends(GraphView graphView) {
        if (graphView != null) {
            // If more than one open editor shows an equal view, each of them is processed.
            for (TopComponent tc : GraphEditorRegistry.getDefault().getOpen()) {
                GraphViewCookie viewCookie = tc.getLookup().lookup(GraphViewCookie.class);
                if (viewCookie != null) {
                    GraphView view = viewCookie.getGraphView();
                    if (graphView.equals(view)) {
                        GraphCookie cookie = tc.getLookup().lookup(GraphCookie.class);
                        if (cookie != null) {
                            GraphID graphID = cookie.getGraphID();
                            clearBends(view.getViewGraph(), GraphSelection.forGraph(graphID).getSelectedViewEntities());
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Maps each entity ID to its node through the graph's wrapper, walks the sequence node.I()
     * returns using ok and next, and calls clearBends on whatever graph2D.X gives for each
     * element, skipping null results. An empty ID set leaves the graph untouched.
     */
    private static void clearBends(SA graph2D, Set<EntityID> entityIDs) {
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph2D);

        for (EntityID entityID : entityIDs) {
            Y node = wrapper.node(entityID);
            Z ec = node.I();
            while (ec.ok()) {
                q realizer = graph2D.X(ec.D());
                if (realizer != null) {
                    realizer.clearBends();
                }
                ec.next();
            }
        }
    }
}
