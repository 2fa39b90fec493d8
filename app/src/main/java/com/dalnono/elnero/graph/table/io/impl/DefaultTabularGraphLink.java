/*
 * A link between a source and a target entity, carrying its own column-to-property map and an
 * index that is shown by toString.
 */
package com.dalnono.elnero.graph.table.io.impl;

import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.typing.PropertyDescriptor;

/**
 * Default tabular graph link
 *
 */
public class DefaultTabularGraphLink extends PropertyToColumnMapImpl implements TabularGraphLink {
    private final TabularGraphEntity _source;
    private final TabularGraphEntity _target;
    /**
     * Stays 0 unless it is set or copied from another link.
     */
    private int _index;

    public DefaultTabularGraphLink(TabularGraphEntity source, TabularGraphEntity target) {
        this._source = source;
        this._target = target;
    }

    /**
     * Endpoints come from the caller, not from the link, so a copied graph can point the link at
     * its own entity copies. The index and descriptors come from the link.
     */
    public DefaultTabularGraphLink(TabularGraphLink link, TabularGraphEntity source, TabularGraphEntity target) {
        this(source, target);
        this._index = link.getIndex();
        for (int column : link.getColumns()) {
            PropertyDescriptor pd = new PropertyDescriptor(link.getProperty(column));
            this.put(column, pd);
        }
    }

    @Override
    public int getIndex() {
        return _index;
    }

    public void setIndex(int index) {
        this._index = index;
    }

    @Override
    public TabularGraphEntity getSource() {
        return _source;
    }

    @Override
    public TabularGraphEntity getTarget() {
        return _target;
    }

    @Override
    public String toString() {
        // Produces text such as "Link 3 (A -> B)", where A and B are the endpoint spec names.
        final StringBuilder sb = new StringBuilder();
        sb.append("Link ");
        sb.append(_index);
        sb.append(" (");
        sb.append(_source.getEntitySpecName());
        sb.append(" -> ");
        sb.append(_target.getEntitySpecName());
        sb.append(")");
        return sb.toString();
    }
}
