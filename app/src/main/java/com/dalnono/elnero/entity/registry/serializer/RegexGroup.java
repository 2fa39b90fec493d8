/*
 * Maps a RegexGroup XML element's property attribute; strict = false ignores other content.
 */
package com.dalnono.elnero.entity.registry.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "RegexGroup", strict = false)
public class RegexGroup {

    @Attribute(name = "property")
    public String Property;
}
