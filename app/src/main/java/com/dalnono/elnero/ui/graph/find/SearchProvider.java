/*
 * Declares one search operation taking query text and a string-keyed options map, returning
 * nothing.
 */
package com.dalnono.elnero.ui.graph.find;

import java.util.Map;

public interface SearchProvider {
    void search(String text, Map<String, Object> options);
}
