package com.dalnono.elnero.treelist.parts.link;

import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.treelist.parts.PartsTreelistModel;

/**
 * Each model gets its own provider, named after it.
 */
public class LinkTreelistModel extends PartsTreelistModel<LinkID, ElneroLink> {
    public LinkTreelistModel(String name, int[] columns) {
        super(name, columns, new LinkCachedLazyPartsProvider(name));
    }
}
