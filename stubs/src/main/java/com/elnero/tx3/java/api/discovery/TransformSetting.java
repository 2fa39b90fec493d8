// Stand-in for the transform server API library (v3 JSON protocol): a setting (input) a transform declares.
package com.elnero.tx3.java.api.discovery;

public class TransformSetting {
    private String name;
    private String displayName;
    /** The value type by name: string, int, double, boolean, date, datetime, daterange and their arrays ("string[]"). */
    private String type;
    private Object defaultValue;
    private boolean optional;
    private boolean popup;
    private boolean global;
    private boolean auth;

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isPopup() {
        return popup;
    }

    public boolean isGlobal() {
        return global;
    }

    public boolean isAuth() {
        return auth;
    }
}
