/*
 * Decides which outline entries stay visible under a case-insensitive text filter on transform
 * sets. A node is judged by its nearest enclosing transform set node, so children stay or go with
 * their set. Objects that are not nodes always pass. setText must run before accept, because the
 * stored text starts as null.
 */
package com.dalnono.elnero.transform.manager.sets;

import com.dalnono.elnero.transform.manager.nodes.TransformSetNode;
import com.dalnono.elnero.util.ui.outline.TextQuickFilter;

import org.openide.nodes.Node;

class TransformSetQuickFilter implements TextQuickFilter {
    private String _text;

    public TransformSetQuickFilter() {
    }

    @Override
    public boolean accept(Object obj) {
        if(obj instanceof TransformSetNode) {
            return this.accept((TransformSetNode) obj);
        }
        else if(obj instanceof Node) {
            TransformSetNode node = this.findSetNode((Node)obj);
            return this.accept(node);
        }
        
        return true;
    }

    private TransformSetNode findSetNode(Node node) {
        // Climbs parents until it reaches a set node or runs past the root, where the result is
        // null.
        while(node != null && !(node instanceof TransformSetNode)) {
            node = node.getParentNode();
        }
        
        return (TransformSetNode) node;
    }
    
    private boolean accept(TransformSetNode node) {
        if(node == null) {
            return false;
        }
        
        String displayName = node.getDisplayName().toLowerCase();
        String description = node.getShortDescription().toLowerCase();
        
        // Both sides are lowercased, so the text "dns" matches the display name "DNS Lookup".
        return displayName.contains(_text) || description.contains(_text);
    }

    @Override
    public String getText() {
        return _text;
    }

    @Override
    public void setText(String text) {
        _text = text.toLowerCase();
    }
}
