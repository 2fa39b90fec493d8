/*
 * Describes what to fetch for one part: all sections or a T set of chosen section flags, all
 * properties or a set of named ones, and property values to match. Each setter changes only its
 * own field, so turning on an all flag leaves any explicit choice in place.
 */
package com.dalnono.elnero.graph.store.query.part;

import java.util.Map;
import java.util.Set;

public class PartDataQuery<T extends PartSectionsQuery> {
    private boolean _allSections = false;
    /**
     * Null until setSections is called.
     */
    private T _sections;
    
    private boolean _allProperties = false;
    /**
     * Null until set; the setter stores the caller's set reference as given.
     */
    private Set<String> _propertyNames;
    /**
     * Maps a property name to the value to match; null until set.
     */
    private Map<String, Object> _matchProperties;

    public boolean isAllSections() {
        return _allSections;
    }

    public void setAllSections(boolean allSections) {
        this._allSections = allSections;
    }

    public T getSections() {
        return _sections;
    }

    public void setSections(T sections) {
        this._sections = sections;
    }

    public boolean isAllProperties() {
        return _allProperties;
    }

    public void setAllProperties(boolean allProperties) {
        this._allProperties = allProperties;
    }

    public Set<String> getPropertyNames() {
        return _propertyNames;
    }

    public void setPropertyNames(Set<String> propertyNames) {
        this._propertyNames = propertyNames;
    }

    public Map<String, Object> getMatchProperties() {
        return _matchProperties;
    }

    public void setMatchProperties(Map<String, Object> matchProperties) {
        this._matchProperties = matchProperties;
    }
}
