/*
 * Pairs two strings that share one format string and differ only in their arguments, formatting
 * each on demand. Example: "%s files" with {"3"} and {"4"} gives "3 files" and "4 files";
 * createInverse swaps the argument arrays.
 */
package com.dalnono.elnero.util;

import java.util.Arrays;

public class SimilarStrings {

    private static final Object[] NO_ARGS = new Object[0];
    
    /**
     * Doubles each %, so "5%" becomes "5%%" and formats back to "5%".
     */
    public static String escape(String formatStringPart) {
        return formatStringPart.replace(
                "%",
                "%%");
    }

    private final String _formatString;
    private final Object[] _oneArgs;
    private final Object[] _twoArgs;

    public SimilarStrings(String formatString, Object[] oneArgs, Object[] twoArgs) {
        if (formatString == null) {
            throw new IllegalArgumentException("Format string may not be null");
        }
        _formatString = formatString;
        _oneArgs = oneArgs;
        _twoArgs = twoArgs;
    }

    public SimilarStrings(String formatString, String oneArg, String twoArg) {
        this(formatString, new Object[]{oneArg}, new Object[]{twoArg});
    }

    /**
     * With no arguments, both strings equal the formatted text, so any literal % must already be
     * escaped.
     */
    public SimilarStrings(String string) {
        this(string, NO_ARGS, NO_ARGS);
    }

    /**
     * Using "%s" passes both values through as arguments, so they need no escaping.
     */
    public SimilarStrings(String one, String two) {
        this("%s", new Object[]{one}, new Object[]{two});
    }

    public SimilarStrings createInverse() {
        return new SimilarStrings(_formatString, _twoArgs, _oneArgs);
    }

    public String getStringOne() {
        return format(getOneArgs());
    }

    public String getStringTwo() {
        return format(getTwoArgs());
    }

    public String getFormatString() {
        return _formatString;
    }

    public Object[] getOneArgs() {
        return _oneArgs;
    }

    public Object[] getTwoArgs() {
        return _twoArgs;
    }

    /**
     * Wraps any formatting failure in a RuntimeException that names the format and its arguments.
     */
    private String format(Object[] args) {
        try {
            return String.format(_formatString, args);
        } catch (Exception ex) {
            throw new RuntimeException("Failed to format '" + _formatString + "' with args: " + Arrays.toString(args), ex);

        }
    }
}
