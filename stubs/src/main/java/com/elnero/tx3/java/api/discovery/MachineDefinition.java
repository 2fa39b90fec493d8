// Stand-in for the transform server API library (v3 JSON protocol): a machine a server hands out, as machine script text.
package com.elnero.tx3.java.api.discovery;

public class MachineDefinition {
    private String code;
    /** Null where the server leaves the flag out. */
    private Boolean enabled;
    private Boolean favorite;
    private Boolean readOnly;

    public String getCode() {
        return code;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }
}
