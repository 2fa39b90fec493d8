// Stand-in for the transform server API library (v3 JSON protocol): one size of an icon, the image base64-encoded.
package com.elnero.tx3.java.api.discovery;

public class IconDataDefinition {
    private Integer size;
    private String blob;

    public Integer getSize() {
        return size;
    }

    public String getBlob() {
        return blob;
    }
}
