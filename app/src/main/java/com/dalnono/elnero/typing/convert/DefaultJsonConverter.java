/*
 * Converts between strings and typed values through a Jackson ObjectMapper, reading text as JSON
 * into the requested class and writing any object as its JSON text. Requests for String return the
 * text untouched, and null or empty text gives null for other types. Jackson processing errors are
 * rethrown as IllegalArgumentException.
 */
package com.dalnono.elnero.typing.convert;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalnono.elnero.util.StringUtilities;

public class DefaultJsonConverter implements StringConverter {
    
    private final ObjectMapper mapper = new ObjectMapper();
    private static DefaultJsonConverter _default;
    
    public DefaultJsonConverter() {
    }
    
    /**
     * Lazily creates one shared instance on first call; the public constructor still allows
     * separate instances.
     */
    public static DefaultJsonConverter getInstance() {
        if (_default == null) {
            _default = new DefaultJsonConverter();
        }
        return _default;
    }

    @Override
    public Object convertFrom(String value, Class to) throws IllegalArgumentException {
        if (String.class.equals(to)) {
            return value;
        }
        if (StringUtilities.isNullOrEmpty(value)) {
            return null;
        }

        if (String[].class.equals(to))
        {
            value = ensureJsonArrayFormat(value);
        }

        try {
            return mapper.readValue(value, to);
        } catch (JsonProcessingException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    @Override
    public String convertTo(Object value, Class from) throws IllegalArgumentException {
        if (value == null) {
            return null;
        }

        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    // Wraps a bare value as a single-element JSON string array.
	private String ensureJsonArrayFormat(String value) {
        // Text that starts with [ or ends with ] passes unchanged. Otherwise a"b becomes ["a\"b"];
        // backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again.
        if (value.startsWith("[") || value.endsWith("]")) {
            return value;
        }
        String escapedValue = escapeJsonValue(value);
        return String.format("[\"%s\"]", escapedValue);
    }

    private String escapeJsonValue(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
