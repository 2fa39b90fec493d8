package com.dalnono.elnero.ui.graph.clipboard;

/**
 * GraphML text of a graph, as placed on or read from the clipboard.
 */
public class GraphML {
    private final String _text;

    /**
     * The text is kept as given and is not parsed or checked.
     */
    public GraphML(String text) {
        _text = text;
    }

    public String getText() {
        return _text;
    }
}
