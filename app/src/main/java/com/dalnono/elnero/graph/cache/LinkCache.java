/*
 * A part cache that holds links keyed by their link IDs, with the name and capacity passed
 * straight through.
 */
package com.dalnono.elnero.graph.cache;

import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;

public class LinkCache extends PartCache<LinkID, ElneroLink> {
    public LinkCache(String name, int capacity) {
        super(name, capacity);
    }
}
