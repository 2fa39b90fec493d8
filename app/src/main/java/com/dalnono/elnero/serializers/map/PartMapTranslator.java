package com.dalnono.elnero.serializers.map;

import com.dalnono.elnero.serializers.compact.CompactGraphNameMappings;
import com.dalnono.elnero.serializers.compact.LinkNameMappings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared by the part map reader and writer: the short link names used in the maps, and the
 * escaping of dots in map keys (dots are path separators in the stores the maps go to).
 */
public abstract class PartMapTranslator {
    private final CompactGraphNameMappings _linkMappings = new LinkNameMappings();

    protected CompactGraphNameMappings getLinkMappings() {
        return _linkMappings;
    }

    /**
     * "a.b%c" becomes "a%2Eb%25c"; unescapeDots reverses it.
     */
    public static String escapeDots(String key) {
        // "%" must be escaped first. With dots first, "." would become "%2E" and then "%252E".
        return key.replace("%", "%25").replace(".", "%2E");
    }

    public static String unescapeDots(String key) {
        // The reverse order matters. The key "%2E" escapes to "%252E", which turns back into "%2E"
        // here; undoing "%25" first would give "%2E" and then ".".
        return key.replace("%2E", ".").replace("%25", "%");
    }

    /** A copy of the map (and of the maps nested in it) with the dots in its keys escaped. */
    public static Map<String, Object> escapeDots(Map<String, Object> map) {
        return translateKeys(map, true);
    }

    /** A copy of the map (and of the maps nested in it) with the dots in its keys unescaped. */
    public static Map<String, Object> unescapeDots(Map<String, Object> map) {
        return translateKeys(map, false);
    }

    private static Map<String, Object> translateKeys(Map<String, Object> map, boolean escape) {
        // LinkedHashMap keeps the keys in the order of the input map.
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            // Only values that are maps are translated. Maps inside lists, and all other values,
            // are passed on unchanged and shared.
            Object value = e.getValue() instanceof Map ? translateKeys((Map<String, Object>) e.getValue(), escape) : e.getValue();
            // If two keys translate to the same string, the later entry's value wins.
            result.put(escape ? escapeDots(e.getKey()) : unescapeDots(e.getKey()), value);
        }
        return result;
    }
}
