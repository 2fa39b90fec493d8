/*
 * Extends a TransformDescriptor with a TransformSettings object and a repository name, passing
 * each settings call on to that object. Reads fill gaps from the descriptor's properties: getValue
 * falls back to a property's default value, and getPopup resolves NotSet from the property's popup
 * and nullable flags. The setters for enabled, disclaimer, values, popup, visibility and markClean
 * fire PropertyChangeEvents to this instance's listeners only when they see a change, while
 * runWithAll, favorite, showHelp and clear change settings without an event.
 */
package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.StringUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Extension of the transform descriptor that contains all information about a transform, immediately usable
 * for running.
 * 
 */
public class TransformDefinition
    extends TransformDescriptor
    implements TransformSettings, StatusItem  {
    public static final String PROP_ENABLED = "enabled";
    public static final String PROP_DIRTY = "dirty";
    public static final String PROP_DISCLAIMER_ACCEPTED = "disclaimerAccepted";
    public static final String PROP_INPUT_VISIBILITY_CHANGED = "inputVisibilityChanged";
    public static final String PROP_INPUT_POPUP_CHANGED = "inputPopupChanged";
    
    /**
     * Stored as given and dereferenced by every delegating method, so a null settings object fails
     * on first use.
     */
    private TransformSettings _settings;
    /**
     * Null until the first addPropertyChangeListener; while null, firePropertyChange does nothing.
     */
    private Collection<PropertyChangeListener> _listeners;
    /**
     * Set after construction and included in equals and hashCode.
     */
    private String _repositoryName;
        
    public TransformDefinition(TransformDescriptor descriptor, TransformSettings settings) {
        super(descriptor);
        _settings = settings;
    }
    
    @Override
    public boolean isEnabled() {
        return _settings.isEnabled();
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        boolean oldValue = isEnabled();
        if(oldValue != enabled) {
            _settings.setEnabled(enabled);
            // The old value is !enabled because this branch runs only when the state flips.
            firePropertyChange(PROP_ENABLED, !enabled, enabled);
        }
    }

    @Override
    public boolean isRunWithAll() {
        return _settings.isRunWithAll();
    }

    @Override
    public void setRunWithAll(boolean runWithAll) {
        _settings.setRunWithAll(runWithAll);
    }

    @Override
    public boolean isFavorite() {
        return _settings.isFavorite();
    }

    @Override
    public void setFavorite(boolean favorite) {
        _settings.setFavorite(favorite);
    }

    @Override
    public boolean isDisclaimerAccepted() {
        return _settings.isDisclaimerAccepted();
    }
    
    @Override
    public void setDisclaimerAccepted(boolean disclaimerAccepted) {
        boolean oldValue = isDisclaimerAccepted();
        if(oldValue != disclaimerAccepted) {
            _settings.setDisclaimerAccepted(disclaimerAccepted);
            firePropertyChange(PROP_DISCLAIMER_ACCEPTED, !disclaimerAccepted, disclaimerAccepted);
        }
    }
    
    @Override
    public Object getValue(PropertyDescriptor descriptor) {
        // A null from settings means no stored value; the property of the same name then supplies
        // its default, and with no such property the result stays null.
        Object value = _settings.getValue(descriptor);
        if(value == null){
            DisplayDescriptor property = getProperties().get(descriptor.getName());
            if(property != null)
                value = property.getDefaultValue();
        }
        return value;
    }
    
    @Override
    public void clear() {
        _settings.clear();
    }

    @Override
    public void setValue(PropertyDescriptor key, Object value) {
        // The old value comes from getValue and may be the property default; the check is by
        // reference, so an equal but distinct object still writes and fires.
        Object oldVal = getValue(key);
        if(value != oldVal){
            _settings.setValue(key, value);
            firePropertyChange(key.getName(), oldVal, value);
        }
    }

    @Override
    public Popup getPopup(PropertyDescriptor descriptor) {
        Popup popup = _settings.getPopup(descriptor);
        // Only NotSet is resolved; an explicit Yes or No from settings is returned as is. Example:
        // a non-nullable property with no stored value and a null default resolves to Yes.
        if(popup == Popup.NotSet){
            DisplayDescriptor property = getProperties().get(descriptor.getName());
            if(property != null){
                if(property.isPopup())
                    popup = Popup.Yes;
                else if(!property.isNullable() && getValue(property) == null)
                    popup = Popup.Yes;
                else
                    popup = Popup.No;
            }
        }
        return popup;
    }
    
    /**
     * Unlike getPopup, an explicit No from settings does not hide a property that is itself a
     * popup or is required and empty, and a descriptor with no matching property always shows.
     */
    private boolean showPopup(PropertyDescriptor descriptor) {
        if(_settings.getPopup(descriptor) == Popup.Yes)
            return true;
        
        DisplayDescriptor property = getProperties().get(descriptor.getName());
        if(property != null){
            if(property.isPopup())
                return true;
            else if(!property.isNullable() && getValue(property) == null)
                return true;
            else
                return false;
        }
        
        return true;
    }
    
    public DisplayDescriptorCollection getPopupProperties() {
        // Keeps each property for which showPopup is true, in the order getProperties yields them.
        DisplayDescriptorCollection popupProps = new DisplayDescriptorList();
        for (DisplayDescriptor disp : getProperties()) {
            if(showPopup(disp))
                popupProps.add(disp);
        }
        return popupProps;
    }

    /**
     * As getPopupProperties(), but a required input that the additional values fill needs no
     * popup.
     */
    public DisplayDescriptorCollection getPopupProperties(DataSource additionalValues) {
        DisplayDescriptorCollection popupProps = new DisplayDescriptorList();
        for (DisplayDescriptor disp : getPopupProperties()) {
            // Keeps the popup properties forced by settings or by their own popup flag, and others
            // only when additionalValues has no value for them; additionalValues must not be null.
            if(_settings.getPopup(disp) == Popup.Yes || disp.isPopup() || additionalValues.getValue(disp) == null)
                popupProps.add(disp);
        }
        return popupProps;
    }
    
    @Override
    public void setPopup(PropertyDescriptor descriptor, Popup popup) {
        // Compares with the resolved popup, so storing Yes for a property whose NotSet already
        // resolves to Yes stores nothing and fires nothing.
        if(popup != getPopup(descriptor)){
            _settings.setPopup(descriptor, popup);
            // Old and new values are null, so listeners learn only that some input's popup
            // changed, not which.
            firePropertyChange(PROP_INPUT_POPUP_CHANGED, null, null);
        }
    }

    @Override
    public boolean showHelp() {
        return _settings.showHelp();
    }
    
    @Override
    public void setShowHelp(boolean show) {
        _settings.setShowHelp(show);
    }
    
    @Override
    public Visibility getVisibility(PropertyDescriptor property) {
        return _settings.getVisibility(property);
    }
    
    @Override
    public void setVisibility(PropertyDescriptor property, Visibility visibility) {
        if(visibility != getVisibility(property)){
            _settings.setVisibility(property, visibility);
            // As with popups, the event carries no property and no values.
            firePropertyChange(PROP_INPUT_VISIBILITY_CHANGED, null, null);
        }
    }
    
    @Override
    public Status getStatus() {
        // Disabled takes precedence; a null or empty disclaimer needs no acceptance, so only a
        // non-empty, unaccepted disclaimer gives RequiresDisclaimerAccept.
        if(!isEnabled())
            return Status.Disabled;
        if(StringUtilities.isNullOrEmpty(getDisclaimer()) || isDisclaimerAccepted())
            return Status.Ok;
        else
            return Status.RequiresDisclaimerAccept;
    }
    
    public String getRepositoryName() {
        return _repositoryName;
    }
    
    public void setRepositoryName(String repositoryName) {
        _repositoryName = repositoryName;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Mixes in the repository name, as equals does, so the same descriptor in two repositories
        // usually hashes apart.
        hash = 97 * hash + super.hashCode();
        hash = 97 * hash + (this._repositoryName != null ? this._repositoryName.hashCode() : 0);
        return hash;
    }

    /**
     * An overload, not an override: equal when the descriptor parts are equal and the repository
     * names match, two nulls counting as a match.
     */
    public boolean equals(TransformDefinition descriptor) {
        if(descriptor == null)
            return false;
        
        return 
            super.equals(descriptor) &&
            (descriptor._repositoryName == null ? _repositoryName == null : descriptor._repositoryName.equals(_repositoryName));
    }
    
    @Override
    public boolean equals(Object other) {
        // Null and objects of other types give false.
        if(other instanceof TransformDefinition)
            return equals((TransformDefinition)other);
        return false;
    }    

    @Override
    public boolean isDirty() {
        return _settings.isDirty();
    }
    
    @Override
    public void markClean() {
        // Reads dirty before and after, since the settings decide what markClean clears; an event
        // fires only if the flag really changed.
        boolean oldDirty = isDirty();
        _settings.markClean();
        boolean newDirty = isDirty();
        if(oldDirty != newDirty) {
            firePropertyChange(PROP_DIRTY, oldDirty, newDirty);
        }
    }
    
    public void addPropertyChangeListener(PropertyChangeListener lst) {
        if (_listeners == null) {
            // Synchronized so that concurrent add and remove calls do not corrupt the list;
            // duplicates are kept, so a listener added twice is called twice.
            _listeners = Collections.synchronizedCollection(new LinkedList<PropertyChangeListener>());
        }
        _listeners.add(lst);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener lst) {
        if (_listeners != null)
            _listeners.remove(lst);
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        if(_listeners != null) {
            // One event object goes to all listeners, called in the order they were added on the
            // caller's thread.
            PropertyChangeEvent evt = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
            for (PropertyChangeListener lst : _listeners) {
                lst.propertyChange(evt);
            }
        }
    }    
}
