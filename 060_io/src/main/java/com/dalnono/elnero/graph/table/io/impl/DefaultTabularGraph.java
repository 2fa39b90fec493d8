/*
 * Keeps the column mapping in memory as ordered lists of entity and link mappings plus column
 * metadata, and announces structural changes through the inherited property-change events.
 * Entities enter through putEntity, which subscribes an inner listener so that mapping changes
 * inside an entity reach graph listeners as entity updates; remove undoes this when an entity
 * loses its last column. Mapping columns to a new entity first unmaps them, and adding columns to
 * a link strips them from every other link. The copy constructor builds a graph whose links point
 * at the copied entities.
 */
package com.dalnono.elnero.graph.table.io.impl;

import com.dalnono.elnero.graph.table.io.TabularGraphDataProvider;
import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.api.TabularGraphLink;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class DefaultTabularGraph extends TabularGraph {
    /**
     * Defaults for a new mapping; the copy constructor overwrites name and description but leaves
     * the saved date at construction time and existing at false.
     */
    private String _name = "New mapping";
    private String _description = "A new mapping configuration.";
    private boolean _existing = false;
    private Date _savedDate = new Date();

    private TabularGraphDataProvider _dataProvider;

    private final ArrayList<TabularGraphEntity> _entities;
    private final ArrayList<TabularGraphLink> _links;

    private int _columnCount = 0;
    private String[] _columnNames = null;

    /**
     * One listener instance shared by all entities, so add and remove calls on an entity match the
     * same object.
     */
    private final EntityListener _entityListener;
    private boolean _hasHeaderRow;

    public DefaultTabularGraph() {
        _dataProvider = null;
        _entities = new ArrayList<TabularGraphEntity>();
        _links = new ArrayList<TabularGraphLink>();

        _entityListener = new EntityListener();
    }

    public DefaultTabularGraph(TabularGraphDataProvider dataSource) {
        _dataProvider = dataSource;
        _entities = new ArrayList<TabularGraphEntity>();
        _links = new ArrayList<TabularGraphLink>();

        _entityListener = new EntityListener();
    }
    
    public DefaultTabularGraph(TabularGraph source) {
        this(source.getDataProvider());
        
        _name = source.getName();
        _description = source.getDescription();
        _hasHeaderRow = source.hasHeaderRow();
        _columnCount = source.getColumnCount();
        
        // Copies exactly columnCount names, so the source must hold a names array with at least
        // that many entries whenever its count is positive; with a count of 0 the names stay null.
        if(_columnCount > 0){
            _columnNames = new String[_columnCount];
            System.arraycopy(source.getColumnNames(), 0, _columnNames, 0, _columnCount);
        }
        
        for(TabularGraphEntity sEntity : source.getEntities()){
            TabularGraphEntity newEntity = new DefaultTabularGraphEntity(sEntity);
            
            //Entities copied from a graph are marked as not new.
            newEntity.setNew(false);
            // Entities are appended in source order, so index i here corresponds to index i in the
            // source list, which the link loop below relies on.
            this.putEntity(newEntity);
        }
        
        for (TabularGraphLink sLink : source.getLinks()){
            //Must get new references to the entities in the new graph
            
            TabularGraphEntity newSource = null;
            TabularGraphEntity sourceSource = sLink.getSource();
            TabularGraphEntity newTarget = null;
            TabularGraphEntity sourceTarget = sLink.getTarget();
            
            boolean foundSource = false;
            boolean foundTarget = false;
            // Finds each endpoint by identity (==) in the source list and takes the entity at the
            // same index here, stopping once both are found; an endpoint absent from the source
            // list stays null and is passed as null.
            for(int i = 0; 
                i < this.getEntities().size() && (!foundSource || !foundTarget); 
                i++){
                if(!foundSource && sourceSource == source.getEntities().get(i)){
                    foundSource = true;
                    newSource = this.getEntities().get(i);
                }
                
                if(!foundTarget && sourceTarget == source.getEntities().get(i)){
                    foundTarget = true;
                    newTarget = this.getEntities().get(i);
                }
            }
            
            this.putLink(new DefaultTabularGraphLink(sLink, newSource, newTarget));
        }
    }

    @Override
    public TabularGraphDataProvider getDataProvider() {
        return _dataProvider;
    }

    @Override
    public void setDataProvider(TabularGraphDataProvider dataSource) {
        _dataProvider = dataSource;
    }

    @Override
    public List<TabularGraphEntity> getEntities() {
        return Collections.unmodifiableList(_entities);
    }

    @Override
    public List<TabularGraphLink> getLinks() {
        return Collections.unmodifiableList(_links);
    }

    /**
     * Calling remove first takes the columns from whatever entity held them, possibly deleting
     * that entity and its links, before they join the new entity.
     */
    @Override
    public void putEntity(String entitySpecName, int... columns) {
        // unmap the columns
        remove(columns);

        // add a new entity
        DefaultTabularGraphEntity entity = new DefaultTabularGraphEntity(entitySpecName);

        // add properties for each selected column
        for (int column : columns) {
            // Each column gets a property chosen by TabularGraphUtils for this entity and is
            // announced on its own; with columns {2, 5}, two column-added events fire before the
            // single entity-added event.
            entity.put(column, TabularGraphUtils.getNextUnusedProperty(entity));
            firePropertyChanged(PROP_COLUMN_ADDED, null, column);
        }

        _entities.add(entity);
        entity.addPropertyChangeListener(_entityListener);
        firePropertyChanged(PROP_ENTITY_ADDED, null, entity);
    }

    @Override
    public void putEntity(TabularGraphEntity entity) {
        // Unlike the other overload, this one does not unmap the entity's columns elsewhere, so
        // callers must keep columns exclusive themselves.
        _entities.add(entity);
        entity.addPropertyChangeListener(_entityListener);
        firePropertyChanged(PROP_ENTITY_ADDED, null, entity);
    }

    @Override
    public void putLink(TabularGraphLink link) {
        _links.add(link);
        firePropertyChanged(PROP_LINK_ADDED, null, link);
    }

    @Override
    public void addColumns(TabularGraphLink link, int... columns) {
        boolean addedProp = false;

        // don't allow a column to be assigned to multiple links.
        for (TabularGraphLink l : _links) {
            // Every other link drops the columns; the flag is set as soon as any other link
            // exists, even one that held none of them, so the update event fires then too.
            if (!link.equals(l)) {
                l.remove(columns);
                addedProp = true;
            }
        }
        for (int column : columns) {
            // Columns the link already holds keep their property; only new ones get one.
            if (!link.contains(column)) {
                link.put(column, TabularGraphUtils.getNextUnusedProperty(link));
                addedProp = true;
            }
        }

        if(addedProp){
            firePropertyChanged(PROP_LINK_UPDATED, null, link);
        }
    }

    @Override
    public void removeLink(TabularGraphLink link) {
        _links.remove(link);
        firePropertyChanged(PROP_LINK_REMOVED, link, null);
    }

    @Override
    public void remove(int... columns) {
        for (int column : columns) {
            TabularGraphEntity entity = TabularGraphUtils.getEntity(this, column);
            if (entity != null) {
                entity.remove(column);
                // The old value is an {entity, column} pair, so listeners learn which entity lost
                // which column.
                firePropertyChanged(PROP_COLUMN_REMOVED, new Object[]{entity, column}, null);

                // An entity left without columns is deleted together with every link that starts
                // or ends at it; those links leave without a link-removed event, and only the
                // entity-removed event follows.
                if (entity.getColumnCount() == 0) {
                    _entities.remove(entity);

                    // does any links point to the removed entity?
                    Iterator<TabularGraphLink> linkIterator = _links.iterator();
                    while (linkIterator.hasNext()) {
                        TabularGraphLink link = linkIterator.next();
                        if (link.getSource().equals(entity) || link.getTarget().equals(entity)) {
                            linkIterator.remove();
                        }
                    }

                    // Unsubscribing stops the dropped entity's later mapping changes from reaching
                    // this graph's listeners.
                    entity.removePropertyChangeListener(_entityListener);
                    firePropertyChanged(PROP_ENTITY_REMOVED, entity, null);
                } else {
                    firePropertyChanged(PROP_ENTITY_UPDATED, null, entity);
                }
            }
        }
    }

    @Override
    public int getColumnCount() {
        return _columnCount;
    }

    @Override
    public void setColumnCount(int columnCount) {
        // Changing the count leaves the names array as it is, so getColumnNames() can disagree
        // with the count until new names are set.
        _columnCount = columnCount;
    }

    @Override
    public String[] getColumnNames() {
        return _columnNames;
    }

    @Override
    public void setColumnNames(String[] columnNames) {
        // The names must match the current count, so setColumnCount comes first; with a count of
        // 3, a 2-name array throws IllegalArgumentException and the old names stay.
        if(columnNames.length != _columnCount){
            throw new IllegalArgumentException();
        }
        
        _columnNames = columnNames;
        firePropertyChanged(PROP_COLUMN_NAMES, null, _columnNames);
    }

    @Override
    public boolean hasHeaderRow() {
        return this._hasHeaderRow;
    }

    @Override
    public void setHasHeaderRow(boolean hasHeaderRow) {
        this._hasHeaderRow = hasHeaderRow;
        // Both values are null, so the event carries no data and listeners must read
        // hasHeaderRow() themselves.
        firePropertyChanged(PROP_HAS_HEADERS, null, null);
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public void setName(String name) {
        _name = name;
    }

    @Override
    public String getDescription() {
        return _description;
    }

    @Override
    public void setDescription(String description) {
        _description = description;
    }

    @Override
    public Date getSavedDate() {
        return _savedDate;
    }

    @Override
    public void setSavedDate(Date savedDate) {
        _savedDate = savedDate;
    }

    @Override
    public boolean isExisting() {
        return _existing;
    }

    @Override
    public void setExisting(boolean existing) {
        _existing = existing;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Forwards mapping changes of the graph's entities to the graph's
     * listeners as entity updates.
     */
    private class EntityListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("mappingChanged".equals(evt.getPropertyName())) {
                firePropertyChanged(PROP_ENTITY_UPDATED, evt.getOldValue(), evt.getNewValue());
            }
        }
    }
}
