package com.dalnono.elnero.entity.manager.imex;

import com.dalnono.elnero.archive.mtz.ElneroEntityEntry;

/**
 * Used to wrap entries from the archive. This is used to display information
 * about the entry such as whether an entity with the specified name already exists.
 * See {@link ImportFileController}.
 */
class EntryWrapper {
    /**
     * The archive entry shown in the list; equality and hashing use only this entry.
     */
    private ElneroEntityEntry _entry;
    /**
     * True when the registry already held this type name when the archive was read.
     */
    private boolean _exists;
    
    public EntryWrapper(ElneroEntityEntry entry, boolean exists) {
        _entry = entry;
        _exists = exists;
    }
    
    public ElneroEntityEntry getEntry() {
        return _entry;
    }

    public void setEntry(ElneroEntityEntry entry) {
        this._entry = entry;
    }

    public boolean exists() {
        return _exists;
    }

    public void setExists(boolean exists) {
        this._exists = exists;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof EntryWrapper)
            return equals((EntryWrapper)obj);
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares only the entry, so the exists flag does not
        // affect selection matching.
        return _entry.hashCode();
    }

    public boolean equals(EntryWrapper obj) {
        return _entry.equals(obj.getEntry());
    }

    @Override
    public String toString() {
        // Entries that already exist are shown as HTML with a red note.
        String s = _entry.toString();
        if(_exists)
            s = "<html><body>" + s + " <font color=\"#FF0000\">(entity exists)</font></body></html>";
        return s;
    }
}
