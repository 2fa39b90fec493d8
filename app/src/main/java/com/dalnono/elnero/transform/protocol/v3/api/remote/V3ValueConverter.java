package com.dalnono.elnero.transform.protocol.v3.api.remote;

import com.dalnono.elnero.transform.protocol.v2api.remote.ValueConverter;
import com.dalnono.elnero.typing.Converter;

/**
 * Value types and text forms of version 3 settings and properties. Type names are those of version
 * 2 in any case, lists written "_list" or "[]" ("INTEGER_LIST" is int[]); values without a JSON
 * form are written as the client's text, which it reads back with the same converters.
 */
public class V3ValueConverter {

    private V3ValueConverter() {
    }

    public static Class getType(String name) {
        // The name is first made into a version 2 type name, and then resolved to a class.
        return ValueConverter.getType(ValueConverter.getTypeName(name));
    }

    public static String write(Object value, Class valueClass) {
        // Null stays null, not empty text. Other values get the client's own text form.
        return value == null ? null : Converter.convertTo(value, valueClass);
    }
}
