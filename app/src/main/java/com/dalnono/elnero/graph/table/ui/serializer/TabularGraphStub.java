/*
 * Root XML form of a whole table-to-graph mapping: where the type and header rows sit, the name,
 * description and save date, the counts, and lists of entities, links and strict property sets.
 * Each list getter creates an empty list when the matching element was absent, so translation code
 * can iterate without null checks. The list setters store the given list in the field.
 */
package com.dalnono.elnero.graph.table.ui.serializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "TabularGraph", strict = false)
public class TabularGraphStub {
    /**
     * Optional; it reads as 0 when absent, which is also what setHasTypeRow(boolean) stores.
     */
    @Attribute(name = "typeRowIndex", required = false)
    private int _typeRowIndex;
    
    @Attribute(name = "hasTypeRow", required = false)
    private boolean _hasTypeRow;
    
    @Attribute(name = "headerRowIndex", required = false)
    private int _headerRowIndex;
    
    /**
     * Unlike hasTypeRow, this attribute is required on read.
     */
    @Attribute(name = "hasHeaderRow")
    private boolean _hasHeaderRow;
    
    @Attribute(name = "name")
    private String _name;
    
    /**
     * Written as a child element rather than an attribute, and may be absent.
     */
    @Element(name = "description", required = false)
    private String _description;
    
    @Attribute(name = "numEntities")
    private int _numEntities;
    
    @Attribute(name = "numLinks")
    private int _numLinks;
    
    @Attribute(name = "savedDate")
    private Date _savedDate;
    
    @ElementList(name = "Entities", required = false)
    private List<TabularGraphEntityStub> _entities;

    @ElementList(name = "Links", required = false)
    private List<TabularGraphLinkStub> _links;

    @ElementList(name = "StrictProperties", required = false)
    private List<StrictPropertiesTypeStub> _strictProperties;

    public boolean hasTypeRow() {
        return _hasTypeRow;
    }

    /**
     * Sets the flag and index together so the pair stays consistent. The translator passes the
     * real index only when the row exists.
     */
    public void setHasTypeRow(boolean hasTypeRow, int typeRowIndex) {
        this._hasTypeRow = hasTypeRow;
        this._typeRowIndex = typeRowIndex;
    }

    /**
     * Resets the index to 0, so an earlier index is not kept.
     */
    public void setHasTypeRow(boolean hasTypeRow) {
        setHasTypeRow(hasTypeRow, 0);
    }

    public int getTypeRowIndex() {
        return _typeRowIndex;
    }

    public boolean hasHeaderRow() {
        return _hasHeaderRow;
    }

    public void setHasHeaderRow(boolean hasHeaderRow, int headerRowIndex) {
        this._hasHeaderRow = hasHeaderRow;
        this._headerRowIndex = headerRowIndex;
    }

    /**
     * As with the type row, the index drops back to 0.
     */
    public void setHasHeaderRow(boolean hasHeaderRow) {
        setHasHeaderRow(hasHeaderRow, 0);
    }

    public int getHeaderRowIndex() {
        return _headerRowIndex;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getDescription() {
        // Turns an absent description into an empty string, so readers never get null.
        return _description == null ? "" : _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public int getNumEntities() {
        return _numEntities;
    }

    public void setNumEntities(int numEntities) {
        this._numEntities = numEntities;
    }

    public int getNumLinks() {
        return _numLinks;
    }

    public void setNumLinks(int _numLinks) {
        this._numLinks = _numLinks;
    }

    public Date getSavedDate() {
        return _savedDate;
    }

    public void setSavedDate(Date savedDate) {
        this._savedDate = savedDate;
    }

    public List<TabularGraphEntityStub> getEntities() {
        return entities();
    }

    public void setEntities(List<TabularGraphEntityStub> entities) {
        this._entities = entities;
    }

    public List<TabularGraphLinkStub> getLinks() {
        return links();
    }

    public void setLinks(List<TabularGraphLinkStub> links) {
        this._links = links;
    }

    /**
     * Empty when the StrictProperties element was absent, so translation yields no strict sets.
     */
    public List<StrictPropertiesTypeStub> getStrictProperties() {
        if(_strictProperties == null) {
            _strictProperties = new ArrayList<>();
        }
        
        return _strictProperties;
    }

    public void setStrictProperties(List<StrictPropertiesTypeStub> strictProperties) {
        this._strictProperties = strictProperties;
    }

    /**
     * Used by getEntities, so one list instance is created and then reused.
     */
    private List<TabularGraphEntityStub> entities() {
        if(this._entities == null) {
            this._entities = new ArrayList<>();
        }
        
        return this._entities;
    }
    
    private List<TabularGraphLinkStub> links() {
        if(this._links == null) {
            this._links = new ArrayList<>();
        }
        
        return this._links;
    }
}
