/*
 * Identifies a link within a specific graph by pairing graph and link IDs.
 */
package com.dalnono.elnero.core;

public class GraphLink extends GraphPart<LinkID> {
    
    public GraphLink(GraphID graphID, LinkID linkID) {
        super(graphID, linkID);
    }
    
}
