/*
 * Editor settings for a list of a given class: whether the user may add entries, and the
 * collection of offered items.
 */
package com.dalnono.elnero.typing.editors;

import com.dalnono.elnero.typing.EditorDescriptor;

public class ListEditorDescriptor extends EditorDescriptor
{
    private Class _listType;
    private boolean _allowAdding;
    private ItemCollection _items;
    
    public ListEditorDescriptor(Class listType)
    {
        if(listType == null)
            throw new IllegalArgumentException("List type cannot be null");
        _listType = listType;
    }

    public boolean isAllowAdding()
    {
        return _allowAdding;
    }

    public void setAllowAdding(boolean allowAdding)
    {
        _allowAdding = allowAdding;
    }
    
    public ItemCollection getItems()
    {
        // Built on first call with the list class, which the constructor has already checked for
        // null, so ItemCollection cannot reject it.
        if(_items == null)
            _items = new ItemCollection(_listType);
        return _items;
    }
    
}
