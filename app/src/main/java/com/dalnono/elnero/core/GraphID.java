/*
 * Graph identifier built on Guid, either created fresh or parsed from unsigned base-36 text.
 */
package com.dalnono.elnero.core;

public class GraphID extends Guid {
    protected GraphID(long value) {
        super(value);
    }
    
    protected GraphID() {
    }

    public static GraphID create() {
        return new GraphID();
    }
    
    public static GraphID parse(String guid) {
        // "10" parses to 36; text outside the unsigned long range throws NumberFormatException.
        long value = Long.parseUnsignedLong(guid.toLowerCase(), 36);
        return new GraphID(value);
    }
}
