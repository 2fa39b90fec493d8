/*
 * XML form of a link between two entities, stored as the ids of the source and target entity
 * stubs, plus an index and column-mapped properties. As in the entity stub, the property list is
 * made on first access, so it is never null to callers.
 */
package com.dalnono.elnero.graph.table.ui.serializer;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "TabularGraphLink", strict = false)
public class TabularGraphLinkStub {
    /**
     * Holds a TabularGraphEntityStub id, not a list position. Reading resolves it through the id
     * map built from the entities.
     */
    @Attribute(name = "sourceEntity")
    private int _sourceEntity;
    
    @Attribute(name = "targetEntity")
    private int _targetEntity;
    
    /**
     * Copied to and from the link's own index unchanged.
     */
    @Attribute(name = "index")
    private int _index;
    
    @ElementList(name = "MappedProperties", required = false)
    private List<MappedPropertyStub> _mappedProperties;

    public int getSourceEntity() {
        return _sourceEntity;
    }

    public void setSourceEntity(int sourceEntity) {
        this._sourceEntity = sourceEntity;
    }

    public int getTargetEntity() {
        return _targetEntity;
    }

    public void setTargetEntity(int targetEntity) {
        this._targetEntity = targetEntity;
    }

    public int getIndex() {
        return _index;
    }

    public void setIndex(int index) {
        this._index = index;
    }

    public List<MappedPropertyStub> getMappedProperties() {
        return mappedProperties();
    }

    public void setMappedProperties(List<MappedPropertyStub> mappedProperties) {
        this._mappedProperties = mappedProperties;
    }
    
    public void addMappedProperty(MappedPropertyStub stub) {
        mappedProperties().add(stub);
    }

    private List<MappedPropertyStub> mappedProperties() {
        if(this._mappedProperties == null) {
            this._mappedProperties = new ArrayList<>();
        }
        
        return this._mappedProperties;
    }
}
