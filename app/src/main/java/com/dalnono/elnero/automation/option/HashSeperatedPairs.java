/*
 * Parses text shaped as "key=value#key=value" into two-element string arrays by splitting on
 * unescaped '#', then splitting each piece on unescaped '=' and removing the escapes. Text with no
 * '=' yields an empty list, and a piece that does not split into exactly two parts raises
 * ParseException at offset 0.
 */
package com.dalnono.elnero.automation.option;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class HashSeperatedPairs {
    private HashSeperatedPairs() {
    }

    public static List<String[]> parse(String text) throws ParseException {
        List<String[]> optionEntities = new ArrayList();
        if (text.contains("=")) {
            List<String> keysWithValues = split(text, '#');
            for (final String keyWithValue : keysWithValues) {
                List<String> keyAndValue = split(keyWithValue, '=');
                if (keyAndValue.size() != 2) {
                    throw new ParseException("Unable to parse substring: \"" + keyWithValue + "\"", 0);
                }
                String[] pair = new String[2];
                for (int i = 0; i < 2; i++) {
                    pair[i] = unescape(keyAndValue.get(i));
                }
                optionEntities.add(pair);
            }
        }
        return optionEntities;
    }

    // Splits on the delimiter unless it is escaped with a backslash
    private static List<String> split(String text, char delimiter) {
        List<String> keysWithValues = new ArrayList();
        int startIndex = 0;
        boolean hadSlash = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\\') {
                // Toggling means a doubled backslash cancels itself, so only an odd run of
                // backslashes escapes the next delimiter.
                hadSlash = !hadSlash;
            } else {
                if (ch == delimiter && !hadSlash) {
                    keysWithValues.add(text.substring(startIndex, i));
                    startIndex = i + 1;
                }
                hadSlash = false;
            }
        }
        // The last segment is always added, so "a=1#" gives ["a=1", ""], and the empty piece then
        // fails the two-part check in parse.
        keysWithValues.add(text.substring(startIndex));
        return keysWithValues;
    }

    private static String unescape(String text) {
        // Drops the backslash in front of '\', '=' or '#'; for example "a\=b" becomes "a=b".
        text = text.replaceAll("\\\\([\\\\=#])", "$1");
        return text;
    }
}
