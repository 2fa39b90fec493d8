/*
 * Supplies the per-item copy step for ElneroGraphCopyFactory. The cloneData flag decides whether
 * entities and links are shared with the source graph or replaced by their createCopy() result.
 */
package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

import dalrarel.A.D.m;

/**
 * Factory class that allows copying of graph contents.
 *
 */
public class DefaultElneroGraphCopyFactory extends ElneroGraphCopyFactory
{
    private boolean _cloneData;

    public DefaultElneroGraphCopyFactory(m._E options, boolean cloneData)
    {
        super(options);
        _cloneData = cloneData;
    }

    @Override
    protected ElneroEntity copyEntity(ElneroEntity ent)
    {
        // Null passes through unchanged even when cloning, so createCopy is never called on null;
        // the same rule holds for links.
        if(_cloneData && ent != null)
            return ent.createCopy();
        else
            return ent;
    }

    @Override
    protected ElneroLink copyLink(ElneroLink link)
    {
        if(_cloneData && link != null)
            return link.createCopy();
        else
            return link;
    }
}
