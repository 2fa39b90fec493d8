/*
 * Holds the settings for one find-in-files run and turns the search text into a compiled
 * java.util.regex Pattern. Most fields are plain flags and values that callers read back through
 * the getters. Only the text, the regex flag and case sensitivity feed the pattern. That pattern
 * is compiled on first use and cached, and the setters for those three inputs clear the cache so
 * the next matches or getPattern call compiles it again.
 */
package com.dalnono.elnero.find.files;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openide.filesystems.FileObject;

/**
 * Collect the input for Find in Files implementation.
 *
 *
 */
public class FindInFilesInput {
    private String _text;
    private boolean _isRegex;
    private FileObject _folder;
    private boolean _recursive;
    private boolean _searchEntities;
    private String _entityType;
    private boolean _searchLinks;
    private boolean _searchValue;
    private boolean _searchProperties;
    private boolean _searchDisplayInfo;
    private boolean _searchNotes;
    private boolean _caseSensitive;

    /**
     * Compiled form of the current text and flags; null means it must be rebuilt on the next
     * getPattern call.
     */
    private Pattern _pattern;
    
    /**
     * Returns false for null input without compiling anything. It uses find, so a match anywhere
     * in the string counts: with the text "net" and case sensitivity off, "Internet" matches.
     */
    public boolean matches(String s){
        if(s == null)
            return false;
        
        Matcher m = getPattern().matcher(s);
        return m.find();
    }
    
    public Pattern getPattern(){
        if(_pattern == null){
            // The flags are combined with OR. Plain text gets LITERAL, so characters such as . and
            // * match only themselves: "a.b" matches "a.b" but not "axb". With case sensitivity
            // off, CASE_INSENSITIVE is added. The text must be set before the first call, as
            // Pattern.compile rejects null.
            _pattern = Pattern.compile(_text, 
                (_isRegex ? 0 : Pattern.LITERAL) | 
                (_caseSensitive ? 0 : Pattern.CASE_INSENSITIVE));
        }
        return _pattern;
    }
    
    public boolean isRegex() {
        return _isRegex;
    }

    public void setIsRegex(boolean isRegex) {
        _isRegex = isRegex;
        // Clearing the cache here, in setText and in setCaseSensitive keeps the pattern in step
        // with the inputs that build it; the other setters leave it alone.
        _pattern = null;
    }

    public FileObject getFolder() {
        return _folder;
    }

    public void setFolder(FileObject folder) {
        _folder = folder;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
        _pattern = null;
    }

    public boolean isRecursive() {
        return _recursive;
    }

    public void setRecursive(boolean recursive) {
        _recursive = recursive;
    }

    public boolean isSearchEntities() {
        return _searchEntities;
    }

    public void setSearchEntities(boolean searchEntities) {
        _searchEntities = searchEntities;
    }

    public boolean isSearchLinks() {
        return _searchLinks;
    }

    public void setSearchLinks(boolean searchLinks) {
        _searchLinks = searchLinks;
    }

    public boolean isSearchValue() {
        return _searchValue;
    }

    public void setSearchValue(boolean searchValue) {
        _searchValue = searchValue;
    }

    public boolean isSearchProperties() {
        return _searchProperties;
    }

    public void setSearchProperties(boolean searchProperties) {
        _searchProperties = searchProperties;
    }

    public boolean isSearchDisplayInfo() {
        return _searchDisplayInfo;
    }

    public void setSearchDisplayInfo(boolean searchDisplayInfo) {
        _searchDisplayInfo = searchDisplayInfo;
    }

    public boolean isSearchNotes() {
        return _searchNotes;
    }

    public void setSearchNotes(boolean searchNotes) {
        _searchNotes = searchNotes;
    }

    public boolean isCaseSensitive() {
        return _caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        _caseSensitive = caseSensitive;
        _pattern = null;
    }

    public String getEntityType() {
        return _entityType;
    }

    public void setEntityType(String entityType) {
        _entityType = entityType;
    }
}
