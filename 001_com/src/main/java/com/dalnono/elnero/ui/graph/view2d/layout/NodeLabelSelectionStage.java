/*
 * Runs the core layout with a boolean provider attached to the graph under
 * NODE_LABEL_SELECTION_DP_KEY that is true only for k objects sitting at index 3 of their node's
 * array from N. It first indexes those arrays for every node, passes the key to a dalrarel.A.G.E.D
 * core layouter around doLayoutCore, then calls R(null) and J with the key.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

import dalrarel.A.A.E;
import dalrarel.A.A.M;
import dalrarel.A.A.Y;
import dalrarel.A.D.D;
import dalrarel.A.D.d;
import dalrarel.A.G.AA;
import dalrarel.A.G.NA;
import dalrarel.A.G.k;
import dalrarel.A.G.l;

public class NodeLabelSelectionStage extends AA
{
    static final String NODE_LABEL_SELECTION_DP_KEY = "NODE_LABEL_SELECTION_DP_KEY";

    public boolean canLayout(NA nAA)
    {
        return canLayoutCore(nAA);
    }

    public void doLayout(final NA graph)
    {
        // Maps each entry of every node's N array to its position in that array; an object met
        // twice keeps its last position.
        final M nodeLabelLayoutIndexMap = d.A();

        E nC = graph.Ñ();
        while (nC.ok()) {
            Y node = nC.node();

            k[] nLabels = graph.N((Object) node);
            for (int i = 0; i < nLabels.length; i++) {
                nodeLabelLayoutIndexMap.setInt(nLabels[i], i);
            }
            nC.next();
        }

        // Only the label at layout index 3 is selected
        D labelSelectionDp = new D() {
            public boolean getBool(Object dataHolder)
            {
                return dataHolder instanceof k &&
                        nodeLabelLayoutIndexMap.getInt(dataHolder) == 3;
            }

        };
        graph.A(NODE_LABEL_SELECTION_DP_KEY, labelSelectionDp);

        l coreLayouter = getCoreLayouter();
        // Only this layouter type is handed the key, so other core layouters run without it.
        if (coreLayouter instanceof dalrarel.A.G.E.D) {
            dalrarel.A.G.E.D layouter = (dalrarel.A.G.E.D) coreLayouter;
            layouter.R(NODE_LABEL_SELECTION_DP_KEY);
        }

        doLayoutCore(graph);

        // Same check as before, so R(null) only follows an earlier R(key).
        if (coreLayouter instanceof dalrarel.A.G.E.D) {
            dalrarel.A.G.E.D layouter = (dalrarel.A.G.E.D) coreLayouter;
            layouter.R(null);
        }

        graph.J(NODE_LABEL_SELECTION_DP_KEY);
    }
}
