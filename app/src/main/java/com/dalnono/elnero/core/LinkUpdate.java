/*
 * A GenericLink that carries only a link ID and an optional type name. The ElneroLink constructor
 * copies just those two values from an existing link.
 */
package com.dalnono.elnero.core;

public class LinkUpdate extends GenericLink {    
    
    public LinkUpdate(LinkID linkID) {
        super(linkID);
    }
    public LinkUpdate(final LinkID linkID, final String type) {
        super(linkID);
        setTypeName(type);
    }
    public LinkUpdate(final ElneroLink link) {
        this(link.getID(),link.getTypeName());
    }
}
