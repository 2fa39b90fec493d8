/*
 * Keeps the column layout of a table being read as a graph: a list of entities and a list of
 * links, each of which maps column indices to properties, plus the column count, column names and
 * header-row flag. Every change to that state is reported through firePropertyChanged with a named
 * event such as "entityAdded" or "columnRemoved". Entities are watched by one shared listener, so
 * a mapping change inside an entity surfaces as an "entityUpdated" event on the graph.
 * setColumnCount has to be called before setColumnNames, because the names must match the stored
 * count.
 */
package com.dalnono.elnero.graph.table.io.impl;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.table.io.TabularGraphDataProvider;
import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.api.TabularGraphLink;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DefaultTabularGraph extends TabularGraph
{
    private TabularGraphDataProvider _dataProvider;
    private ArrayList<TabularGraphEntity> _entities;
    private ArrayList<TabularGraphLink> _links;
    /**
     * Changed only by setColumnCount; setColumnNames rejects arrays whose length differs from this
     * value.
     */
    private int _columnCount = 0;
    private String[] _columnNames = null;
    private EntityListener _entityListener;

    public DefaultTabularGraph(TabularGraphDataProvider dataProvider)
    {
        _dataProvider = dataProvider;
        _entities = new ArrayList<TabularGraphEntity>();
        _links = new ArrayList<TabularGraphLink>();
        // One listener instance is attached to every entity the graph owns, so it can be detached
        // by reference when an entity is dropped.
        _entityListener = new EntityListener();
    }

    @Override
    public TabularGraphDataProvider getDataProvider()
    {
        return _dataProvider;
    }
    
    @Override
    public List<TabularGraphEntity> getEntities()
    {
        // The view is read-only but still reflects later changes, so callers must go through
        // putEntity and remove to change the list.
        return Collections.unmodifiableList(_entities);
    }

    @Override
    public List<TabularGraphLink> getLinks()
    {
        return Collections.unmodifiableList(_links);
    }

    @Override
    public void putEntity(ElneroEntitySpec spec, int... columnIndices)
    {
        // Clearing these columns from existing entities first keeps each column owned by at most
        // one entity; an entity left with no columns is dropped together with its links.
        remove(columnIndices); //Remove conflicts

        DefaultTabularGraphEntity e = new DefaultTabularGraphEntity(spec);
        // Each put sees the columns mapped before it, so successive columns get successive unused
        // properties: for example, the first column gets the value property and the next one gets
        // the display value property if it exists and is distinct. A column whose lookup returns
        // null is mapped to null.
        for (int columnIndex : columnIndices) {
            e.put(columnIndex, TabularGraphUtils.getNextUnusedProperty(e));
            firePropertyChanged("columnAdded", null, columnIndex);
        }
        _entities.add(e);
        // The listener is attached only after the loop, so the "mappingChanged" events fired by
        // the puts above produce no "entityUpdated" events for an entity that has not yet been
        // announced.
        e.addPropertyChangeListener(_entityListener);
        firePropertyChanged("entityAdded", null, e);
    }

    @Override
    public void putLink(TabularGraphLink link)
    {
        _links.add(link);
        firePropertyChanged("linkAdded", null, link);
    }

    /**
     * Matches on the decimal text of each link's index, so "3" finds index 3 but "03" does not;
     * returns the first match, or null.
     */
    public TabularGraphLink getLink(String index)
    {
        for (TabularGraphLink link : _links) {
            if(index.equals(String.valueOf(link.getIndex()))) {
                return link;
            }
        }
        return null;
    }

    @Override
    public void addColumns(TabularGraphLink link, int... columnIndices)
    {
        boolean changed = false;
        //Remove from other links
        for (TabularGraphLink l : _links) {
            if(!link.equals(l)) {
                l.remove(columnIndices);
                changed = true;
            }
        }

        //Add to link
        for (int columnIndex : columnIndices) {
            if (!link.contains(columnIndex)) {
                link.put(columnIndex, TabularGraphUtils.getNextUnusedProperty(link));
                changed = true;
            }
        }

        if(changed) {
            firePropertyChanged("linkUpdated", null, link);
        }
    }

    @Override
    public void removeLink(TabularGraphLink link)
    {
        // The event fires even when the link was not in the list.
        _links.remove(link);
        firePropertyChanged("linkRemoved", link, null);
    }

    @Override
    public void remove(int... columnIndices)
    {
        for(int columnIndex : columnIndices) {
            TabularGraphEntity e = TabularGraphUtils.getEntity(this, columnIndex);
            // Columns that no entity maps are skipped silently.
            if(e != null) {
                // The entity fires "mappingChanged" here, which the listener forwards as an
                // "entityUpdated" event before "columnRemoved" is sent.
                e.remove(columnIndex);
                firePropertyChanged("columnRemoved", new Object[]{e, columnIndex}, null);
                if (e.getColumnCount() == 0) {
                    _entities.remove(e);
                    // Links that touch the emptied entity are dropped without any "linkRemoved"
                    // event.
                    Iterator<TabularGraphLink> linkItr = _links.iterator();
                    while(linkItr.hasNext()) {
                        TabularGraphLink link = linkItr.next();
                        if (link.getSource().equals(e) || link.getTarget().equals(e)) {
                            linkItr.remove();
                        }
                    }
                    e.removePropertyChangeListener(_entityListener);
                    firePropertyChanged("entityRemoved", e, null);
                } else {
                    firePropertyChanged("entityUpdated", null, e);
                }
            }
        }
    }

    @Override
    public int getColumnCount()
    {
        return _columnCount;
    }
    
    @Override
    public void setColumnCount(int columnCount)
    {
        _columnCount = columnCount;
    }

    private boolean _hasHeaderRow;

    @Override
    public String[] getColumnNames()
    {
        return _columnNames;
    }

    @Override
    public void setColumnNames(String[] columnNames)
    {
        // A null array throws a NullPointerException here; the array is kept by reference and
        // returned as is by getColumnNames.
        if(columnNames.length != _columnCount)
            throw new IllegalArgumentException();
        _columnNames = columnNames;

        firePropertyChanged("columnNamesChanged", null, _columnNames);
    }

    @Override
    public boolean hasHeaderRow()
    {
        return _hasHeaderRow;
    }

    @Override
    public void setHasHeaderRow(boolean makeFirstRowNames)
    {
        _hasHeaderRow = makeFirstRowNames;

        // Both event values are null, so listeners must read hasHeaderRow to see the new state.
        firePropertyChanged("hasHeaderRowChanged", null, null);
    }
    
    private class EntityListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent pce)
        {
            // Only mapping changes are forwarded; the entity's own old and new values are passed
            // on unchanged.
            if("mappingChanged".equals(pce.getPropertyName())) {
                firePropertyChanged("entityUpdated", pce.getOldValue(), pce.getNewValue());
            }
        }
    }
}
