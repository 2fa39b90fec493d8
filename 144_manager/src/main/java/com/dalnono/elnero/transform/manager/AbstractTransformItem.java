/*
 * Holds a row item's enabled flag, status, display name and description in mutable fields. It
 * serves them through the TransformRowItem accessors, so subclasses only pass the values to the
 * constructor and may change them later through the setters.
 */
package com.dalnono.elnero.transform.manager;

public abstract class AbstractTransformItem implements TransformRowItem {
    private TransformStatus _status;
    private String _displayName;
    private String _description;
    private boolean _enabled;

    /**
     * Arguments are stored exactly as given, with no null checks.
     */
    public AbstractTransformItem(boolean enabled, TransformStatus status, String displayName, String description) {
        _enabled = enabled;
        _status = status;
        _displayName = displayName;
        _description = description;
    }
    
    @Override
    public TransformStatus getStatus() {
        return _status;
    }
    
    public void setStatus(TransformStatus status) {
        _status = status;
    }

    @Override
    public String getDisplayName() {
        return _displayName;
    }
    
    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    @Override
    public String getDescription() {
        return _description;
    }
    
    public void setDescription(String description) {
        _description = description;
    }
    
    /**
     * Rows rendered through toString show the display name, so a null name yields null here.
     */
    @Override
    public String toString() {
        return getDisplayName();
    }
    
    @Override
    public boolean isEnabled() {
        return _enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }
}
