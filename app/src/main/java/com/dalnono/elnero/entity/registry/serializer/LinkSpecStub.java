package com.dalnono.elnero.entity.registry.serializer;

import com.dalnono.elnero.typing.serializer.PropertiesStub;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * XML stub for a link specification, laid out like EntitySpecStub.
 */
@Root(name = "ElneroLink", strict = false)
public class LinkSpecStub {
    /**
     * The id attribute is required, so a link spec without one fails to parse.
     */
    @Attribute(name = "id")
    public String ID;
    @Attribute(name = "displayName", required = false)
    public String Name;
    @Attribute(name = "displayNamePlural", required = false)
    public String PluralName;
    @Attribute(name = "description", required = false)
    public String Description;
    @Attribute(name = "category", required = false)
    public String Category;
    @Element(name = "Properties", required = false)
    public PropertiesStub Properties;
}
