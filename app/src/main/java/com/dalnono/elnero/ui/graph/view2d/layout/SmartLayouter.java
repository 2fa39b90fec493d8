/*
 * Abstract base for layouters with a core layouter that map nodes between the graph passed to
 * initialize and the graph reached from it. initialize collects each level that is a Y, following
 * Ø() from one level to the next, and keeps the first level that is not a Y as the original graph.
 * getOriginalNode maps a node through the levels in collected order, and getLayoutNode maps one
 * back in reverse order.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dalrarel.A.A.D;
import dalrarel.A.A.I;
import dalrarel.A.G.RA;
import dalrarel.A.G.Y;
import dalrarel.A.G.n;

public abstract class SmartLayouter implements n {
    private n _coreLayouter;
    private RA _layoutGraph;
    private D _originalGraph;
    private List<Y> _layoutGraphs;

    public SmartLayouter()
    {
    }

    public void setCoreLayouter(n coreLayouter)
    {
        _coreLayouter = coreLayouter;
    }

    public n getCoreLayouter()
    {
        return _coreLayouter;
    }
    
    protected RA getLayoutGraph()
    {
        return _layoutGraph;
    }

    protected D getOriginalGraph()
    {
        return _originalGraph;
    }

    protected List<Y> getLayoutGraphHierarchy()
    {
        // Requires initialize first: before it and after uninitialize the list is null, and
        // Collections.unmodifiableList throws NullPointerException.
        return Collections.unmodifiableList(_layoutGraphs);
    }

    protected void initialize(RA graph)
    {
        _layoutGraph = graph;
        _originalGraph = graph;

        _layoutGraphs = new ArrayList<Y>();
        // If the given graph is not a Y, the list stays empty, the original graph is the given
        // one, and both node mappings return their argument unchanged.
        while ((Object) _originalGraph instanceof Y) {
            Y copiedGraph = (Y) (Object) _originalGraph;
            _layoutGraphs.add(copiedGraph);
            _originalGraph = (D) copiedGraph.Ø();
        }
    }

    protected void uninitialize()
    {
        _layoutGraph = null;
        _originalGraph = null;
        _layoutGraphs = null;
    }

    protected void disposeNodeMap(RA graph, Object key)
    {
        Object mapObj = graph.B(key);
        if (mapObj instanceof I) {
            graph.A((I) mapObj);
        }
        graph.E(key);
    }

    protected dalrarel.A.A.Y getOriginalNode(dalrarel.A.A.Y lonely)
    {
        dalrarel.A.A.Y node = lonely;
        for (Y curGraph : getLayoutGraphHierarchy())
            node = (dalrarel.A.A.Y) curGraph.Y(node);
        return node;
    }

    protected dalrarel.A.A.Y getLayoutNode(dalrarel.A.A.Y node)
    {
        List<Y> stack = getLayoutGraphHierarchy();
        for (int i = stack.size() - 1; i >= 0; i--) {
            node = stack.get(i).M(node);
        }
        return node;
    }
}
