/*
 * Holds the text content of one BaseEntity element, the name of a base type, which
 * EntitySpecTranslator trims on reading.
 */
package com.dalnono.elnero.entity.registry.serializer;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * XML stub for a base entity type;
 *
 */
@Root(name="BaseEntity", strict = false)
class BaseEntityStub {
    private String _text;

    @Text
    public String getText() {
        return _text;
    }

    @Text
    public void setText(String text) {
        _text = text;
    }
}
