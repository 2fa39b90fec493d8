/*
 * Maps a Label element: a named value with a MIME type attribute that defaults to text/html, its
 * text written as CDATA. Equality and hash use the name only, so two labels with the same name and
 * different content are equal.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Label", strict = false)
public class DisplayInfo {

    /**
     * The two MIME types that DisplayInfoCollection chooses between; the constructors fall back to
     * MIME_TEXT_HTML.
     */
    public static final String MIME_TEXT_PLAIN = "text/plain";
    public static final String MIME_TEXT_HTML = "text/html";
    private String _type;
    private String _name;
    private String _value;

    /**
     * Starts with empty name and value and the HTML type, so getName is non-null until the Name
     * attribute is read.
     */
    public DisplayInfo() {
        this("", "", MIME_TEXT_HTML);
    }

    public DisplayInfo(String name,
            String value) {
        this(name, value, MIME_TEXT_HTML);
    }

    public DisplayInfo(String name,
            String value,
            String type) {
        _type = type;
        _name = name;
        _value = value;
    }

    @Attribute(name = "Type", required = false)
    public String getMimeType() {
        return _type;
    }

    @Attribute(name = "Type", required = false)
    public void setMimeType(String type) {
        _type = type;
    }

    @Attribute(name = "Name")
    public String getName() {
        return _name;
    }

    @Attribute(name = "Name")
    public void setName(String name) {
        _name = name;
    }

    /**
     * data = true writes the value as a CDATA section, so HTML markup in it is not escaped.
     */
    @Text(data = true, required = false)
    public String getValue() {
        return _value;
    }

    @Text(data = true, required = false)
    public void setValue(String value) {
        _value = value;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DisplayInfo) {
            return equals((DisplayInfo) o);
        } else {
            return false;
        }
    }

    public boolean equals(DisplayInfo o) {
        return o.getName().equals(getName());
    }
}
