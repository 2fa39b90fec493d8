/*
 * Abstract model of how a table's columns map onto a graph. Entities and links each bind column
 * indexes to properties, alongside the column count and names, a read-only flag and the header and
 * type row layout. Subclasses hold that state, while this base class adds bean-style change
 * notification and works out where the data rows start. Equality and hashing use only the name,
 * whereas isCopyOf compares the content.
 */
package com.dalnono.elnero.graph.table;

import com.dalnono.elnero.typing.PropertyDescriptor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
 * Describes how data from a tabular representation will be mapped to a graph.
 */
public abstract class TabularGraph {
    /**
     * Event names that subclasses can pass to firePropertyChanged so listeners can tell changes
     * apart.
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
    public static final String NEW_MAPPING_NAME = "New mapping";
    /**
     * The event source is this graph, so listeners receive it as the source of each event.
     */
    private final PropertyChangeSupport _support = new PropertyChangeSupport(this);
    
    public abstract String getName();
    public abstract void setName(String name);
    public abstract String getDescription();
    public abstract void setDescription(String desc);
    public abstract boolean isExisting();
    public abstract void setExisting(boolean flag);
    public abstract Date getSavedDate();
    public abstract void setSavedDate(Date date);
    
    public abstract List<TabularGraphEntity> getEntities();
    public abstract List<TabularGraphLink> getLinks();
    public abstract Map<String, Set<String>> getTypeStrictProperties();
    
    public abstract void putEntityWithProperty(String specName, int[] cols, PropertyDescriptor[] props);
    public abstract void putEntity(String specName, int... cols);
    public abstract void putEntity(TabularGraphEntity entity);
    public abstract void putLink(TabularGraphLink link);
    public abstract void addColumns(TabularGraphLink link, int... columns);
    
    public abstract void removeLink(TabularGraphLink link);
    public abstract void removeColumnsFromEntities(int... cols);
    public abstract void removeColumnsFromLinks(int... cols);
    
    public abstract int getColumnCount();
    public abstract void setColumnCount(int count);
    public abstract String[] getColumnNames();
    public abstract void setColumnNames(String[] names);
    public abstract boolean isReadOnly();
    public abstract void setReadOnly(boolean flag);
    public abstract boolean hasHeaderRow();
    public abstract int getHeaderRowIndex();
    public abstract boolean hasTypeRow();
    public abstract int getTypeRowIndex();
    public abstract HeaderTypeOptions getHeaderTypeOption();
    public abstract void setHeaderTypeOptions(HeaderTypeOptions option);
    
    public abstract TabularGraphLink findLink(TabularGraphEntity source, TabularGraphEntity target);
        
    //<editor-fold defaultstate="collapsed" desc="Notification helper methods">
    /**
     * @return index of row the actual data starts on, taking into account header and type rows
     */
    public int getDataStartRowIndex() {
        // Counts one row each for a header row and a type row. With both, data starts at row 2;
        // with only one, at row 1; with neither, at row 0.
        int i = 0;
        i += hasHeaderRow()? 1 : 0;
        i += hasTypeRow()? 1 : 0;
        return i;
    }
    
    /**
     * Compares this graph with the given one by header row, name, description,
     * entities, links and type strict properties.
     * @param graph
     * @return true if the two graphs describe the same mapping
     */    
    public boolean isCopyOf(TabularGraph graph) {
        // Delegates to a field-by-field comparison that ignores the column count, column names,
        // read-only flag and type row; a null argument returns false.
        return TabularGraphUtils.isEqual(this, graph);
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl){
        _support.addPropertyChangeListener(pcl);
    }
     
    public void removePropertyChangeListener(PropertyChangeListener pcl){
        _support.removePropertyChangeListener(pcl);
    }
         
    /**
     * PropertyChangeSupport skips firing when the old and new values are equal and non-null, so
     * passing the same object twice notifies nobody.
     */
    protected void firePropertyChanged(String property, Object oldValue, Object newValue){
        _support.firePropertyChange(property, oldValue, newValue);
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="equals and hashcode implementation">
    @Override
    public int hashCode() {
        // Built from the name only, to match equals, so same-named graphs hash alike whatever
        // their content, and renaming a graph changes its hash.
        int hash = 7;
        hash = 67 * hash + (this.getName() != null ? this.getName().hashCode() : 0);
        return hash;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // Requires the exact same class, so instances of different subclasses are never equal even
        // when they share a name.
        if (getClass() != obj.getClass())
            return false;
        
        final TabularGraph other = (TabularGraph)obj;
        // Compares names in a null-safe way, so two unnamed graphs are equal.
        return this.getName() == null ? other.getName() == null : this.getName().equals(other.getName());
    }
    //</editor-fold>
}
