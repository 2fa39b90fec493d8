/*
 * Binds an <OptionItem> XML element for Simple XML, mapping the element's text body and optional
 * name attribute to two string fields with accessors.
 */
package com.dalnono.elnero.typing.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "OptionItem")
class OptionItemStub
{
    @Text
    private String _text;
    
    /**
     * Stays null if the element lacks a name attribute.
     */
    @Attribute(name = "name", required = false)
    private String _name;

    public String getText()
    {
        return _text;
    }

    public void setText(String text)
    {
        this._text = text;
    }
    
    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        this._name = name;
    }
}
