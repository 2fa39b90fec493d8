/*
 * Filters outline nodes by matching the typed text, ignoring case, against a node's display name
 * or its entity's type name. setText splits the text into a lowercase needle and a negation flag,
 * and accept reads both. For example, "!person" gives needle "person", negated; a node named
 * "Alice" whose type is "Person" matches on type, so it is rejected.
 */
package com.dalnono.elnero.view.list;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.util.ui.outline.TextQuickFilter;

import org.openide.nodes.Node;

class EntityQuickFilter implements TextQuickFilter {
    
    private String _text;
    private String _lowercase;
    private boolean _negated;
    
    public EntityQuickFilter() {
        _negated = false;
    }

    @Override
    public boolean accept(Object o) {
        if(o instanceof Node) {
            Node n = (Node) o;
            String name = n.getDisplayName().toLowerCase();
            String type = "";
            // With no entity in the node's lookup, type stays "", so only the display name can
            // match a non-empty needle.
            ElneroEntity e = n.getLookup().lookup(ElneroEntity.class);
            if(e != null) {
                type = e.getTypeName().toLowerCase();
            }
            
            // String.contains("") is true, so an empty needle matches every node; text "!" alone
            // therefore rejects every node.
            boolean accept = name.contains(_lowercase) || type.contains(_lowercase);
            if(_negated) {
                accept = !accept;
            }
            
            return accept;
        }
        
        // Objects that are not Nodes are rejected whether or not the filter is negated.
        return false;
    }
    
    public boolean isNegated() {
        return _negated;
    }

    @Override
    public String getText() {
        return _text;
    }

    @Override
    public void setText(String text) {
        _text = text;
        // Null text resets to an empty needle that is not negated, which accepts every Node.
        if(_text == null) {
            _lowercase = "";
            _negated = false;
        }
        else {
            String t = text.toLowerCase();
            // a leading "!" inverts the match
            if(t.startsWith("!")) {
                // Only the first "!" is stripped, so "!!a" gives needle "!a" and the match is
                // negated.
                _lowercase = t.substring(1);
                _negated = true;
            }
            else {
                _lowercase = t;
                _negated = false;
            }
        }
    }
}
