/*
 * Holds the optional format attribute of a BooleanEditor XML element; strict=false lets Simple
 * skip any other attributes or children.
 */
package com.dalnono.elnero.typing.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="BooleanEditor", strict=false)
class BooleanEditorStub extends EditorStub {
    @Attribute(required=false, name="format")
    private String _format;

    public String getFormat() {
        return _format;
    }

    public void setFormat(String format) {
        _format = format;
    }
}
