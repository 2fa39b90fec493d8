package com.dalnono.entity.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Root element ElneroEntity; type is required, Properties may be absent and then getProperties
 * returns null.
 */
@Root(name = "ElneroEntity", strict = false)
class EntityStub {
    @Attribute(name = "type")
    private String _type;

    @Element(name = "Properties", required = false)
    private PropertiesStub _properties;

    public EntityStub() {
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public PropertiesStub getProperties() {
        return _properties;
    }
}
