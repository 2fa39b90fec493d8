/*
 * Maps a ScriptEditor element with an optional language attribute.
 */
package com.dalnono.elnero.typing.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "ScriptEditor", strict = false)
class ScriptEditorStub extends EditorStub
{
    /**
     * Stays null when the attribute is absent, because no default language is set here.
     */
    @Attribute(name = "language", required = false)
    private String _language;
    
    public ScriptEditorStub()
    {
    }

    public String getLanguage()
    {
        return _language;
    }

    public void setLanguage(String language)
    {
        this._language = language;
    }
}
