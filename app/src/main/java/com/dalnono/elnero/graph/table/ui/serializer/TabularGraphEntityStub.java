/*
 * XML form of one graph entity: its type name, a numeric id that links use to refer to it, and the
 * properties mapped to table columns. The property list is created on first access, so
 * getMappedProperties and addMappedProperty work whether or not the XML had a MappedProperties
 * element.
 */
package com.dalnono.elnero.graph.table.ui.serializer;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "TabularGraphEntity", strict = false)
public class TabularGraphEntityStub {
    @Attribute(name = "type")
    private String _type;
    
    /**
     * Unique within one saved graph; assigned from 0 in list order on write.
     */
    @Attribute(name = "id")
    private int _id;

    @ElementList(name = "MappedProperties", required = false)
    private List<MappedPropertyStub> _mappedProperties;

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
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
