/*
 * Simple XML mapping for one Action element; its three attributes are required, and the optional
 * Config element is read as character data and passed unchanged to SpecActionDescriptor.
 */
package com.dalnono.elnero.entity.registry.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * XML stub for an action.
 *
 */
@Root(name="Action", strict=false)
class ActionStub {

    @Attribute(name="displayName", required=true)
    public String DisplayName;
    @Attribute(name="name", required=true)
    public String Name;
    @Attribute(name="type", required=true)
    public String Type;
    @Element(name="Config", required=false, data=true)
    public String Config;
}
