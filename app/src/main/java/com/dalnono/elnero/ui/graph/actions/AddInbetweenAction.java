/*
 * Adds to the view selection the nodes that F.A reports when it is run from each node in an array
 * taken from the view graph toward all later nodes in that array. The same boolean map e._F is
 * reused on every pass. The collected nodes are turned into entity IDs through the graph's wrapper
 * and added to the view selection in one call after the loop. After that, the map is passed to
 * graph.A(map), and graph.Ì() and graph.£() bracket the whole run.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.GraphView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import dalrarel.A.A.A;
import dalrarel.A.A.X;
import dalrarel.A.A.Y;
import dalrarel.A.D.e;
import dalrarel.A.F.F;
import dalrarel.A.J.SA;

public class AddInbetweenAction extends TopGraphSelectionContextAction {
    @Override
    public String getName() {
        return "Add Path";
    }
    
    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/AddInbetween.png";
    }

    

    @Override
    protected void actionPerformed(GraphView graphView) {
        SA graph = graphView.getViewGraph();
        GraphID graphID = GraphIDProvider.forGraph(graph);
        GraphSelection selection = GraphSelection.forGraph(graphID);
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graphID);
        
        // A set, so a node returned for several start nodes is selected only once.
        Set<EntityID> toSelect = new HashSet<>();

        graph.Ì();
        Y[] nodes = new X(graph.Ĉ()).ģ();
        e._F map = new e._F(graph.º(), false);
        // Stops before the last node, which has no later node to pair with; with fewer than two
        // nodes the loop never runs and an empty set is added.
        for (int i = 0; i < nodes.length - 1; i++) {
            Y yNode1 = nodes[i];
            map.A(false);
            // Mark every node after the current one as a path target
            for (int j = i + 1; j < nodes.length; j++) {
                Y yNode2 = nodes[j];
                map.setBool(yNode2, true);
            }
            X newNodes = new X();
            // yNode1 is the start and the map marks the nodes after index i, so each pair is
            // covered once: for nodes a, b, c, the first pass starts at a with b and c marked, and
            // the second starts at b with only c marked.
            F.A(graph, yNode1, map, false, 1000, new A(), newNodes);
            Iterator itr = newNodes.iterator();
            
            while (itr.hasNext()) {
                Y newNode = (Y) itr.next();
                // Each returned node is mapped through the wrapper for this graph's ID, and the
                // resulting EntityID is what gets selected.
                EntityID entityID = wrapper.entityID(newNode);
                toSelect.add(entityID);
            }
        }

        selection.addSelectedViewEntities(toSelect);
        graph.A(map);
        
        graph.£();
    }
}
