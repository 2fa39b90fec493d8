/*
 * Checked exception for a type or descriptor that has no matching editor. The Class and
 * DisplayDescriptor constructors build a "No editor found" message from the type's name or from
 * the descriptor's string form.
 */
package com.dalnono.elnero.typing.editing;

import com.dalnono.elnero.typing.DisplayDescriptor;

public class UnsupportedEditorException extends Exception {
    public UnsupportedEditorException() {
    }

    public UnsupportedEditorException(String message) {
        super(message);
    }

    public UnsupportedEditorException(Class type) {
        this("No editor found for type: " + type.getName());
    }

    public UnsupportedEditorException(DisplayDescriptor descriptor) {
        this("No editor found for descriptor: " + descriptor);
    }
}
