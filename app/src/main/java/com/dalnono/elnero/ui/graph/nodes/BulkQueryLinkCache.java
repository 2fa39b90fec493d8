package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;

import java.util.Map;
import java.util.Set;

/**
 * Link cache for the bulk query and general use. 
 * Doesn't do any locking - so it's assumed that the client has locking. 
 * 
 * 
 */
public class BulkQueryLinkCache {
    /**
     * Filled once at construction; later graph changes are not reflected.
     */
    private final Map<LinkID, ElneroLink> _links;
    
    public BulkQueryLinkCache(GraphID graphID, Set<LinkID> linkIDs) {
        _links = GraphStoreHelper.getLinks(graphID, linkIDs);
    } 
    
    /**
     * Null for IDs not loaded at construction.
     */
    public ElneroLink getLink(LinkID linkID) {
        return _links.get(linkID);
    }
}
