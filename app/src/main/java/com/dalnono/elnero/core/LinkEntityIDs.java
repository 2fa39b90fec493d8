/*
 * Holds the source and target entity IDs of a link as a mutable value object. Equality and the
 * hash code compare both IDs, so two instances with the same endpoints act as the same map key.
 */
package com.dalnono.elnero.core;

import java.util.Objects;

public class LinkEntityIDs {
    
    private EntityID _sourceID;
    private EntityID _targetID;
    
    /**
     * This copy constructor goes through the main constructor, so copying an instance whose IDs
     * were later set to null throws IllegalArgumentException.
     */
    public LinkEntityIDs(LinkEntityIDs entities) {
        this(entities.getSourceID(), entities.getTargetID());
    }

    public LinkEntityIDs(EntityID soureID, EntityID targetID) {
        if (soureID == null) {
            throw new IllegalArgumentException("Source may not be null");
        }
        if (targetID == null) {
            throw new IllegalArgumentException("Target may not be null");
        }
        
        _sourceID = soureID;
        _targetID = targetID;
    }
    
    public EntityID getSourceID() {
        return _sourceID;
    }

    /**
     * Unlike the constructor, the setters accept null, and hashCode and equals tolerate null
     * through Objects. Changing an ID while the instance sits in a hashed collection changes its
     * hash.
     */
    public void setSourceID(EntityID sourceID) {
        _sourceID = sourceID;
    }

    public EntityID getTargetID() {
        return _targetID;
    }

    public void setTargetID(EntityID targetID) {
        _targetID = targetID;
    }

    @Override
    public String toString() {
        return "LinkEntityIDs{" + "_sourceID=" + _sourceID + ", _targetID=" + _targetID + '}';
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 73 * hash + Objects.hashCode(this._sourceID);
        hash = 73 * hash + Objects.hashCode(this._targetID);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // This requires an exact class match, so a subclass instance never equals a plain
        // LinkEntityIDs.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LinkEntityIDs other = (LinkEntityIDs) obj;
        if (!Objects.equals(this._sourceID, other._sourceID)) {
            return false;
        }
        if (!Objects.equals(this._targetID, other._targetID)) {
            return false;
        }
        return true;
    }
}
