/*
 * Maps a ListEditor element: an optional allowAdd flag that is false when absent, and items
 * written inline as child elements.
 */
package com.dalnono.elnero.typing.serializer;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ListEditor", strict = false)
class ListEditorStub extends EditorStub
{
    @Attribute(name = "allowAdd", required = false)
    private boolean _allowAdd;
    /**
     * Unlike the option editor's list, this one is not created on demand and stays null when there
     * are no items.
     */
    @ElementList(inline=true, type=ListItemStub.class, required=false)
    private List<ListItemStub> _listItems;

    public boolean isAllowAdd()
    {
        return _allowAdd;
    }

    public void setAllowAdd(boolean allowAdd)
    {
        this._allowAdd = allowAdd;
    }

    public List<ListItemStub> getListItems()
    {
        return _listItems;
    }

    public void setListItems(List<ListItemStub> listItems)
    {
        this._listItems = listItems;
    }
}
