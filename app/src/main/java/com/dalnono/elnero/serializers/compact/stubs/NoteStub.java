/*
 * A note element: an optional show attribute with visibility as text and optional body text;
 * EntityStub converts between these strings and Boolean.
 */
package com.dalnono.elnero.serializers.compact.stubs;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "note", strict = false)
public class NoteStub {
    /**
     * Kept as a String so an absent attribute stays null, which EntityStub.isNoteVisibleSet tests
     * for.
     */
    @Attribute(required = false, name = "show")
    @SerializedName("show")
    private String _visible;
    
    @Text(required = false)
    @SerializedName("text")
    private String _text;

    public String getVisible() {
        return _visible;
    }

    public void setVisible(String visible) {
        _visible = visible;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }
}
