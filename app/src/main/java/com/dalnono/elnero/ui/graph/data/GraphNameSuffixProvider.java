package com.dalnono.elnero.ui.graph.data;

/**
 * Found in a graph data object's lookup; each non-empty suffix is appended to the graph's tab title.
 */
public interface GraphNameSuffixProvider {

    /**
     * An empty suffix adds nothing to the title.
     */
    String getGraphNameSuffix();
}
