/*
 * Immutable set of search settings, each set once in the constructor and read through a getter:
 * the text, a negate flag, a type, and four flags for which parts to search. toString lists every
 * field.
 */
package com.dalnono.elnero.graph.store.data;

public class SearchOptions {

    private final String _text;
    private final boolean _negate;
    private final String _type;
    private final boolean _searchValue;
    private final boolean _searchProperties;
    private final boolean _searchNotes;
    private final boolean _searchDisplayInfo;

    /**
     * No argument is checked, so text and type may be null and are stored as given.
     */
    public SearchOptions(String text, boolean negate, String type, boolean searchValue, boolean searchProperties, boolean searchNotes, boolean searchDisplayInfo) {
        _text = text;
        _negate = negate;
        _type = type;
        _searchValue = searchValue;
        _searchProperties = searchProperties;
        _searchNotes = searchNotes;
        _searchDisplayInfo = searchDisplayInfo;
    }

    public String getText() {
        return _text;
    }

    public boolean isNegate() {
        return _negate;
    }

    public String getType() {
        return _type;
    }

    public boolean isSearchValue() {
        return _searchValue;
    }

    public boolean isSearchProperties() {
        return _searchProperties;
    }

    public boolean isSearchNotes() {
        return _searchNotes;
    }

    public boolean isSearchDisplayInfo() {
        return _searchDisplayInfo;
    }

    @Override
    public String toString() {
        return "SearchOptions{" + "text=" + _text + ", negate=" + _negate + ", type=" + _type
                + ", value=" + _searchValue + ", props=" + _searchProperties + ", notes=" + _searchNotes
                + ", display info=" + _searchDisplayInfo + '}';
    }
}
