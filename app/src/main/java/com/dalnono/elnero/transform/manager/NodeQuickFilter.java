/*
 * Matches outline rows against a search string case-insensitively. The text is lowercased once in
 * setText, and each node's display name and short description are lowercased in accept.
 */
package com.dalnono.elnero.transform.manager;

import com.dalnono.elnero.util.ui.outline.TextQuickFilter;

import org.openide.nodes.Node;

/**
 * Search filter based on nodes' name or description.
 */
class NodeQuickFilter implements TextQuickFilter {
    private String _text;

    public NodeQuickFilter() {
    }
    
    public boolean accept(Object o) {
        if(o instanceof Node) {
            Node node = (Node) o;
            String name = node.getDisplayName().toLowerCase();
            String desc = node.getShortDescription().toLowerCase();
            return name.contains(_text) || desc.contains(_text);
        }
        // Objects that are not nodes never match.
        return false;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text.toLowerCase();
    }
}
