package com.dalnono.elnero.ui.graph.data;

import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;

import org.openide.windows.TopComponent;

import dalrarel.A.A.D;
import dalrarel.A.I.H;

public class GraphDataUtils {
    /**
     * Returns the data object of the open editor whose graph hierarchy contains the given graph,
     * or null if none matches.
     */
    public static GraphDataObject getGraphDataObject(D graph){
        TopComponent[] openTabs = GraphEditorRegistry.getDefault().getOpen();
        for (TopComponent openTab : openTabs) {
            GraphCookie cookie = (GraphCookie) openTab.getLookup().lookup(GraphCookie.class);
            if (cookie != null) {
                H hierarchy = H.F(cookie.getGraph());
                // Matching goes through the hierarchy, so a nested graph resolves to the data
                // object of its enclosing editor.
                if (hierarchy != null && hierarchy.L(graph)) {
                    if (cookie instanceof GraphDataObject) {
                        return (GraphDataObject) cookie;
                    }
                }
            }
            
        }
        return null;
    }
}
