/*
 * Maps an OptionEditor element with an optional userSpecified flag, false by default, and its
 * option items as inline children.
 */
package com.dalnono.elnero.typing.serializer;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "OptionEditor", strict = false)
class OptionEditorStub extends EditorStub
{
    @Attribute(name = "userSpecified", required = false)
    private boolean _userSpecified = false;
    @ElementList(inline=true, type=OptionItemStub.class, required=false)
    private List<OptionItemStub> _listItems;

    public boolean isUserSpecified()
    {
        return _userSpecified;
    }

    public void setUserSpecified(boolean allowAdd)
    {
        this._userSpecified = allowAdd;
    }

    /**
     * An empty list is created on first access, so items can be added without a null check. With
     * no setter, items are changed only through this list.
     */
    public List<OptionItemStub> getOptionItems()
    {
        if(_listItems == null)
            _listItems = new ArrayList<OptionItemStub>();
        
        return _listItems;
    }

}
