/*
 * Query over many parts of one kind. By default it covers every ID, or a fixed ID set once setIDs
 * is called, and it holds one per-part data query of type U.
 */
package com.dalnono.elnero.graph.store.query.part;

import com.dalnono.elnero.core.Guid;

import java.util.Collections;
import java.util.Set;

public class PartsDataQuery<T extends PartSectionsQuery, U extends PartDataQuery<T>, ID extends Guid> {
    /**
     * Starts true, so an unconfigured query selects all IDs.
     */
    private boolean _allIDs = true;
    private Set<ID> _ids;
    private U _partDataQuery;

    public boolean isAllIDs() {
        return _allIDs;
    }

    public void setAllIDs(boolean allIDs) {
        this._allIDs = allIDs;
    }

    /**
     * Returns null when no set was given, otherwise a read-only view of the stored set, through
     * which later changes to the caller's original set remain visible.
     */
    public Set<ID> getIDs() {
        return _ids == null ? _ids : Collections.unmodifiableSet(_ids);
    }

    public void setIDs(Set<ID> ids) {
        // Clears the all flag even when ids is null, which leaves isAllIDs false and getIDs
        // returning null; a later setAllIDs(true) turns the flag back on without dropping the
        // stored set.
        _allIDs = false;
        this._ids = ids;
    }

    public U getPartDataQuery() {
        return _partDataQuery;
    }

    public void setPartDataQuery(U partDataQuery) {
        this._partDataQuery = partDataQuery;
    }
}
