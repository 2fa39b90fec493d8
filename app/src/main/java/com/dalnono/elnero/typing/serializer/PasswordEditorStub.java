/*
 * Maps a PasswordEditor element and adds no attributes of its own.
 */
package com.dalnono.elnero.typing.serializer;

import org.simpleframework.xml.Root;

@Root(name = "PasswordEditor", strict = false)
class PasswordEditorStub extends EditorStub
{
    public PasswordEditorStub()
    {
    }
}
