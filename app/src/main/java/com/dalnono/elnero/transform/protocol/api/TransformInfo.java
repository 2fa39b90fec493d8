/*
 * Holds the metadata for one transform: its name, version, display text, limits, category, output
 * entity types and input descriptors, mostly through plain getters and setters. A copy constructor
 * builds an independent copy, cloning each input descriptor. Equality uses name and version,
 * ignoring case, plus the exact display name; the hash uses name and version. Only the enabled and
 * disclaimer-accepted flags notify registered PropertyChangeListeners, and only when the value
 * actually changes. requiresInput asks every input descriptor whether a required input still has
 * no value.
 */
package com.dalnono.elnero.transform.protocol.api;

import com.dalnono.elnero.util.StringUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

public abstract class TransformInfo
{
    private String _helpUrl;
    private String _name;
    private String _displayName;
    private String _description;
    private String _author;
    private String _owner;
    private String _disclaimer;
    private String _locationRelevance;
    private String _version;
    private String _authenticator;
    private int _maxInputs;
    private int _maxOutputs;
    private TransformCategory _category;

    /**
     * A new instance starts enabled, so calling setEnabled(true) on it fires no event.
     */
    private boolean _enabled = true;
    private boolean _disclaimerAccepted = false;

    /**
     * Stays null until set; the copy constructor reads its length, so the source instance must
     * have it set.
     */
    private String[] _outputEntities;
    
    /**
     * Created lazily by getInputs. Descriptors compare by name, so adding a second descriptor with
     * an existing name leaves the first one in place.
     */
    private LinkedHashSet<TransformInputDescriptor> _inputs;

    /**
     * Synchronized so listeners can be added or removed from other threads; firePropertyChange
     * iterates over a snapshot, not over this list.
     */
    private List _listeners = Collections.synchronizedList(new LinkedList());

    public TransformInfo() {
    }

    /**
     * Strings and the category are shared by reference, while output types and inputs are copied.
     * The disclaimer-accepted flag is not copied, so the copy starts with it false. The copy has
     * its own empty listener list, so setEnabled here notifies nobody.
     */
    public TransformInfo(TransformInfo other) {
        this();

        setAuthor(other.getAuthor());
        setCategory(other.getCategory());
        setDescription(other.getDescription());
        setDisclaimer(other.getDisclaimer());
        setDisplayName(other.getDisplayName());
        setEnabled(other.getEnabled());
        setLocationRelevance(other.getLocationRelevance());
        setMaxInputs(other.getMaxInputs());
        setMaxOutputs(other.getMaxOutputs());
        setName(other.getName());
        setOwner(other.getOwner());
        setVersion(other.getVersion());
        setHelpUrl(other.getHelpUrl());
        setAuthenticator(other.getAuthenticator());
        
        // Each element goes into a fresh array, so replacing an entry in either array does not
        // affect the other.
        String[] types = new String[other.getOutputEntityTypes().length];
        int i = 0;
        for(String s : other.getOutputEntityTypes())
            types[i++] = new String(s);
        setOutputEntityTypes(types);
        
        // Each descriptor is cloned, so changing a value or default on the copy's inputs leaves
        // the source untouched.
        for (TransformInputDescriptor d : other.getInputs())
            getInputs().add(d.clone());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TransformInfo) {
            return equals((TransformInfo) o);
        }

        return false;
    }

    public boolean equals(TransformInfo info) {
        // Name, version and display name must be non-null on this instance. For example,
        // "dns"/"1.0"/"DNS" equals "DNS"/"1.0"/"DNS", but not "dns"/"1.0"/"Dns".
        boolean isNameSame = getName().equalsIgnoreCase(info.getName());
        boolean isVersionSame = getVersion().equalsIgnoreCase(info.getVersion());
        boolean isDisplayNameSame = getDisplayName().compareTo(info.getDisplayName()) == 0;

        return isNameSame && isVersionSame && isDisplayNameSame;
    }

    public boolean hasDisclaimer() {
        return !StringUtilities.isNullOrEmpty(getDisclaimer());
    }

    @Override
    public int hashCode() {
        // For example, name "dns" and version "1.0" hash as the string "dns1.0".
        return (getName() + getVersion()).hashCode();
    }

    @Override
    public String toString() {
        return getName() + "(" + getVersion() + ")";
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _listeners.add(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _listeners.remove(listener);
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Copying into an array first lets a listener add or remove listeners during dispatch
        // without disturbing the loop. Each listener receives its own event object.
        PropertyChangeListener[] listeners = (PropertyChangeListener[]) _listeners.toArray(new PropertyChangeListener[0]);
        for (int i = 0; i < listeners.length; i++) {
            PropertyChangeListener listener = listeners[i];
            listener.propertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
        }
    }

    /**
     * Returns the live set rather than a copy, so callers such as the copy constructor add
     * descriptors to it directly.
     */
    public LinkedHashSet<TransformInputDescriptor> getInputs() {
        if (_inputs == null)
            _inputs = new LinkedHashSet<TransformInputDescriptor>(5);
        
        return _inputs;
    }

    public String[] getOutputEntityTypes() {
        return _outputEntities;
    }

    public void setOutputEntityTypes(String[] value) {
        _outputEntities = value;
    }

    public String getHelpUrl() {
        return _helpUrl;
    }

    public void setHelpUrl(String url) {
        _helpUrl = url;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public TransformCategory getCategory() {
        return _category;
    }

    public void setCategory(TransformCategory category) {
        _category = category;
    }

    public boolean getEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean value) {
        // An event is fired only on a real change, so listeners see "enabled" once per change.
        if (value != _enabled) {
            _enabled = value;
            // The old value is always the negation of the new one, because this branch runs only
            // on a real change.
            firePropertyChange("enabled", !value, value);
        }
    }

    public boolean isDisclaimerAccepted() {
        return _disclaimerAccepted;
    }

    public void setDisclaimerAccepted(boolean value) {
        // Follows the same change-only rule as setEnabled, under the property name
        // "disclaimerAccepted".
        if (value != _disclaimerAccepted) {
            _disclaimerAccepted = value;
            firePropertyChange("disclaimerAccepted", !value, value);
        }
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String value) {
        _description = value;
    }

    public String getAuthor() {
        return _author;
    }

    public void setAuthor(String value) {
        _author = value;
    }

    public String getOwner() {
        return _owner;
    }

    public void setOwner(String value) {
        _owner = value;
    }

    public String getDisclaimer() {
        return _disclaimer;
    }

    public void setDisclaimer(String value) {
        _disclaimer = value;
    }

    public String getLocationRelevance() {
        return _locationRelevance;
    }

    public void setLocationRelevance(String value) {
        _locationRelevance = value;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String value) {
        _version = value;
    }

    public int getMaxInputs() {
        return _maxInputs;
    }

    public void setMaxInputs(int value) {
        _maxInputs = value;
    }

    public int getMaxOutputs() {
        return _maxOutputs;
    }

    public void setMaxOutputs(int value) {
        _maxOutputs = value;
    }

    public String getAuthenticator() {
        return _authenticator;
    }

    public void setAuthenticator(String authenticator) {
        this._authenticator = authenticator;
    }

    /**
     * Returns true as soon as one descriptor reports a missing required value. An empty input set
     * gives false.
     */
    public boolean requiresInput() {
        for (TransformInputDescriptor desc : getInputs()) {
            if(desc.requiresInput())
                return true;
        }
        return false;
    }
}
