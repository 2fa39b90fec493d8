package com.velnoren.pandora;

/**
 * A reference to an artifact: its type, the store holding it, its id and a display name.
 */
public class ArtifactData {
    /**
     * No equals or hashCode, so two references to one artifact are equal only when they are the
     * same object.
     */
    private final String _type;
    private final String _store;
    private final String _id;
    private final String _name;

    public ArtifactData(String type, String store, String id, String name) {
        _type = type;
        _store = store;
        _id = id;
        _name = name;
    }

    public String getType() {
        return _type;
    }

    public String getStore() {
        return _store;
    }

    public String getID() {
        return _id;
    }

    public String getName() {
        return _name;
    }
}
