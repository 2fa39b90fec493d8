/*
 * Text filter for the list outline that keeps nodes whose display name or entity type name
 * contains the filter text, ignoring case. A leading "!" inverts the match, and a null or empty
 * pattern accepts every row.
 */
package com.dalnono.elnero.detailview;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.outline.TextQuickFilter;

import org.openide.nodes.Node;

class EntityQuickFilter implements TextQuickFilter{
    private String _text;
    private String _lowercase;
    private boolean _negated = false;
    /**
     * Starts true so a filter whose text was never set accepts every row.
     */
    private boolean _nullOrEmpty = true;

    @Override
    public boolean accept(Object obj) {
        if(_nullOrEmpty){
            return true;
        }
        
        if (obj instanceof Node) {
            Node node = (Node) obj;
            // Name and type are lowercased to match the lowercased pattern; a node without an
            // ElneroEntity keeps an empty type and is matched on its name alone.
            String displayName = node.getDisplayName().toLowerCase();
            String type = "";
            ElneroEntity e = (ElneroEntity) node.getLookup().lookup(ElneroEntity.class);
            if(e != null){
                type = e.getTypeName().toLowerCase();
            }
            boolean contains =  displayName.contains(_lowercase) || type.contains(_lowercase);
            if (_negated) {
                return !contains;
            }
            else {
                return contains;
            }
        }

        // Once a pattern is set, rows that are not nodes are rejected.
        return false;
    }

    @Override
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
        if(_text == null){
            _lowercase = "";
            _negated = false;
        }
        else {
            String lowerCase = text.toLowerCase();
            // Example: "!Person" becomes the pattern "person" with negation, so matching rows are
            // hidden; a lone "!" leaves an empty pattern, which accepts all rows.
            if(lowerCase.startsWith("!")){
                _lowercase = lowerCase.substring(1);
                _negated = true;
            }
            else {
                _lowercase = lowerCase;
                _negated = false;
            }
        }
        _nullOrEmpty = StringUtilities.isNullOrEmpty(_lowercase);
    }
}
