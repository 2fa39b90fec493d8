package com.dalnono.elnero.entity.api.inheritance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalrarel.A.A.A;
import dalrarel.A.A.D;
import dalrarel.A.A.H;
import dalrarel.A.A.J;
import dalrarel.A.A.X;
import dalrarel.A.A.Y;
import dalrarel.A.F.B;
import dalrarel.A.F.I;

/**
 * This class allows for a list of inherited entities via multiple inheritance
 * to be linearized according to topology. The result is the inferred
 * (topologically sorted) list of entities where the last entity is the base
 * entity (topologically first).
 */
public class MultiInheritanceAdapter<T> {
    private static final boolean DEBUG = false;
    private final InheritanceProvider<T> _provider;
    private T _item;
    private Map<T, List<T>> _inheritanceMap;
    private D _graph;
    private Map<T, Y> _itemToNodeMap;
    private Map<Y, T> _nodeToItemMap;
    
    public MultiInheritanceAdapter(InheritanceProvider<T> provider) {
        _provider = provider;
    }
    
    /**
     * Get the topologically sorted list of entities. Cycles are ignored.
     *
     * @param item The item that you want to linearize
     *
     * @return The topologically sorted inherited list of entities.
     */
    public List<T> getTopologicalInheritanceList(T item) {
        // The fast paths only apply when a single base is the root; a single non-root base still
        // needs the full graph because that base may itself inherit from several items.
        List<T> baseItems = _provider.getBaseItems(item);
        
        //Fast path
        if(baseItems.isEmpty())
            return Arrays.asList(item);
        else if(baseItems.size() == 1) {
            T baseItem = baseItems.get(0);
            if(baseItem != null && baseItem.equals(_provider.getRootItem()))
                return Arrays.asList(item, baseItem);
        }
        
        // State is kept in fields and rebuilt on every call, so one adapter instance must not be
        // used by two threads at once.
        _item = item;
        createInheritanceMap();
        createInheritanceGraph();
        removeCycles();
        
        // Items come out in topological order, so the requested item precedes its bases and the
        // root, which has no outgoing edge, comes last.
        return createTopologicalList();
    }
    
    private void createInheritanceMap() {
        _inheritanceMap = new HashMap<T, List<T>>();
        
        T rootItem = _provider.getRootItem();
        if (rootItem != null) {
            // The root is added first so it always has a node, even when no item reaches it;
            // removeCycles looks up its node when redirecting a removed edge.
            _inheritanceMap.put(rootItem, _provider.getBaseItems(rootItem));
        }
        createInheritanceMapRecursive(_item);
    }
    
    private void createInheritanceMapRecursive(T item) {
        // Already-mapped items are skipped, which both avoids repeated work for shared bases and
        // stops the recursion on inheritance cycles.
        if (_inheritanceMap.containsKey(item)) {
        } else {
            List<T> baseItems = _provider.getBaseItems(item);
            // An item whose base list is null gets no entry and therefore no graph node.
            if (baseItems != null) {
                baseItems = getValidBaseItems(baseItems);
                _inheritanceMap.put(item, baseItems);
                for (T baseItem : baseItems) {
                    createInheritanceMapRecursive(baseItem);
                }
            }
        }
    }
    
    /**
     * Some base items may not be in the entity provider. Such items are invalid
     * and may not be part of the graph.
     *
     * @param baseItems the candidate base items
     *
     * @return the base items known to the provider, or the root item if none remain
     */
    private List<T> getValidBaseItems(List<T> baseItems) {
        List<T> validBaseItems = new ArrayList<T>();
        
        for (T baseItem : baseItems) {
            // A null base list from the provider is what marks an item as unknown here.
            if (_provider.getBaseItems(baseItem) != null) {
                validBaseItems.add(baseItem);
            }
        }
        
        //If no base items remain (i.e. they fell out), then the root item is the base
        if ((validBaseItems.isEmpty()) && (_provider.getRootItem() != null)) {
            validBaseItems.add(_provider.getRootItem());
        }
        
        return validBaseItems;
    }
    
    private void createInheritanceGraph() {
        _graph = new D();
        _itemToNodeMap = new HashMap<T, Y>();
        _nodeToItemMap = new HashMap<Y, T>();
        
        for (T item : _inheritanceMap.keySet()) {
            Y node = _graph.w();
            _itemToNodeMap.put(item, node);
            _nodeToItemMap.put(node, item);
        }
        
        for (T item : _inheritanceMap.keySet()) {
            List<T> baseItems = _inheritanceMap.get(item);
            for (T baseItem : baseItems) {
                // Edges point from an item to each of its bases, so a base lies after everything
                // inheriting from it in the sorted list.
                _graph.A(_itemToNodeMap.get(item), _itemToNodeMap.get(baseItem));
            }
        }
    }
    
    /**
     * Iterates over all remaining cycles, removing one edge at a time, until
     * the graph is acyclic.
     */
    private void removeCycles() {
        Y startNode = _itemToNodeMap.get(_item);
        Y rootNode = _itemToNodeMap.get(_provider.getRootItem());
        // Edge weights are 1 over the shortest path length from the requested item to the edge's
        // source, so nearer edges weigh more; edges leaving the requested item itself weigh 1.0.
        FurthestEdge eval = new FurthestEdge(_graph, startNode);
        
        boolean cycleRemoved;
        do {
            cycleRemoved = false;
            H removedEdge = null;
            
            J selectedEdges = _graph.Ï();
            I.A(_graph, selectedEdges, eval);
            
            Double minWeight = null;
            //Rather than just arbitrarily removing the first edge we encounter,
            //we select the furthest edge, then the second furthest, etc.
            for (H edge : _graph.ª()) {
                if (selectedEdges.getBool(edge)) {
                    double weight = eval.getDouble(edge);
                    // The smallest weight is the edge whose source is furthest from the requested
                    // item, e.g. 1/4 beats 1/2, so links close to the requested item are kept.
                    if ((minWeight == null) || (weight < minWeight)) {
                        minWeight = weight;
                        removedEdge = edge;
                    }
                }
            }
            // The selection map is released each pass because a fresh one is created on the next
            // pass.
            _graph.A(selectedEdges);
            
            //If there was a cycle, remove it
            if (removedEdge != null) {
                T fromItem = _nodeToItemMap.get(removedEdge.X());
                T toItem = _nodeToItemMap.get(removedEdge.V());
                
                System.out.println("WARNING: Cyclic inheritance detected for " + _item + "! " + fromItem +
                                   " -> " + toItem + " ignored.");
                
                List<T> fromItemBaseItems = _inheritanceMap.get(fromItem);
                fromItemBaseItems.remove(toItem);
                // An item left with no bases is relinked to the root so it stays below the root in
                // the ordering instead of becoming a separate top.
                if (fromItemBaseItems.isEmpty() && (_provider.getRootItem() != null)) {
                    fromItemBaseItems.add(_provider.getRootItem());
                    
                    //Repurpose the edge so that it points to the root node
                    _graph.B(removedEdge, removedEdge.X(), rootNode);
                } else {
                    //Remove the edge from the graph
                    _graph.H(removedEdge);
                }
                
                cycleRemoved = true;
            }
        }
        while (cycleRemoved);
    }
    
    /**
     * Perform topological sort to get the list.
     *
     * @return the items in topological order
     */
    private List<T> createTopologicalList() {
        X topological =
            B.A(_graph);
        List<T> topologicalEntities = new ArrayList<T>();
        for (Y node : topological.ģ()) {
            topologicalEntities.add(_nodeToItemMap.get(node));
        }
        return topologicalEntities;
    }
    
    private static class FurthestEdge extends dalrarel.A.D.D {
        private final D _graph;
        private final Y _startNode;
        
        public FurthestEdge(D graph, Y startNode) {
            _graph = graph;
            _startNode = startNode;
        }
        
        public double getDouble(Object obj) {
            H edge = (H)obj;
            Y stopNode = edge.X();
            if(_startNode.equals(stopNode))
                return 1.0;
            
            A shortestPath =
                dalrarel.A.F.H.A(_graph, _startNode, stopNode, true);
            return 1.0 / shortestPath.size();
        }
    }
}
