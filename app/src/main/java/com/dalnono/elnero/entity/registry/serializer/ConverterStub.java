/*
 * Simple XML mapping for the Converter element: a non-empty type picks a built-in converter;
 * otherwise Value holds the regex as character data and RegexGroups lists the properties for
 * capture groups in order.
 */
package com.dalnono.elnero.entity.registry.serializer;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * XML stub for an entity converter.
 *
 */
@Root(name="Converter", strict = false)
class ConverterStub {
    
    @Attribute(name="type", required = false)
    public String type;

    @Element(name = "Value", required = false, data = true)
    public String Regex;

    @ElementList(name = "RegexGroups", type = RegexGroup.class, required = false)
    public List<RegexGroup> Groups;
}
