package com.dalnono.elnero.ui.graph.clipboard;

import java.awt.datatransfer.DataFlavor;

/**
 * Data flavors of the graph clipboard.
 */
public class ElneroFlavor {
    /**
     * GraphML text of copied entities, carried as a GraphML object.
     */
    public static final DataFlavor graphMLFlavor = new DataFlavor(GraphML.class, "GraphML");

    /**
     * Holds only constants and is never instantiated.
     */
    private ElneroFlavor() {
    }
}
