/*
 * Editor settings for choosing among options of a given class, with an optional Format used to
 * display them.
 */
package com.dalnono.elnero.typing.editors;

import com.dalnono.elnero.typing.EditorDescriptor;

import java.text.Format;

public class OptionEditorDescriptor extends EditorDescriptor
{
    private Class _listType;
    private boolean _userSpecified;
    private OptionItemCollection _items;
    private Format _format;
    
    public OptionEditorDescriptor(Class listType)
    {
        this(listType, null);
    }
    
    public OptionEditorDescriptor(Class listType, Format format)
    {
        if(listType == null)
            throw new IllegalArgumentException("List type cannot be null");
        
        _listType = listType;
        _format = format;
    }

    public boolean isUserSpecified()
    {
        return _userSpecified;
    }

    public void setUserSpecified(boolean allowAdding)
    {
        _userSpecified = allowAdding;
    }
    
    public OptionItemCollection getItems()
    {
        if(_items == null)
        {
            // Created on first call with the format given to the constructor; the one-argument
            // constructor passes null. Later format changes must go through the collection's
            // setFormat.
            _items = new OptionItemCollection(_listType, _format);
        }
        return _items;
    }
    
}
