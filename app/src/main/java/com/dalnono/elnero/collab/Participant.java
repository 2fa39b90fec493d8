/*
 * Holds one participant's identity and a map of string properties. The id is fixed at
 * construction. When it contains a slash, its first and second segments become the room and user
 * ids; otherwise both getters fall back to the whole id. Equality and hashing use the id alone, so
 * two objects with different names but the same id are equal. Status text, client version and
 * product name are entries in the same property map, stored under the three key constants, so
 * putProperties and the typed setters write to the same place.
 */
package com.dalnono.elnero.collab;

import java.util.HashMap;
import java.util.Map;

public class Participant {
    /**
     * Property map keys that the typed getters and setters below read and write.
     */
    public static final String CLIENT_VERSION = "v";
    public static final String TAGLINE = "tag";
    public static final String CLIENT_PRODUCT = "prod";

    private final String _id;
    private final String _name;
    private final boolean _me;
    /**
     * Set only when the id has at least two segments. While null, getUserID and getRoomID return
     * the full id.
     */
    private String _userID;
    private String _roomID;
    private Map<String, String> _properties;

    public Participant(String id, String name) {
        this(id, name, false);
    }

    public Participant(String id, String name, boolean me) {
        _id = id;
        _name = name;
        _me = me;
        // ids of the form "room/user" carry both room and user id
        String[] split = id.split("/");
        // "lobby/alice" gives room "lobby" and user "alice". "a/b/c" keeps only "a" and "b".
        // "alice" leaves both fields null.
        if(split.length >= 2) {
            _roomID = split[0];
            _userID = split[1];
        }

        _properties = new HashMap<String, String>(3);
    }

    public String getID() {
        return _id;
    }

    public String getRoomID() {
        if(_roomID != null)
            return _roomID;
        return _id;
    }

    public String getUserID() {
        if(_userID != null)
            return _userID;
        return _id;
    }

    public String getName() {
        return _name;
    }

    public boolean isMe() {
        return _me;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares ids only, so the name, the me flag and the properties play no part.
        if (obj == null) {
            return false;
        }
        
        final Participant other = (Participant) obj;
        if ((this._id == null) ? (other._id != null) : !this._id.equals(other._id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Derived from the id only, which keeps it consistent with equals: 41 * 5 plus the id's
        // hash, or 205 for a null id.
        int hash = 5;
        hash = 41 * hash + (this._id != null ? this._id.hashCode() : 0);
        return hash;
    }

    /**
     * Copies each entry through putProperty, overwriting existing keys. The given map itself is
     * not kept.
     */
    public void putProperties(Map<String, String> properties) {
        for(Map.Entry<String, String> entry : properties.entrySet()){
            putProperty(entry.getKey(), entry.getValue());
        }
    }

    public void putProperty(String name, String value) {
        _properties.put(name, value);
    }

    /**
     * Returns the internal map itself, so changes made through it show up in getProperty and the
     * typed getters.
     */
    public Map<String, String> getProperties() {
        return _properties;
    }

    /**
     * A key mapped to null counts the same as a missing key and yields defaultValue.
     */
    public String getProperty(String key, String defaultValue) {
        String value = _properties.get(key);
        if(value == null)
            value = defaultValue;
        return value;
    }

    public String getStatusText() {
        return getProperty(TAGLINE, null);
    }

    public void setStatusText(String statusText) {
        putProperty(TAGLINE, statusText);
    }

    public String getClientVersion() {
        return getProperty(CLIENT_VERSION, null);
    }

    public void setClientVersion(String clientVersion) {
        putProperty(CLIENT_VERSION, clientVersion);
    }

    public String getProductName() {
        // Falls back to "Elnero" when no product property was received.
        return getProperty(CLIENT_PRODUCT, "Elnero");
    }

    /**
     * Stores the value under CLIENT_PRODUCT, where getProductName reads it back.
     */
    public void setProductName(String clientVersion) {
        putProperty(CLIENT_PRODUCT, clientVersion);
    }
}
