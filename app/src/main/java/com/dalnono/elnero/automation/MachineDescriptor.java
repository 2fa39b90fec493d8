/*
 * Describes a stored machine: its name, display text, author, script data, MIME type, flags and
 * the hub items it came from. Identity rests on the name alone, while isCopy compares the content
 * fields; most setters record a modification time only when a value really changes, and update
 * copies another descriptor wholesale. Descriptions are stored with their line breaks escaped, and
 * the help link comes from the first hub item's seed.
 */
package com.dalnono.elnero.automation;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.util.Args;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class MachineDescriptor {
    private String _name;
    private String _displayName;
    private String _description;
    private String _author;
    private Object _data;
    private String _mimeType;
    private boolean _enabled;
    private Date _lastModified;
    private boolean _readOnly;
    private boolean _favorite;
    /**
     * Insertion ordered, so the first added hub item is the one getHelpUrl uses.
     */
    private Set<String> _hubItems;

    public MachineDescriptor() {
        this(null);
    }

    public MachineDescriptor(String name) {
        this(name, null);
    }

    public MachineDescriptor(String name, String description) {
        this(name, null, description);
    }

    public MachineDescriptor(String name, String displayName, String description) {
        _readOnly = false;
        _favorite = false;
        _hubItems = new LinkedHashSet<>();
        _name = name;
        _displayName = displayName;
        setDescription(description);
    }

    /**
     * Compares name, display name, description, author, data and hub items, ignoring MIME type and
     * the enabled, read-only and favorite flags; hub items match as sets regardless of order.
     */
    public boolean isCopy(MachineDescriptor other) {
        if (other == null) {
            return false;
        }
        if (this._name == null ? other._name != null : !this._name.equals(other._name)) {
            return false;
        }
        if (this._displayName == null ? other._displayName != null : !this._displayName.equals(other._displayName)) {
            return false;
        }
        if (this._description == null ? other._description != null : !this._description.equals(other._description)) {
            return false;
        }
        if (this._author == null ? other._author != null : !this._author.equals(other._author)) {
            return false;
        }
        // Data matches if it is the same object or equal by equals, so two null values match.
        if (this._data != other._data && (this._data == null || !this._data.equals(other._data))) {
            return false;
        }
        if (this._hubItems.size() != other._hubItems.size()) {
            return false;
        }

        return this._hubItems.containsAll(other._hubItems);
    }

    /**
     * Copies every field but the modification time, which is then set to now even if nothing
     * changed.
     */
    public void update(MachineDescriptor descriptor) {
        _name = descriptor._name;
        _displayName = descriptor._displayName;
        _author = descriptor._author;
        _data = descriptor._data;
        _mimeType = descriptor._mimeType;
        _enabled = descriptor._enabled;
        _readOnly = descriptor._readOnly;
        _favorite = descriptor._favorite;

        // A null hub set on the source becomes an empty set, and a new set is made so the two
        // descriptors do not share it.
        _hubItems = new LinkedHashSet<>(descriptor._hubItems == null ? Collections.emptySet() : descriptor._hubItems);
        setDescription(descriptor._description);

        markDirty();
    }

    public String getName() {
        return _name;
    }

    /**
     * Unlike most setters, renaming does not update the modification time.
     */
    public void setName(String name) {
        _name = name;
    }

    public String getDescription() {
        // A missing description reads as an empty string.
        if (_description == null) {
            return "";
        }
        return _description;
    }

    public void setDescription(String description) {
        _description = checkLineSplitting(description);
    }

    /**
     * Adds a backslash before each line break not already preceded by one, so a description of a,
     * newline, b is stored as a, backslash, newline, b, while a line already ending in a backslash
     * is left as it is.
     */
    private String checkLineSplitting(String s) {
        if (s != null) {
            //Split lines that aren't already split
            s = s.replaceAll("(.*)(?<!\\\\)\\s*(\\r|\\n)", "$1\\\\$2");
        }
        return s;
    }

    public String toString() {
        return getName();
    }

    /**
     * Built from the name only, consistent with equals, so descriptors with the same name hash
     * alike.
     */
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + (this._name != null ? this._name.hashCode() : 0);
        return hash;
    }

    public boolean equals(Object other) {
        if (other instanceof MachineDescriptor) {
            return this.equals((MachineDescriptor)other);
        }
        return false;
    }

    /**
     * Two descriptors are equal when their names are equal, including both null; all other fields
     * are ignored.
     */
    public boolean equals(MachineDescriptor other) {
        if (other == null) {
            return false;
        }
        if (this._name == null ? other._name != null : !this._name.equals(other._name)) {
            return false;
        }

        return true;
    }

    public Object getData() {
        return _data;
    }

    public void setData(Object data) {
        if (!this.areEqual(_data, data)) {
            _data = data;
            markDirty();
        }

    }

    public String getMimeType() {
        return _mimeType;
    }

    public void setMimeType(String mimeType) {
        if (!this.areEqual(_mimeType, mimeType)) {
            _mimeType = mimeType;
            markDirty();
        }

    }

    public String getDisplayName() {
        // Falls back to the name when no display name is set.
        return _displayName == null ? this.getName() : _displayName;
    }

    public void setEnabled(boolean value) {
        if (_enabled != value) {
            _enabled = value;
            markDirty();
        }
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setDisplayName(String displayName) {
        if (!this.areEqual(_displayName, displayName)) {
            _displayName = displayName;
            markDirty();
        }

    }

    public String getAuthor() {
        return _author;
    }

    public void setAuthor(String author) {
        if (!this.areEqual(_author, author)) {
            _author = author;
            markDirty();
        }

    }

    private void markDirty() {
        _lastModified = new Date();
    }

    /**
     * Null-aware equality: two nulls are equal, and a null against a value is not.
     */
    private boolean areEqual(Object s1, Object s2) {
        if (s1 == s2) {
            return true;
        } else {
            return s1 == null ? s2.equals(s1) : s1.equals(s2);
        }
    }

    public Date getLastModified() {
        return _lastModified;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

    public void setFavorite(boolean favorite) {
        if (_favorite != favorite) {
            _favorite = favorite;
            markDirty();
        }

    }

    public boolean isFavorite() {
        return _favorite;
    }

    public Set<String> getHubItems() {
        // Callers get a read-only view, so changes go through the add, remove and set methods that
        // update the modification time.
        return Collections.unmodifiableSet(_hubItems);
    }

    public void setHubItems(Set<String> hubItems) {
        Args.notNull(hubItems, "hubItems");
        // Copied into a fresh ordered set; the time is updated even if the items are unchanged.
        _hubItems = new LinkedHashSet<>(hubItems);
        markDirty();
    }

    public void addHubItem(String hubItem) {
        Args.notNullOrBlank(hubItem, "hubItem");
        boolean added = _hubItems.add(hubItem);
        if (added) {
            markDirty();
        }

    }

    public boolean removeHubItem(String hubItem) {
        boolean removed = this._hubItems.remove(hubItem);
        if (removed) {
            markDirty();
        }

        return removed;
    }

    public String getHelpUrl() {
        if (_hubItems != null && _hubItems.size() > 0) {
            String hubItem = _hubItems.iterator().next();
            // Only the first hub item is consulted; its seed's machine help URL has ${machineId}
            // replaced by this machine's name, and a missing seed, help or URL gives null.
            HubSeedDescriptor seed = HubSeedRegistry.getDefault().getSeeds(false).getSeedForName(hubItem);
            if (seed != null && seed.getHelp() != null) {
                String machineUrl = seed.getHelp().getMachineUrl();
                if (machineUrl != null) {
                    return machineUrl.replace("${machineId}", this.getName());
                }
            }
        }

        return null;
    }
}
