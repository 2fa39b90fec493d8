package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;

import org.openide.util.lookup.InstanceContent;

/**
 * Lookup convertor giving the ElneroLinkSpec of a LinkNode's link. One instance is shared and
 * created on first use.
 */
class EdgeToLinkSpecConverter implements InstanceContent.Convertor<LinkNode, ElneroLinkSpec> {
    private static EdgeToLinkSpecConverter _instance;

    private EdgeToLinkSpecConverter() {
    }
    
    public static EdgeToLinkSpecConverter instance() {
        if (_instance == null)
            _instance = new EdgeToLinkSpecConverter();
        return _instance;
    }

    public ElneroLinkSpec convert(LinkNode obj) {
        ElneroLink link = obj.getLookup().lookup(ElneroLink.class);
        
        // Yields null when the node's lookup holds no ElneroLink.
        if (link != null)
            return ElneroLinkSpec.getSpec(link);
        else
            return null;
    }

    public Class<? extends ElneroLinkSpec> type(LinkNode obj) {
        return ElneroLinkSpec.class;
    }

    public String id(LinkNode obj) {
        return obj.toString();
    }

    public String displayName(LinkNode obj) {
        return obj.getDisplayName();
    }
}
