/*
 * Maps a Property XML element onto extra flags and strings, on top of what FieldStub already maps,
 * and the Simple XML framework reads and writes the annotated fields directly. Every attribute
 * here is optional. A missing boolean therefore reads as false and a missing string as null, and
 * the getters and setters only expose those fields.
 */
package com.dalnono.elnero.transform.repository.serializer;

import com.dalnono.elnero.typing.serializer.FieldStub;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * With strict = false, the element may carry attributes or children that neither this class nor
 * FieldStub maps, and the read still succeeds.
 */
@Root(name = "Property", strict = false)
public class TransformPropertyStub extends FieldStub {
    @Attribute(name = "popup", required = false)
    private boolean _popup;
    
    @Attribute(name = "abstract", required = false)
    private boolean _abstract;
    @Attribute(name = "persistence", required = false)
    private String _persistence;
    @Attribute(name = "visibility", required = false)
    private String _visibility;
    
    /**
     * The explicit false equals the Java default, so a missing auth attribute reads as false, the
     * same as the other flags.
     */
    @Attribute(name = "auth", required = false)
    private boolean _auth = false;
    
    @Attribute(name = "global", required = false)
    private boolean _global;

    public boolean isAbstract() {
        return _abstract;
    }

    public void setAbstract(boolean value) {
        this._abstract = value;
    }

    public String getPersistence() {
        return _persistence;
    }

    public void setPersistence(String persistence) {
        this._persistence = persistence;
    }

    public String getVisibility() {
        return _visibility;
    }

    public void setVisibility(String visibility) {
        this._visibility = visibility;
    }

    public boolean isPopup() {
        return _popup;
    }

    public void setPopup(boolean popup) {
        _popup = popup;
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
        this._global = global;
    }
}
