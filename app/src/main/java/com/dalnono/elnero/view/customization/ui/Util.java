/*
 * Converts between a delimited string and a list of strings, returning null for empty input in
 * either direction.
 */
package com.dalnono.elnero.view.customization.ui;

import com.dalnono.elnero.util.StringUtilities;

import java.util.Arrays;
import java.util.List;

public class Util {
    public static List<String> fromCommaSeparated(String text) {
        if(StringUtilities.isNullOrEmpty(text))
            return null;
        // Splits on each single comma or whitespace character, so "a, b" yields ["a", "", "b"];
        // the returned list is fixed-size.
        String[] arr = text.split("[,\\s]");
        return Arrays.asList(arr);
    }
    
    public static String toCommaSeparated(List<String> strings) {
        if(strings == null || strings.isEmpty())
            return null;
        StringBuilder text = new StringBuilder();
        for (String entry : strings) {
            text.append(entry);
            text.append(",");
        }
        // Drops the trailing comma, so ["a","b"] builds "a,b," and becomes "a,b".
        return text.substring(0, text.length() - 1);
    }
}
