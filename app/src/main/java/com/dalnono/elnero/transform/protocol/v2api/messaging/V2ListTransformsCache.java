/*
 * Keeps one ElneroMessageWrapper per URL string in a single static map shared by every caller in
 * the process.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import java.util.HashMap;
import java.util.Map;

public class V2ListTransformsCache {

    private static final Map<String, ElneroMessageWrapper> MAP = new HashMap<String, ElneroMessageWrapper>();

    public static void clear() {
        MAP.clear();
    }

    /**
     * Returns null when nothing is stored for the URL.
     */
    public static ElneroMessageWrapper get(String url) {
        return MAP.get(url);
    }

    /**
     * Replaces any earlier entry stored for the same URL.
     */
    public static void put(String url, ElneroMessageWrapper listMessage) {
        MAP.put(url, listMessage);
    }
}
