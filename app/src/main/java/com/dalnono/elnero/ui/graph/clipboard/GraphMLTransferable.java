package com.dalnono.elnero.ui.graph.clipboard;

import org.openide.util.datatransfer.ExTransferable;

/**
 * Carries a GraphML object in the GraphML flavor.
 */
class GraphMLTransferable extends ExTransferable.Single {
    private final GraphML _graphML;

    public GraphMLTransferable(GraphML graphML) {
        super(ElneroFlavor.graphMLFlavor);
        _graphML = graphML;
    }

    @Override
    protected Object getData() {
        // Returns the stored GraphML object itself every time.
        return _graphML;
    }
}
