package com.dalnono.elnero.core;

import com.dalnono.elnero.util.StringUtilities;

/**
 * Link identifier built on Guid. Instances come from the static create and parse factories.
 */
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
     * Parses a base-36 text (lowercased first) as an unsigned long. A null id throws from
     * toLowerCase.
     */
    public static LinkID parse(String id) {
        long longID = StringUtilities.parseUnsignedLong(id.toLowerCase(), 36);
        return new LinkID(longID);
    }
}
