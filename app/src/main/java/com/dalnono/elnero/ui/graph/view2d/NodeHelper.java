/*
 * Maps the graph selection objects obtained from the view onto platform Node instances through the
 * GraphNodeManager tied to that view, producing arrays suited to context menus and similar
 * node-based actions. Each method sizes its array from size() and then fills it by stepping the
 * passed cursor with ok() and next().
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.ui.graph.nodes.GraphNodeManager;

import org.openide.nodes.Node;

import dalrarel.A.A.E;
import dalrarel.A.A.Z;
import dalrarel.A.J.SA;

/**
 * Helper methods to get the nodes for the selected entities and links of a graph.
 */
final class NodeHelper {
    public static Node[] getSelectedNodes(SA view2D) {
        return getNodes(GraphNodeManager.getInstance(view2D), view2D.Ĉ());
    }
      
    public static Node[] getSelectedEdges(SA view2D) {
        return getEdges(GraphNodeManager.getInstance(view2D), view2D.ā());
    }

    public static Node[] getSelection(SA view2D) {
        GraphNodeManager manager = GraphNodeManager.getInstance(view2D);
        Z selectedEdges = view2D.ā();
        E selectedNodes = view2D.Ĉ();
        // Nodes fill the front of the array and edges follow, so the count of items each cursor
        // yields must match its size() or the array overflows or keeps null slots.
        Node[] selection = new Node[selectedNodes.size() + selectedEdges.size()];
        int i = 0;
        for (; selectedNodes.ok(); selectedNodes.next()) {
            selection[i] = manager.getNode(selectedNodes.node());
            // Checked only when assertions are enabled; otherwise a missing mapping leaves null in
            // the result.
            assert selection[i] != null;
            i++;
        }
        for (; selectedEdges.ok(); selectedEdges.next()) {
            selection[i] = manager.getNode(selectedEdges.edge());
            assert selection[i] != null;
            i++;
        }
        return selection;
    }
    
    public static Node[] getNodes(GraphNodeManager manager, E selectedNodes) {
        Node[] nodes = new Node[selectedNodes.size()];
        int i = 0;
        for (; selectedNodes.ok(); selectedNodes.next()) {
            nodes[i] = manager.getNode(selectedNodes.node());
            assert nodes[i] != null;
            i++;
        }
        return nodes;
    }
    
    public static Node[] getEdges(GraphNodeManager manager, Z selectedEdges) {
        Node[] nodes = new Node[selectedEdges.size()];
        int i = 0;
        for (; selectedEdges.ok(); selectedEdges.next()) {
            nodes[i] = manager.getNode(selectedEdges.edge());
            assert nodes[i] != null;
            i++;
        }
        return nodes;
    }
}
