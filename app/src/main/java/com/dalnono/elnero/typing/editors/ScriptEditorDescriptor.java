/*
 * Empty class; unlike the other descriptors here, it does not extend EditorDescriptor.
 */
package com.dalnono.elnero.typing.editors;

public class ScriptEditorDescriptor
{
}
