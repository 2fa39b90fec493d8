/*
 * Lists image formats, each carrying its lowercase format string; UNKNOWN carries an empty one.
 */
package com.dalnono.elnero.util;

public enum ImageType {
    SVG("svg"),
    PNG("png"),
    WEBP("webp"),
    JPEG("jpeg"),
    JPG("jpg"),
    BMP("bmp"),
    GIF("gif"),
    ICO("ico"),
    UNKNOWN("");
    private final String format;

    private ImageType(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }
    
}
