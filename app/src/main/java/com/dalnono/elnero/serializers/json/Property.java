package com.dalnono.elnero.serializers.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * JSON form of a property: id, type name (as in the TypeRegistry), value and flags.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Property {
    private String id;
    /**
     * There is no setter, so other code can only read the display name. A null name is left out of
     * the JSON.
     */
    private String displayName;
    private String type;
    /**
     * The value keeps whatever runtime type it has. A null value is left out of the JSON entirely.
     */
    private Object value;
    /**
     * These flags are primitives, so NON_NULL never drops them. They are always written, false by
     * default.
     */
    private boolean hidden;
    private boolean nullable;
    private boolean readonly;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }
}
