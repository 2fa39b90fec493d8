// Stand-in for the transform server API library (v3 JSON protocol): a display field of an entity.
package com.elnero.tx3.java.api.discovery;

public class DisplayField {
    private String name;
    private String value;
    private String contentType;

    private DisplayField() {
    }

    public DisplayField(String name, String value, String contentType) {
        this.name = name;
        this.value = value;
        this.contentType = contentType;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getContentType() {
        return contentType;
    }
}
