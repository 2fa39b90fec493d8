/*
 * Process-wide static map from a URL to the V3Transforms last put for it; entries stay until
 * overwritten or clear() is called. The plain HashMap has no synchronization, and get returns null
 * for unknown URLs.
 */
package com.dalnono.elnero.transform.protocol.v3.api;

import com.elnero.tx3.java.api.discovery.V3Transforms;

import java.util.HashMap;
import java.util.Map;

public class V3ListTransformsCache {

    private static final Map<String, V3Transforms> MAP = new HashMap<>();

    public static void clear() {
        MAP.clear();
    }

    public static V3Transforms get(String url) {
        return MAP.get(url);
    }

    public static void put(String url, V3Transforms transforms) {
        MAP.put(url, transforms);
    }
}
