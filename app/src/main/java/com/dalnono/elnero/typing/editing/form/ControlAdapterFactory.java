package com.dalnono.elnero.typing.editing.form;

import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.editing.UnsupportedEditorException;

import java.text.Format;

/**
 * Chooses the control adapter that edits a field or a value type.
 */
public interface ControlAdapterFactory
{
    /**
     * Each overload reports a field or type it cannot edit by throwing UnsupportedEditorException.
     */
    ControlAdapter create(DisplayDescriptor descriptor) throws UnsupportedEditorException;

    ControlAdapter create(Class type) throws UnsupportedEditorException;

    ControlAdapter create(Class type, Format format) throws UnsupportedEditorException;
}
