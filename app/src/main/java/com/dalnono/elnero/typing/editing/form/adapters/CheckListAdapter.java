/*
 * Edits a set of option values through a ScrollableCheckList built from an OptionItemCollection.
 * Values are mapped to option items on the way in and back to values on the way out, with arrays
 * typed by the reference type of the collection's type. Every selection change fires an action
 * event.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.editors.OptionItemCollection;
import com.dalnono.elnero.util.ui.ScrollableCheckList;

import java.awt.Dimension;
import java.lang.reflect.Array;
import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CheckListAdapter extends AbstractControlAdapter<ScrollableCheckList, Object>
{
    private OptionItemCollection _items;

    public CheckListAdapter(OptionItemCollection items)
    {
        _items = items;
    }

    @Override
    public ScrollableCheckList create()
    {
        // The list is filled once with the collection's items, so later changes to the collection
        // do not reach existing lists.
        final ScrollableCheckList checkList = new ScrollableCheckList(_items.toArray());
        checkList.addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                // Uses the list as source, id 0 and the command "valueChanged" for every selection
                // event.
                fireActionPerformed(checkList, 0, "valueChanged");
            }
        });
        
        // Fixed preferred size of 100 by 80 pixels.
        checkList.setPreferredSize(new Dimension(100, 80));
        return checkList;
    }
    
    @Override
    protected void set(ScrollableCheckList component, Object values)
    {
        // The incoming array is converted to the collection's reference type and then to items;
        // values that match no item are not selected.
        component.setSelectedItems(valuesToItems((Object[]) 
                Converter.changeArrayType(values, Converter.getReferenceType(_items.getType()))));
    }

    @Override
    protected Object get(ScrollableCheckList component) {
        // Selected items are converted to an OptionItem array and then mapped back to their
        // values.
        return itemsToValues((OptionItemCollection.OptionItem[]) 
                Converter.changeArrayType(component.getSelectedItems(), OptionItemCollection.OptionItem.class));
    }    

    @Override
    protected boolean empty(ScrollableCheckList component) {
        Object[] value = (Object[]) get(component);
        return value == null || value.length == 0;
    }
    
    /**
     * Values for which getItem returns null are dropped, and null input gives an empty array. For
     * example, if only one of two values matches an item, the result has length 1.
     */
    private Object[] valuesToItems(Object[] values) {
        ArrayList items = new ArrayList();
        if(values != null) {
            for (int i = 0; i < values.length; i++) {
                Object item = _items.getItem(values[i]);
                if(item != null)
                    items.add(item);
            }
        }
        return items.toArray();
    }
    
    private Object[] itemsToValues(OptionItemCollection.OptionItem[] items) {
        // Built with the reference type of the collection's type, so the result has the same
        // element class that set expects.
        Object[] values = (Object[]) Array.newInstance(Converter.getReferenceType(
                _items.getType()), items.length);
        for (int i = 0; i < items.length; i++) {
            values[i] =  _items.getValue(items[i]);
        }
        return values;
    }
}
