/*
 * Binds an <Item> XML element for Simple XML: its text body and optional name attribute become two
 * string fields, read and set through accessors.
 */
package com.dalnono.elnero.typing.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Item")
class ListItemStub
{
    @Text
    private String _text;
    
    /**
     * Stays null when the element has no name attribute, since it is not required.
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
