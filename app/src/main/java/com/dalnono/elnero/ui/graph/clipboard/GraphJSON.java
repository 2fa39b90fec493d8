package com.dalnono.elnero.ui.graph.clipboard;

/**
 * Graph JSON text of a graph, as placed on or read from the clipboard.
 */
public class GraphJSON {
    private final String _text;

    /**
     * The text is kept as given and is not parsed or checked.
     */
    public GraphJSON(String text) {
        _text = text;
    }

    public String getText() {
        return _text;
    }
}
