/*
 * Holds a chat participant's identity and mutable profile details. Identity rests on the id alone,
 * so equality and hashing ignore alias, last-seen time, status text and client version.
 */
package com.dalnono.elnero.chatapi.user;

import java.util.Date;

public class User
{
    private String _alias;
    private String _id;
    private Date _lastSeen;
    private String _statusText;
    private String _clientVersion;

    public User(String id, String alias)
    {
        _alias = alias;
        _id = id;
    }

    public String getID()
    {
        return _id;
    }

    public String getAlias()
    {
        return _alias;
    }

    public void setAlias(String name)
    {
        this._alias = name;
    }

    @Override
    public String toString()
    {
        // Displays the alias, which may differ from the id used for equality.
        return _alias;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof User)
        {
            // Delegates to the typed overload, so both forms compare only the ids.
            return equals((User) obj);
        }
        else
        {
            return false;
        }
    }

    public boolean equals(User user)
    {
        if (user != null)
        {
            return _id.equals(user._id);
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        // With a non-null id this yields 329 plus the id's hash, and a null id yields 329.
        // Renaming a user leaves the hash unchanged.
        hash = 47 * hash + (this._id != null ? this._id.hashCode() : 0);
        return hash;
    }
    
    public void setLastSeen(Date date)
    {
        _lastSeen = date;
    }
    
    public Date getLastSeen()
    {
        return _lastSeen;
    }

    public String getStatusText()
    {
        return _statusText;
    }

    public void setStatusText(String statusText)
    {
        this._statusText = statusText;
    }
    
    public String getClientVersion()
    {
        return _clientVersion;
    }

    public void setClientVersion(String clientVersion)
    {
        this._clientVersion = clientVersion;
    }
}
