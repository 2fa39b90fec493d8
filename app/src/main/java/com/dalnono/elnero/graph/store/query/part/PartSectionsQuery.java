/*
 * Abstract base holding ten boolean flags. Each flag chooses whether one section of a part's data
 * is requested: type, cached value string, cached display string, cached image value, cached
 * has-attachments, bookmark, notes, display info, value property name and display property name.
 * Every flag starts false, so a new instance requests no section until its setters are called.
 * Each flag has its own plain getter and setter, and no flag reads or changes another.
 */
package com.dalnono.elnero.graph.store.query.part;

/**
 * It declares no abstract methods; subclasses such as EntitySectionsQuery extend the flag set with
 * their own fields.
 */
public abstract class PartSectionsQuery {
    private boolean _queryType = false;
    private boolean _queryCachedValueStr = false;
    private boolean _queryCachedDisplayStr = false;
    private boolean _queryCachedImageValue = false;
    private boolean _queryCachedHasAttachments = false;
    private boolean _queryBookmark = false;
    private boolean _queryNotes = false;
    private boolean _queryDisplayInfo = false;
    private boolean _queryValuePropertyName = false;
    private boolean _queryDisplayPropertyName = false;

    public boolean isQueryType() {
        return _queryType;
    }

    /**
     * Setters simply overwrite the flag, so passing false withdraws an earlier request and one
     * instance can be reused for a later query.
     */
    public void setQueryType(boolean queryType) {
        this._queryType = queryType;
    }

    public boolean isQueryCachedValueStr() {
        return _queryCachedValueStr;
    }

    public void setQueryCachedValueStr(boolean queryCachedValueStr) {
        this._queryCachedValueStr = queryCachedValueStr;
    }

    public boolean isQueryCachedDisplayStr() {
        return _queryCachedDisplayStr;
    }

    public void setQueryCachedDisplayStr(boolean queryCachedDisplayStr) {
        this._queryCachedDisplayStr = queryCachedDisplayStr;
    }

    public boolean isQueryCachedImageValue() {
        return _queryCachedImageValue;
    }

    public void setQueryCachedImageValue(boolean queryCachedImageValue) {
        this._queryCachedImageValue = queryCachedImageValue;
    }

    public boolean isQueryCachedHasAttachments() {
        return _queryCachedHasAttachments;
    }

    public void setQueryCachedHasAttachments(boolean queryCachedHasAttachments) {
        this._queryCachedHasAttachments = queryCachedHasAttachments;
    }

    /**
     * The getter and setter pairs are ordered differently from the fields; this pair and the next
     * belong to the last two fields declared above.
     */
    public boolean isQueryValuePropertyName() {
        return _queryValuePropertyName;
    }

    public void setQueryValuePropertyName(boolean queryValuePropertyName) {
        this._queryValuePropertyName = queryValuePropertyName;
    }

    public boolean isQueryDisplayPropertyName() {
        return _queryDisplayPropertyName;
    }

    public void setQueryDisplayPropertyName(boolean queryDisplayPropertyName) {
        this._queryDisplayPropertyName = queryDisplayPropertyName;
    }

    public boolean isQueryDisplayInfo() {
        return _queryDisplayInfo;
    }

    public void setQueryDisplayInfo(boolean queryDisplayInfo) {
        this._queryDisplayInfo = queryDisplayInfo;
    }

    public boolean isQueryNotes() {
        return _queryNotes;
    }

    public void setQueryNotes(boolean queryNotes) {
        this._queryNotes = queryNotes;
    }

    public boolean isQueryBookmark() {
        return _queryBookmark;
    }

    /**
     * Like the other setters, this returns nothing, so flags are set with separate statements
     * rather than chained calls.
     */
    public void setQueryBookmark(boolean queryBookmark) {
        this._queryBookmark = queryBookmark;
    }

}
