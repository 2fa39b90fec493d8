/*
 * Adds no members; it differs from EditorDescriptor only by its type.
 */
package com.dalnono.elnero.typing.editors;

import com.dalnono.elnero.typing.EditorDescriptor;

public class PasswordEditorDescriptor extends EditorDescriptor
{
}
