/*
 * Holds one named property that maps to both Simple XML and Gson. The name is a required XML
 * attribute and the value is the element text. The hide, ro, null, disp and type flags are
 * optional attributes, kept as raw strings.
 */
package com.dalnono.elnero.serializers.compact.stubs;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * With strict set to false, reading skips any XML attributes and elements that this class does not
 * map.
 */
@Root(name = "prop", strict = false)
public class PropertyStub {
    @Attribute(name = "name", required = true)
    @SerializedName("name")
    private String _name;
    
    @Text(required = false)
    @SerializedName("value")
    private String _value = "";
    
    @Attribute(name = "hide", required = false)
    @SerializedName("hide")
    private String _hidden;
    
    @Attribute(name = "ro", required = false)
    @SerializedName("ro")
    private String _readOnly;
    
    @Attribute(name = "null", required = false)
    @SerializedName("null")
    private String _nullable;
    
    @Attribute(name = "disp", required = false)
    @SerializedName("disp")
    private String _displayName;
    
    @Attribute(name = "type", required = false)
    @SerializedName("type")
    private String _type;

    public PropertyStub(){
    }
    
    /**
     * The value goes through setValue, so a null argument is stored as an empty string.
     */
    public PropertyStub(String name, String value){
        _name = name;
        setValue(value);
    }
    
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getValue() {
        return _value;
    }

    /**
     * The constructor calls this method, and being final means a subclass cannot change what runs
     * during construction. A null argument becomes "", so a getValue after any setValue call never
     * returns null.
     */
    public final void setValue(String value) {
        this._value = value != null ? value : "";
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }
    
    public String getHidden() {
        return _hidden;
    }

    public void setHidden(String hidden) {
        _hidden = hidden;
    }

    public String getReadOnly() {
        return _readOnly;
    }

    public void setReadOnly(String readOnly) {
        this._readOnly = readOnly;
    }

    public String getNullable() {
        return _nullable;
    }

    public void setNullable(String nullable) {
        this._nullable = nullable;
    }

    public String getDisplayName() {
        return _displayName;
    }
}
