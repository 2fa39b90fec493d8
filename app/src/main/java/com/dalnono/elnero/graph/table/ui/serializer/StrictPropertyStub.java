/*
 * XML form of a single property name inside an entity spec's strict list.
 */
package com.dalnono.elnero.graph.table.ui.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Property", strict = false)
public class StrictPropertyStub {
    
    @Attribute(name = "name", required=true)
    private String _name;

    public StrictPropertyStub(String name) {
        this._name = name;
    }

    /**
     * Needed for reading; the name is then filled from the attribute.
     */
    public StrictPropertyStub() {
    }

    public String getName() {
        return _name;
    }
}
