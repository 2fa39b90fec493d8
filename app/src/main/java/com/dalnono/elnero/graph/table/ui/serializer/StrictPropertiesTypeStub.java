/*
 * XML form of one entity spec name and the list of property names marked strict for it.
 */
package com.dalnono.elnero.graph.table.ui.serializer;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="EntitySpec", strict=false)
public class StrictPropertiesTypeStub {

    @Attribute(name="name", required=true)
    private String _specName;

    @ElementList(name="Properties", required=false)
    private List<StrictPropertyStub> _propertyNames;

    public StrictPropertiesTypeStub(String specName, List<StrictPropertyStub> propertyNames) {
        this._specName = specName;
        this._propertyNames = propertyNames;
    }

    /**
     * Used by the framework to build the object on read before it fills the fields.
     */
    public StrictPropertiesTypeStub() {
    }

    public String getSpecName() {
        return _specName;
    }

    /**
     * Creates an empty list when the Properties element was absent, so callers never get null.
     * Synchronized so that two first calls share one list.
     */
    public synchronized List<StrictPropertyStub> getPropertyNames() {
        if(_propertyNames == null) {
            _propertyNames = new ArrayList<>();
        }
        return _propertyNames;
    }

}
