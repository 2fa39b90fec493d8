/*
 * Defines the abstract model of a mapping from table columns to graph entities and links. It also
 * carries the name, description, saved date, column count and names, header-row flag and data
 * provider. Subclasses hold the state and report changes through firePropertyChanged, which passes
 * them to listeners registered with add/removePropertyChangeListener under the PROP_ names
 * declared here. Two graphs are equal when they share a runtime class and name, and the hash uses
 * the name alone. Renaming a graph held in a hash set or map therefore changes where it would be
 * looked up.
 */
package com.dalnono.elnero.graph.table.io.api;

import com.dalnono.elnero.graph.table.io.TabularGraphDataProvider;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraph;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;
import java.util.List;

public abstract class TabularGraph {
    /**
     * Event names passed as the property name of fired events; listeners match on these strings,
     * so changing a value changes what every listener must compare against.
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
     * The property change support for all property changes.
     */
    private final PropertyChangeSupport _support;

    public TabularGraph() {
        _support = new PropertyChangeSupport(this);
    }

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getDescription();

    public abstract void setDescription(String description);

    /**
     * Builds a fallback description from the data provider's source name; it calls
     * getDataProvider() without a check, so a provider must be set first.
     */
    public String getDefaultdescription() {
        return String.format("Source: %s", getDataProvider().getSourceName());
    }

    public abstract boolean isExisting();

    public abstract void setExisting(boolean existing);

    public abstract Date getSavedDate();

    public abstract void setSavedDate(Date lastImportDate);

    public abstract TabularGraphDataProvider getDataProvider();

    public abstract void setDataProvider(TabularGraphDataProvider dataSource);

    public abstract List<TabularGraphEntity> getEntities();

    public abstract List<TabularGraphLink> getLinks();

    public abstract void putEntity(String entitySpecName, int... column);

    public abstract void putEntity(TabularGraphEntity entity);

    public abstract void putLink(TabularGraphLink link);

    public abstract void addColumns(TabularGraphLink link, int... column);

    public abstract void removeLink(TabularGraphLink link);

    public abstract void remove(int... column);

    public abstract int getColumnCount();

    public abstract void setColumnCount(int columnCount);

    public abstract String[] getColumnNames();

    public abstract void setColumnNames(String[] columnNames);

    public abstract boolean hasHeaderRow();

    public abstract void setHasHeaderRow(boolean hasHeaderRow);

    /**
     * Add a listener to the property change support.
     * 
     * @param pcl The listener
     */
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        _support.addPropertyChangeListener(pcl);
    }

    /**
     * Remove a listener from the property change support.
     * 
     * @param pcl The listener
     */
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        _support.removePropertyChangeListener(pcl);
    }

    /**
     * Fire a property change event to all listeners.
     * 
     * @param prop The property name
     * @param oldValue The old value
     * @param newValue The new value
     */
    protected void firePropertyChanged(String prop, Object oldValue,
            Object newValue) {
        // PropertyChangeSupport suppresses the event only when old and new values are both
        // non-null and equal, so callers that pass null as the old value, or null for both, always
        // notify listeners.
        _support.firePropertyChange(prop, oldValue, newValue);
    }

    @Override
    public int hashCode() {
        // Only the name feeds the hash, matching equals: a null name gives 7 * 67 = 469, otherwise
        // 469 plus the name's hash code.
        int hash = 7;
        hash = 67
                * hash
                + (getName() != null ? getName().hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DefaultTabularGraph other = (DefaultTabularGraph) obj;
        if ((getName() == null) ? (other.getName() != null) : !getName().equals(
                other.getName())) {
            return false;
        }
        return true;
    }
}
