package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.GraphWrapper;

import org.openide.util.lookup.InstanceContent;

import dalrarel.A.A.H;

/**
 * Lookup convertor that resolves an edge to its ElneroLink through the wrapped graph when the
 * lookup asks for it.
 */
public class EdgeToLinkConverter implements InstanceContent.Convertor<H, ElneroLink> {
    private GraphWrapper _graph;

    public EdgeToLinkConverter(GraphWrapper graph) {
        _graph = graph;
    }
    
    @Override
    public ElneroLink convert(H edge) {
        return getGraph().link(edge);
    }

    @Override
    public Class<? extends ElneroLink> type(H obj) {
        return ElneroLink.class;
    }

    @Override
    public String id(H obj) {
        // Edges with equal hash codes get the same id.
        return String.valueOf(obj.hashCode());
    }

    @Override
    public String displayName(H edge) {
        return edge.toString();
    }

    /**
     * @return the _graph
     */
    public GraphWrapper getGraph() {
        return _graph;
    }
}
