/*
 * Holds the optional format attribute of a DateEditor XML element, which DisplayDescriptorStub
 * keeps in its single editor slot; strict=false lets other content be skipped.
 */
package com.dalnono.elnero.typing.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="DateEditor", strict=false)
class DateEditorStub extends EditorStub {
    @Attribute(required=false, name="format")
    private String _format;

    public String getFormat() {
        return _format;
    }

    public void setFormat(String format) {
        _format = format;
    }
}
