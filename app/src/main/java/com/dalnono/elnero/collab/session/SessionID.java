/*
 * Immutable value type for a session identifier, holding the id, its creator's id and name, and a
 * start time. Equality and hashing use only the id string, so two instances with the same id but
 * different creators or times are equal. createRandomID supplies fresh ids as random UUID strings.
 */
package com.dalnono.elnero.collab.session;

import java.util.Date;
import java.util.UUID;

public final class SessionID
{
    private final String _id;
    private final Date _startTime;
    private final String _creator;
    private final String _creatorName;
    
    public SessionID(String id, String creatorID, String creatorName, Date startTime)
    {
        _id = id;
        // The Date reference is stored as given, so changes made to that object later show through
        // getStartTime.
        _startTime = startTime;
        _creator = creatorID;
        _creatorName = creatorName;
    }
    
    public String getID()
    {
        return _id;
    }
    
    public Date getStartTime()
    {
        return _startTime;
    }
    
    public String getCreatorID()
    {
        return _creator;
    }
    
    public String getCreatorName()
    {
        return _creatorName;
    }
    
    /**
     * Produces a random version-4 UUID in its standard 36-character hyphenated text form.
     */
    public static String createRandomID()
    {
        return UUID.randomUUID().toString();
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        // Only _id feeds the hash, matching equals; a null id hashes to 71 * 3 = 213.
        hash = 71 * hash + (this._id != null ? this._id.hashCode() : 0);
        return hash;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        // Comparing exact classes rather than instanceof; the class is final, so no subclass can
        // be involved.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final SessionID other = (SessionID) obj;
        if ((this._id == null) ? (other._id != null) : !this._id.equals(other._id))
        {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString()
    {
        return _id;
    }
}
