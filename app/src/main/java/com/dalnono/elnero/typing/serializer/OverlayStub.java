/*
 * Maps an Overlay element whose three attributes are all required, so parsing fails when any is
 * missing.
 */
package com.dalnono.elnero.typing.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="Overlay", strict=false)
public class OverlayStub
{
    @Attribute(name="propertyName")
    public String propertyName;
    @Attribute(name="position")
    public String position;
    @Attribute(name="type")
    public String type;
}
