package com.dalnono.elnero.typing;

/**
 * Utility to check properties and type names for valid characters.
 * <p/>
 */
public class TypeNameValidator
{
    /**
     * Must start with a letter; each later letter or digit may be preceded by one of .-_; so "a.b"
     * passes, while "a..b", "a." and "a" alone all fail.
     */
    private static final String NAME_REGEX = "^[a-zA-Z]([.\\-_]?[a-zA-Z0-9])+$";
    // make sure to update regex with any policy change
    public static final String ERROR_MESSAGE = "Chars allowed: alphabetical, " +
        "numbers (not at start) and .-_ (not consecutive, nor at start or end).";

    /**
     * Returns an error message if there is invalid name; else, null.
     */
    public static String checkName(String name) {
        // matches() needs the whole string to match, and a null name throws NullPointerException.
        final boolean isValid = name.matches(NAME_REGEX);
        return isValid ? null : ERROR_MESSAGE;
    }
}
