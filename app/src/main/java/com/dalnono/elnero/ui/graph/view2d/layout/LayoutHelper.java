/*
 * Applies layout settings to the GraphView registered for a graph's model graph. When dontLayout
 * is true, the view is frozen around the setLayout call and then restored to its previous frozen
 * state. The method returns silently when there is no graph or no registered view.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewRegistry;

import dalrarel.A.A.D;

public class LayoutHelper {
    public static void setLayout(GraphID graphID, String viewGraphName, LayoutSettings layoutSettings, boolean dontLayout) {
        D modelGraph = ElneroGraphManager.getWrapper(graphID).getGraph();
        D viewGraph = modelGraph;
        if (viewGraph != null) {
            GraphView graphView = GraphViewRegistry.get(viewGraph);
            if (graphView != null) {
                // Read before any change so that the freeze flag can be put back exactly as it
                // was.
                boolean layoutFrozen = graphView.isLayoutFrozen();
                if (dontLayout) {
                    graphView.setFreezeLayout(true);
                }
                graphView.setLayout(layoutSettings, false);
                if (dontLayout) {
                    graphView.setFreezeLayout(layoutFrozen);
                }
            }
        }
    }
}
