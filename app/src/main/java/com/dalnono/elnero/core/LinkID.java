/*
 * A typed Guid for links, created fresh or from a long by the static factories, or parsed from
 * text.
 */
package com.dalnono.elnero.core;

public class LinkID extends Guid {
    protected LinkID(long id) {
        super(id);
    }
    
    protected LinkID() {
        super();
    }

    public static LinkID create() {
        return new LinkID();
    }

    public static LinkID create(long id) {
        return new LinkID(id);
    }

    /**
     * Reads the text as an unsigned base-36 long, so "z" gives 35. A null id throws
     * NullPointerException, and bad or out-of-range text throws NumberFormatException.
     */
    public static LinkID parse(String id) {
        long longID = Long.parseUnsignedLong(id.toLowerCase(), 36);
        return new LinkID(longID);
    }
}
