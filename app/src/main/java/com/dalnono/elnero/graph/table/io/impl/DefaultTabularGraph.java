/*
 * Holds an editable mapping from table columns to graph entities and the links between them. It
 * also keeps table layout settings (column count and names, header and type row positions) and
 * per-type sets of strict properties. Entities and links are column-to-property maps. Each entity
 * added here gets the inner listener, which relays its mapping changes as entityUpdated events,
 * and each structural edit fires a named property change through the inherited
 * firePropertyChanged. Adding an entity by spec name first strips its columns from existing
 * entities, and an entity left with no columns is dropped with every link that touches it.
 */
package com.dalnono.elnero.graph.table.io.impl;

import com.dalnono.elnero.graph.table.HeaderTypeOptions;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DefaultTabularGraph extends TabularGraph {
    /**
     * Shared by every entity added here; it is detached only when an entity is dropped for having
     * no columns.
     */
    private final EntityListener _entityListener;
    private final List<TabularGraphEntity> _entities;
    private final List<TabularGraphLink> _links;
    private final Map<String, Set<String>> _typeStrictProperties;
    private boolean _existing;
    private boolean _hasHeaderRow;
    private boolean _hasTypeRow;
    private int _columnCount = 0;
    private int _headerRowIndex;
    private int _typeRowIndex;
    private Date _savedDate;
    private String _description;
    private String _name;
    /**
     * Stays null until setColumnNames is called, or until the copy constructor copies names from a
     * graph with a positive column count.
     */
    private String[] _columnNames = null;
    private boolean _readonly;

    public DefaultTabularGraph() {
        _description = "A new mapping configuration.";
        _entities = new ArrayList<>();
        _entityListener = new EntityListener();
        _existing = false;
        _links = new ArrayList<>();
        _name = "New mapping";
        _savedDate = null;
        _typeStrictProperties = new HashMap<>();
        _readonly = false;
    }

    /**
     * Copies layout values, then entities, then links. This order must hold because copyLinksFrom
     * finds each endpoint by its position among the entities already copied. Strict property sets
     * go into new HashSets, so editing one graph's sets leaves the other's alone.
     */
    public DefaultTabularGraph(TabularGraph tabularGraph) {
        this();
        _name = tabularGraph.getName();
        _description = tabularGraph.getDescription();
        _hasHeaderRow = tabularGraph.hasHeaderRow();
        _headerRowIndex = tabularGraph.getHeaderRowIndex();
        _hasTypeRow = tabularGraph.hasTypeRow();
        _typeRowIndex = tabularGraph.getTypeRowIndex();
        _columnCount = tabularGraph.getColumnCount();
        if (_columnCount > 0) {
            _columnNames = new String[_columnCount];
            // Copies only the first _columnCount names; with a count of zero the names stay null.
            System.arraycopy(tabularGraph.getColumnNames(), 0, _columnNames, 0, _columnCount);
        }
        _readonly = tabularGraph.isReadOnly();
        copyEntitiesFrom(tabularGraph);
        copyLinksFrom(tabularGraph);
        copyStrictPropertiesFrom(tabularGraph);
    }

    /**
     * Each copy goes through putEntity(TabularGraphEntity), which appends in source order and
     * attaches the listener without stripping columns from other entities.
     */
    private void copyEntitiesFrom(TabularGraph tabularGraph) {
        for (TabularGraphEntity tbge : tabularGraph.getEntities()) {
            TabularGraphEntity tempEntity = new DefaultTabularGraphEntity(tbge);
            this.putEntity(tempEntity);
        }
    }

    private void copyLinksFrom(TabularGraph tabularGraph) {
        for (TabularGraphLink tbli : tabularGraph.getLinks()) {
            TabularGraphEntity source = tbli.getSource();
            TabularGraphEntity sourceCopy = null;
            TabularGraphEntity target = tbli.getTarget();
            TabularGraphEntity targetCopy = null;
            boolean sourceFound = false;
            boolean targetFound = false;
            // Matches endpoints by identity with ==, pairing the i-th original entity with the
            // i-th copy. For example, a link whose source is the source graph's third entity gets
            // this graph's entity at index 2. The loop stops once both are found, and an endpoint
            // that is not found stays null.
            for (int i = 0; i < getEntities().size() && (!sourceFound || !targetFound); i++) {
                if (!sourceFound && source == tabularGraph.getEntities().get(i)) {
                    sourceFound = true;
                    sourceCopy = getEntities().get(i);
                }
                if (!targetFound && target == tabularGraph.getEntities().get(i)) {
                    targetFound = true;
                    targetCopy = getEntities().get(i);
                }
            }
            this.putLink(new DefaultTabularGraphLink(tbli, sourceCopy, targetCopy));
        }
    }

    private void copyStrictPropertiesFrom(TabularGraph tabularGraph) {
        for (Map.Entry<String, Set<String>> entrySet : tabularGraph.getTypeStrictProperties().entrySet()) {
            String typeName = entrySet.getKey();
            Set<String> props = entrySet.getValue();
            this._typeStrictProperties.put(typeName, new HashSet<>(props));
        }
    }

    @Override
    public List<TabularGraphEntity> getEntities() {
        // This is an unmodifiable view: it reflects later additions and removals, and any change
        // made through it throws UnsupportedOperationException.
        return Collections.unmodifiableList(_entities);
    }

    @Override
    public List<TabularGraphLink> getLinks() {
        return Collections.unmodifiableList(_links);
    }

    @Override
    public void putEntityWithProperty(String entitySpecName, int[] columns, PropertyDescriptor[] props) {
        // Mismatched array lengths make the call a silent no-op: nothing is removed or added and
        // no event fires.
        if (columns.length != props.length) {
            return;
        }
        // Stripping these columns from existing entities first keeps each column on one entity. As
        // a side effect it can remove whole entities and their links.
        removeColumnsFromEntities(columns);
        DefaultTabularGraphEntity entity = new DefaultTabularGraphEntity(entitySpecName);
        for (int i = 0; i < columns.length; i++) {
            entity.put(columns[i], props[i]);
        }
        _entities.add(entity);
        // The listener is attached only after the map is filled, so the puts above fire
        // mappingChanged with no one listening and only entityAdded reaches graph listeners.
        entity.addPropertyChangeListener(_entityListener);
        firePropertyChanged("entityAdded", null, entity);
    }

    @Override
    public void putEntity(String entitySpecName, int... columns) {
        removeColumnsFromEntities(columns);
        DefaultTabularGraphEntity entity = new DefaultTabularGraphEntity(entitySpecName);
        for (int column : columns) {
            // Each column gets the next property not yet used by this entity: the value property,
            // then the display property, then any other. When none is left, the null result is
            // stored. A columnAdded event fires for each column, before entityAdded.
            entity.put(column, TabularGraphUtils.getNextUnusedProperty(entity));
            firePropertyChanged("columnAdded", null, column);
        }
        _entities.add(entity);
        entity.addPropertyChangeListener(_entityListener);
        firePropertyChanged("entityAdded", null, entity);
    }

    /**
     * Adds the entity as given, keeping its existing column mappings and leaving those columns on
     * any other entity that maps them.
     */
    public void putEntity(TabularGraphEntity entity) {
        _entities.add(entity);
        entity.addPropertyChangeListener(_entityListener);
        firePropertyChanged("entityAdded", null, entity);
    }

    @Override
    public void putLink(TabularGraphLink link) {
        _links.add(link);
        firePropertyChanged("linkAdded", null, link);
    }

    /**
     * Add columns to a link
     * Removes the columns from any other links that the columns had.
     * @param link
     * @param columns 
     */
    public void addColumns(TabularGraphLink link, int... columns) {
        // updated turns true as soon as any other link exists, even when that link held none of
        // the columns, so linkUpdated can fire for an unchanged link. Only the given link gets
        // that event; links that lost columns here fire nothing through this graph.
        boolean updated = false;
        for (TabularGraphLink l : _links) {
            if (!link.equals(l)) {
                l.remove(columns);
                updated = true;
            }
        }
        // Columns already on the link keep their property; new ones get the next unused link
        // property, which may be null.
        for (int column : columns) {
            if (!link.contains(column)) {
                PropertyDescriptor pd = TabularGraphUtils.getNextUnusedProperty(link);
                link.put(column, pd);
                updated = true;
            }
        }
        if (updated) {
            firePropertyChanged("linkUpdated", null, link);
        }
    }

    @Override
    public void removeLink(TabularGraphLink link) {
        _links.remove(link);
        firePropertyChanged("linkRemoved", link, null);
    }

    /**
     * Each column is looked up on the first entity that holds it, so a column mapped by two
     * entities is removed from only one of them per call.
     */
    public void removeColumnsFromEntities(int... columns) {
        for (int column : columns) {
            TabularGraphEntity entity = TabularGraphUtils.getEntity(this, column);
            if (entity != null) {
                removeColumnFromEntity(entity, column);
            }
        }
    }

    private void removeColumnFromEntity(TabularGraphEntity entity, int column) {
        // Because the graph listens to the entity, this remove already triggers a relayed
        // entityUpdated before the columnRemoved event below. That event's old value carries the
        // entity and the column as a two-element array.
        entity.remove(new int[]{column});
        firePropertyChanged("columnRemoved", new Object[]{entity, column}, null);
        if (entity.getColumnCount() == 0) {
            _entities.remove(entity);
            // An emptied entity is removed along with every link whose source or target equals it.
            // The iterator's remove avoids a ConcurrentModificationException while scanning
            // _links.
            Iterator<TabularGraphLink> it = _links.iterator();
            while (it.hasNext()) {
                TabularGraphLink link = it.next();
                if (link.getSource().equals(entity) || link.getTarget().equals(entity)) {
                    it.remove();
                }
            }
            entity.removePropertyChangeListener(_entityListener);
            firePropertyChanged("entityRemoved", entity, null);
        } else {
            firePropertyChanged("entityUpdated", null, entity);
        }
    }

    /**
     * Works like removeColumnsFromEntities but on links: only the first link holding a column
     * loses it, and a link is kept even when it ends up with no columns.
     */
    public void removeColumnsFromLinks(int... columns) {
        for (int column : columns) {
            TabularGraphLink link = TabularGraphUtils.getLink(this, column);
            if (link != null) {
                link.remove(new int[]{column});
                firePropertyChanged("columnRemoved", new Object[]{link, column}, null);
                firePropertyChanged("linkUpdated", null, link);
            }
        }
    }

    @Override
    public int getColumnCount() {
        return _columnCount;
    }

    @Override
    public void setColumnCount(int columns) {
        _columnCount = columns;
    }

    @Override
    public String[] getColumnNames() {
        return _columnNames;
    }

    @Override
    public void setColumnNames(String[] columnNames) {
        // Rejects arrays whose length differs from the current column count, so setColumnCount
        // must be called first. The accepted array is stored, and later returned, without copying.
        if (columnNames.length != _columnCount) {
            throw new IllegalArgumentException();
        }
        _columnNames = columnNames;
        firePropertyChanged("columnNamesChanged", null, _columnNames);
    }

    @Override
    public boolean hasHeaderRow() {
        return _hasHeaderRow;
    }

    @Override
    public int getHeaderRowIndex() {
        return _headerRowIndex;
    }

    private void setHasHeaderRow(boolean hasHeaders) {
        // The one-argument setters put the row at index 0.
        setHasHeaderRow(hasHeaders, 0);
    }

    private void setHasHeaderRow(boolean hasHeaders, int headerRowIndex) {
        _hasHeaderRow = hasHeaders;
        _headerRowIndex = headerRowIndex;
        // Fires with null values, so listeners must re-read hasHeaderRow and getHeaderRowIndex.
        // setHasTypeRow fires nothing, and setHeaderTypeOptions sets the type row before the
        // header row in every case, so this single event comes after both rows are updated.
        firePropertyChanged("hasHeaderRowChanged", null, null);
    }

    @Override
    public boolean hasTypeRow() {
        return _hasTypeRow;
    }

    @Override
    public int getTypeRowIndex() {
        return _typeRowIndex;
    }

    private void setHasTypeRow(boolean hasType) {
        setHasTypeRow(hasType, 0);
    }

    private void setHasTypeRow(boolean hasType, int typeRowIndex) {
        this._hasTypeRow = hasType;
        this._typeRowIndex = typeRowIndex;
    }

    public HeaderTypeOptions getHeaderTypeOption() {
        boolean h = hasHeaderRow();
        boolean t = hasTypeRow();
        // With both rows present, header index 0 means the header comes first.
        // setHeaderTypeOptions writes indexes 0 and 1, so HEAD_THEN_TYPE sets header 0 and type 1
        // and reads back as HEAD_THEN_TYPE.
        if (h && t) {
            if (this.getHeaderRowIndex() == 0) {
                return HeaderTypeOptions.HEAD_THEN_TYPE;
            } else {
                return HeaderTypeOptions.TYPE_THEN_HEAD;
            }
        } else if (h) {
            return HeaderTypeOptions.HEAD_ONLY;
        } else if (t) {
            return HeaderTypeOptions.TYPE_ONLY;
        }
        return HeaderTypeOptions.NO_HEAD_OR_TYPE;
    }

    /**
     * Sets the location of header and type row
     *
     * @param hto
     */
    @Override
    public void setHeaderTypeOptions(HeaderTypeOptions hto) {
        switch (hto) {
            case NO_HEAD_OR_TYPE:
                this.setHasTypeRow(false);
                this.setHasHeaderRow(false);
                break;
            case HEAD_ONLY:
                this.setHasTypeRow(false);
                this.setHasHeaderRow(true);
                break;
            case TYPE_ONLY:
                this.setHasTypeRow(true);
                this.setHasHeaderRow(false);
                break;
            case HEAD_THEN_TYPE:
                this.setHasTypeRow(true, 1);
                this.setHasHeaderRow(true, 0);
                break;
            case TYPE_THEN_HEAD:
                this.setHasTypeRow(true, 0);
                this.setHasHeaderRow(true, 1);
                break;
        }
    }

    /**
     * Direction matters: a link running from target to source is not returned. Returns the first
     * match, or null if there is none.
     */
    public TabularGraphLink findLink(TabularGraphEntity source, TabularGraphEntity target) {
        for (TabularGraphLink link : _links) {
            if (link.getSource().equals(source) && link.getTarget().equals(target)) {
                return link;
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    @Override
    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    @Override
    public Date getSavedDate() {
        return _savedDate;
    }

    public void setSavedDate(Date savedDate) {
        this._savedDate = savedDate;
    }

    public boolean isExisting() {
        return _existing;
    }

    public void setExisting(boolean existing) {
        this._existing = existing;
    }

    @Override
    public Map<String, Set<String>> getTypeStrictProperties() {
        // Returns the live map, so any change a caller makes applies to this graph directly.
        return _typeStrictProperties;
    }

    @Override
    public String toString() {
        return this.getName();
    }

    /**
     * Relays only mappingChanged events from entities, renaming them entityUpdated and passing the
     * old and new values through.
     */
    private class EntityListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("mappingChanged".equals(evt.getPropertyName())) {
                firePropertyChanged("entityUpdated", evt.getOldValue(), evt.getNewValue());
            }
        }
    }

    @Override
    public boolean isCopyOf(TabularGraph graph) {
        // Only another DefaultTabularGraph can count as a copy; the comparison itself is left to
        // TabularGraph.
        if (graph instanceof DefaultTabularGraph) {
            return super.isCopyOf(graph);
        }
        return false;
    }
    
    @Override
    public boolean isReadOnly() {
        return this._readonly;
    }
    
    public void setReadOnly(boolean readonly) {
        this._readonly = readonly;
    }
}
