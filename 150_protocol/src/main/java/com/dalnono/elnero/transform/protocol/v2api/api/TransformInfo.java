package com.dalnono.elnero.transform.protocol.v2api.api;

import com.dalnono.elnero.util.StringUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Metadata for one transform. Identity depends on name, version and display name.
 */
public class TransformInfo {

    private String _helpUrl;
    private String _name;
    private String _displayName;
    private String _description;
    private String _author;
    private String _owner;
    private String _disclaimer;
    private String _locationRelevance;
    private String _version;
    private String _inputEntity;
    private int _maxInputs;
    private int _maxOutputs;
    private TransformCategory _category;
    private boolean _enabled = true;
    private boolean _disclaimerAccepted = false;
    private String[] _outputEntities;
    private Set<TransformInputDescriptor> _inputs;
    private List _listeners = Collections.synchronizedList(new LinkedList());

    public TransformInfo() {
    }
    
    /**
     * The copy is partly deep: output type strings and input descriptors are copied, but the
     * category object is shared, and listeners and the disclaimer-accepted flag are not carried
     * over.
     */
    public TransformInfo(TransformInfo clone) {
        this();
        
        setAuthor(clone.getAuthor());
        setCategory(clone.getCategory());
        setDescription(clone.getDescription());
        setDisclaimer(clone.getDisclaimer());
        setDisplayName(clone.getDisplayName());
        // Calls setEnabled, which may fire a change event, but the new object has no listeners yet.
        setEnabled(clone.getEnabled());
        setInputEntityType(clone.getInputEntityType());
        setLocationRelevance(clone.getLocationRelevance());
        setMaxInputs(clone.getMaxInputs());
        setMaxOutputs(clone.getMaxOutputs());
        setName(clone.getName());
        setOwner(clone.getOwner());
        setVersion(clone.getVersion());
        setHelpUrl(clone.getHelpUrl());

        // Throws NullPointerException if the source has no output entity types.
        String[] copy = new String[clone.getOutputEntityTypes().length];
        int idx = 0;
        for (String string : clone.getOutputEntityTypes()) {
            copy[idx++] = new String(string);
        }
        setOutputEntityTypes(copy);

        for (TransformInputDescriptor transformInputDescriptor : clone.getInputs()) {
            getInputs().add(transformInputDescriptor.clone());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TransformInfo) {
            return equals((TransformInfo) o);
        }
        return false;
    }

    public boolean equals(TransformInfo second) {
        // Name and version are compared ignoring case, but the display name is compared exactly.
        // Any of these three being null throws NullPointerException.
        boolean nameOk = getName().equalsIgnoreCase(second.getName());
        boolean versionOk = getVersion().equalsIgnoreCase(second.getVersion());
        boolean displayNameOk = getDisplayName().compareTo(second.getDisplayName()) == 0;
        return nameOk && versionOk && displayNameOk;
    }

    public boolean hasDisclaimer() {
        return !StringUtilities.isNullOrEmpty(getDisclaimer());
    }

    @Override
    public int hashCode() {
        // Built from the exact-case name and version. Two objects equal by the case-insensitive
        // equals, such as "A" and "a", can therefore get different hashes, so hash-based
        // collections may treat them as different.
        return (getName() + getVersion()).hashCode();
    }

    @Override
    public String toString() {
        return getName() + "(" + getVersion() + ")";
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        _listeners.add(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        _listeners.remove(l);
    }

    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        // Takes a snapshot so listeners can change the list while events are being delivered.
        Object[] listeners = _listeners.toArray(new PropertyChangeListener[0]);
        for (int i = 0; i < listeners.length; i++) {
            PropertyChangeListener listener = (PropertyChangeListener) listeners[i];
            listener.propertyChange(new PropertyChangeEvent(this, name, oldValue, newValue));
        }
    }

    /**
     * @return the inputs
     */
    public Set<TransformInputDescriptor> getInputs() {
        // Created lazily, so getInputs never returns null and the copy constructor can add to it.
        if (_inputs == null) {
            _inputs = new HashSet<TransformInputDescriptor>(5);
        }
        return _inputs;
    }

    public String[] getOutputEntityTypes() {
        return _outputEntities;
    }

    /**
     * @param outputEntities the _outputEntities to set
     */
    public void setOutputEntityTypes(String[] outputEntities) {
        _outputEntities = outputEntities;
    }

    /**
     * @return the _helpUrl
     */
    public String getHelpUrl() {
        return _helpUrl;
    }

    /**
     * @param helpUrl the _helpUrl to set
     */
    public void setHelpUrl(String helpUrl) {
        _helpUrl = helpUrl;
    }

    /**
     * @return the _name
     */
    public String getName() {
        return _name;
    }

    /**
     * @param name the _name to set
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * @return the _category
     */
    public TransformCategory getCategory() {
        return _category;
    }

    /**
     * @param category the _category to set
     */
    public void setCategory(TransformCategory category) {
        _category = category;
    }

    /**
     * @return the _enabled
     */
    public boolean getEnabled() {
        return _enabled;
    }

    /**
     * @param enabled the _enabled to set
     */
    public void setEnabled(boolean enabled) {
        // An "enabled" event is fired once, and only when the value changes.
        if (enabled != _enabled) {
            _enabled = enabled;
            firePropertyChange("enabled", !enabled, enabled);
        }
    }

    /**
     * @return the _disclaimerAccepted
     */
    public boolean isDisclaimerAccepted() {
        return _disclaimerAccepted;
    }

    /**
     * @param disclaimerAccepted the _disclaimerAccepted to set
     */
    public void setDisclaimerAccepted(boolean disclaimerAccepted) {
        // Fires only on a real change, like setEnabled.
        if (disclaimerAccepted != _disclaimerAccepted) {
            this._disclaimerAccepted = disclaimerAccepted;
            firePropertyChange("disclaimerAccepted", !disclaimerAccepted, disclaimerAccepted);
        }
    }

    /**
     * @return the _displayName
     */
    public String getDisplayName() {
        return _displayName;
    }

    /**
     * @param displayName the _displayName to set
     */
    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    /**
     * @return the _description
     */
    public String getDescription() {
        return _description;
    }

    /**
     * @param description the _description to set
     */
    public void setDescription(String description) {
        this._description = description;
    }

    /**
     * @return the _author
     */
    public String getAuthor() {
        return _author;
    }

    /**
     * @param author the _author to set
     */
    public void setAuthor(String author) {
        this._author = author;
    }

    /**
     * @return the _owner
     */
    public String getOwner() {
        return _owner;
    }

    /**
     * @param owner the _owner to set
     */
    public void setOwner(String owner) {
        this._owner = owner;
    }

    /**
     * @return the _disclaimer
     */
    public String getDisclaimer() {
        return _disclaimer;
    }

    /**
     * @param disclaimer the _disclaimer to set
     */
    public void setDisclaimer(String disclaimer) {
        this._disclaimer = disclaimer;
    }

    /**
     * @return the _locationRelevance
     */
    public String getLocationRelevance() {
        return _locationRelevance;
    }

    /**
     * @param locationRelevance the _locationRelevance to set
     */
    public void setLocationRelevance(String locationRelevance) {
        this._locationRelevance = locationRelevance;
    }

    /**
     * @return the _version
     */
    public String getVersion() {
        return _version;
    }

    /**
     * @param version the _version to set
     */
    public void setVersion(String version) {
        this._version = version;
    }

    /**
     * @return the _inputEntity
     */
    public String getInputEntityType() {
        return _inputEntity;
    }

    /**
     * @param inputEntity the _inputEntity to set
     */
    public void setInputEntityType(String inputEntity) {
        this._inputEntity = inputEntity;
    }

    /**
     * @return the _maxInputs
     */
    public int getMaxInputs() {
        return _maxInputs;
    }

    /**
     * @param maxInputs the _maxInputs to set
     */
    public void setMaxInputs(int maxInputs) {
        this._maxInputs = maxInputs;
    }

    /**
     * @return the _maxOutputs
     */
    public int getMaxOutputs() {
        return _maxOutputs;
    }

    /**
     * @param maxOutputs the _maxOutputs to set
     */
    public void setMaxOutputs(int maxOutputs) {
        this._maxOutputs = maxOutputs;
    }

    /**
     * True if any input is required and has neither a value nor a default.
     */
    public boolean requiresInput() {
        for (TransformInputDescriptor input : getInputs()) {
            if (input.requiresInput()) {
                return true;
            }
        }
        return false;
    }
}
