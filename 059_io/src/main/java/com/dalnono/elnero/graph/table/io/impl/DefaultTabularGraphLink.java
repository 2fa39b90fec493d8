/*
 * Links two entities and carries its own column-to-property mapping plus an integer index, which
 * DefaultTabularGraph.getLink looks up by its decimal text. The index is 0 until setIndex is
 * called, and toString shows it with the display names of the source and target entity specs, so
 * both ends must be non-null when it is called.
 */
package com.dalnono.elnero.graph.table.io.impl;

import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.api.TabularGraphLink;

public class DefaultTabularGraphLink extends PropertyToColumnMapImpl implements TabularGraphLink
{
    private TabularGraphEntity _source;
    private TabularGraphEntity _target;
    private int _index;

    public DefaultTabularGraphLink(TabularGraphEntity source, TabularGraphEntity target)
    {
        _source = source;
        _target = target;
    }

    @Override
    public int getIndex()
    {
        return _index;
    }

    @Override
    public void setIndex(int index)
    {
        _index = index;
    }

    @Override
    public TabularGraphEntity getSource()
    {
        return _source;
    }

    @Override
    public TabularGraphEntity getTarget()
    {
        return _target;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Link ").append(_index).append(" (");
        sb.append(_source.getEntitySpec().getDisplayName());
        sb.append(" -> ");
        sb.append(_target.getEntitySpec().getDisplayName());
        sb.append(")");
        return sb.toString();
    }
}
