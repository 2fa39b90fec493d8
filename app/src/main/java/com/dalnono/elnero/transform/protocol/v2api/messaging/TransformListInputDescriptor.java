/*
 * Describes one input of a transform as listed by the server, bound both to the XML attributes of
 * an Input element through Simple XML and to JSON through Gson under the same names.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Input", strict = false)
public class TransformListInputDescriptor {
    /**
     * Display, Type and Name carry no required flag, so Simple XML treats them as mandatory and
     * reading fails if an Input element lacks any of them.
     */
    @Attribute(name = "Display")
    @SerializedName("Display")
    private String _display;
    
    @Attribute(name = "Type")
    @SerializedName("Type")
    private String _type;
    
    @Attribute(name = "Name")
    @SerializedName("Name")
    private String _name;
    
    /**
     * An absent flag attribute leaves the initializer value false in place; an absent DefaultValue
     * stays null.
     */
    @Attribute(name = "Optional", required = false)
    @SerializedName("Optional")
    private boolean _optional = false;

    @Attribute(name = "Popup", required = false)
    @SerializedName("Popup")
    private boolean _popup = false;
    
    @Attribute(name = "DefaultValue", required = false)
    @SerializedName("DefaultValue")
    private String _defaultValue;

    @Attribute(name = "Auth", required = false)
    @SerializedName("Auth")
    private boolean _auth = false;

    public boolean getOptional() {
        return _optional;
    }

    public void setOptional(boolean value) {
        this._optional = value;
    }
    
    public boolean isPopup(){
        return _popup;
    }
    
    public void setPopup(boolean value){
        _popup = value;
    }
    
    public String getDefaultValue(){
        return _defaultValue;
    }
    
    public void setDefaultValue(String value){
        _defaultValue = value;
    }

    /**
     * The accessor names differ from the attributes: the display name maps to Display and the type
     * name to Type.
     */
    public String getDisplayName() {
        return _display;
    }

    public void setDisplayName(String displayName) {
        _display = displayName;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getTypeName() {
        return _type;
    }

    public void setTypeName(String type) {
        _type = type;
    }
    
    public boolean isAuth(){
        return _auth;
    }
    
    public void setAuth(boolean auth){
        _auth = auth;
    }
}
