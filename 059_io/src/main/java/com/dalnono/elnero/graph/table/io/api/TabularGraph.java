/*
 * Abstract model of how table columns become a graph: which entity specs and links use which
 * column indexes, the column count, the column names and a header-row flag. Subclasses hold the
 * data and supply every accessor and mutator. This base class owns one PropertyChangeSupport, so
 * listeners register here and are told of changes through firePropertyChanged.
 */
package com.dalnono.elnero.graph.table.io.api;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.table.io.TabularGraphDataProvider;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

public abstract class TabularGraph
{
    /**
     * Property names a subclass can pass to firePropertyChanged; listeners tell events apart by
     * comparing getPropertyName against them.
     */
    public static final String PROP_ENTITY_ADDED = "entityAdded";
    public static final String PROP_ENTITY_REMOVED = "entityRemoved";
    public static final String PROP_ENTITY_UPDATED = "entityUpdated";
    public static final String PROP_LINK_ADDED = "linkAdded";
    public static final String PROP_LINK_REMOVED = "linkRemoved";
    public static final String PROP_LINK_UPDATED = "linkUpdated";
    public static final String PROP_COLUMN_ADDED = "columnAdded";
    public static final String PROP_COLUMN_REMOVED = "columnRemoved";
    public static final String PROP_COLUMN_NAMES = "columnNamesChanged";
    public static final String PROP_HAS_HEADERS = "hasHeaderRowChanged";

    /**
     * Created with this as source, so each event's getSource is the TabularGraph itself.
     */
    private PropertyChangeSupport _support = new PropertyChangeSupport(this);

    public abstract TabularGraphDataProvider getDataProvider();

    public abstract List<TabularGraphEntity> getEntities();

    public abstract List<TabularGraphLink> getLinks();

    // Entity 
    public abstract void putEntity(ElneroEntitySpec spec, int... columnIdxs);


    
    // Link
    public abstract void putLink(TabularGraphLink link);
    public abstract void addColumns(TabularGraphLink link, int... columns);
    public abstract void removeLink(TabularGraphLink link);

    // Remove
    public abstract void remove(int... columns);

    // Column
    public abstract int getColumnCount(); 
    public abstract void setColumnCount(int columnCount); 

    // Column names
    public abstract String[] getColumnNames(); 
    public abstract void setColumnNames(String[] columnNames); 

    public abstract boolean hasHeaderRow();
    public abstract void setHasHeaderRow(boolean hasHeaderRow);

    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        _support.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl)
    {
        _support.removePropertyChangeListener(pcl);
    }

    /**
     * PropertyChangeSupport skips the event when old and new values are equal and non-null, so
     * passing the same list as both fires nothing, while a pair of nulls still fires.
     */
    protected void firePropertyChanged(String name, Object oldVal, Object newVal)
    {
        _support.firePropertyChange(name, oldVal, newVal);
    }
}
