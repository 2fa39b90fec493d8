package com.dalnono.elnero.typing.editing.propertygrid.editors;

import java.beans.PropertyEditorSupport;
import java.math.BigInteger;

/**
 * Edits a BigInteger as decimal text; empty text is null.
 */
class BigIntegerEditor extends PropertyEditorSupport {
    @Override
    public String getAsText() {
        Object value = getValue();
        return value == null ? "" : value.toString();
    }

    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        // Null and blank text both give null; surrounding spaces are trimmed, so " 42 " is 42.
        text = text == null ? "" : text.trim();
        try {
            setValue(text.isEmpty() ? null : new BigInteger(text));
        } catch (NumberFormatException ex) {
            // The property editor contract reports bad text by IllegalArgumentException, so the
            // parse error is wrapped.
            throw new IllegalArgumentException("Not an integer: " + text, ex);
        }
    }
}
