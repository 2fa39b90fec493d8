/*
 * Extends the generic display descriptor of a transform input with five transform-only flags:
 * abstract, persistence mode, visibility, auth and global. The persistence and visibility getters
 * substitute defaults for unset values. Comparisons made through those getters, as
 * TransformDescriptor.isCopy does, therefore treat an unset value and its default as equal.
 */
package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;

/**
 * Descriptor for a transform property.
 *
 */
public class TransformPropertyDescriptor extends DisplayDescriptor {
    /**
     * All five flags start false or null.
     */
    private boolean _abstract;
    private PersistenceMode _persistence;
    private Visibility _visibility;
    private boolean _auth;
    private boolean _global;

    public TransformPropertyDescriptor(Class valueType, String name) {
        super(valueType, name);
    }

    public TransformPropertyDescriptor(Class valueType, String name, String displayName) {
        super(valueType, name, displayName);
    }

    /**
     * Builds from a base descriptor, so all five flags keep their defaults, unlike the copy
     * constructor below.
     */
    public TransformPropertyDescriptor(PropertyDescriptor property) {
        super(property);
    }

    public TransformPropertyDescriptor(DisplayDescriptor displayProperty) {
        super(displayProperty);
    }

    /**
     * Copies the transform-specific flags in addition to what the DisplayDescriptor copy keeps.
     */
    public TransformPropertyDescriptor(TransformPropertyDescriptor tpd) {
        super(tpd);
        _abstract = tpd._abstract;
        _persistence = tpd._persistence;
        _visibility = tpd._visibility;
        _auth = tpd._auth;
        _global = tpd._global;
    }
    
    public boolean isAbstract() {
        return _abstract;
    }

    public void setAbstract(boolean abstract1) {
        _abstract = abstract1;
    }

    public PersistenceMode getPersistence() {
        // Unset persistence reads as Normal.
        if(_persistence == null)
            return PersistenceMode.Normal;
        else
            return _persistence;
    }

    public void setPersistence(PersistenceMode persistence) {
        this._persistence = persistence;
    }

    public Visibility getVisibility() {
        // Unset visibility reads as Public, so a property is internal only when marked so
        // explicitly.
        if(_visibility == null)
            return Visibility.Public;
        else
            return _visibility;
    }

    public void setVisibility(Visibility visibility) {
        this._visibility = visibility;
    }
    
    /**
     * Goes through getVisibility, so an unset visibility is never internal.
     */
    public boolean isInternal(){
        return getVisibility() == Visibility.Internal;
    }

    public boolean isAuth() {
        return _auth;
    }

    public void setAuth(boolean auth) {
        _auth = auth;
    }

    public boolean isGlobal() {
        return _global;
    }

    public void setGlobal(boolean global) {
        _global = global;
    }
}
