/*
 * Edits an array property by ticking entries of a fixed OptionItemCollection in a CheckList popup,
 * while the in-place cell is a read-only text field showing the value converted to text. The list
 * is created once, but each getCustomEditor call reselects the items that match the current value
 * and wraps the list in a new scroll pane. Each selection change maps the ticked items back to
 * their values, builds an array of the collection's reference type and stores it with setValue.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.editors.OptionItemCollection;
import com.dalnono.elnero.util.ui.CheckList;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.Array;
import java.text.Format;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.explorer.propertysheet.InplaceEditor;

class CheckListPropertyEditor extends InplacePropertyEditorSupport
{
    /**
     * Supplies the list entries and maps between values and items in both directions.
     */
    private OptionItemCollection _items;
    private CheckList _checkList;
    private boolean _allowAdding;
    
    public CheckListPropertyEditor(Class type, Format format, OptionItemCollection items)
    {
        super(type, format);
        _allowAdding = false;
        _items = items;
    }
    
    @Override
    public Component getCustomEditor()
    {
        if(_checkList == null)
        {
            _checkList = new CheckList(_items.toArray());
            _checkList.addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    // The list returns a generic array, so it is converted to OptionItem[] before
                    // the items are mapped to values; ticking two items yields a two-element value
                    // array.
                    OptionItemCollection.OptionItem[] selectedItems = (OptionItemCollection.OptionItem[])Converter.changeArrayType(_checkList.getSelectedItems(), OptionItemCollection.OptionItem.class);
                    setValue(itemsToValues(selectedItems));
                }
            });
        }

        // The selection is reapplied on every call, so the reused list matches the current value.
        // That value must be an Object[] or null, or the cast fails.
        Object[] values = (Object[])getValue();
        _checkList.setSelectedItems(valuesToItems(values));
        // A new scroll pane is made on each call around the single shared list.
        return new JScrollPane(_checkList);
    }
    
    private OptionItemCollection.OptionItem[] valuesToItems(Object[] values)
    {
        ArrayList<OptionItemCollection.OptionItem> items = new ArrayList();
        // A null value selects nothing. Values that match no item are dropped, so the result can
        // be shorter than the input.
        if(values != null)
        {
            for(int i = 0; i < values.length; i++)
            {
                OptionItemCollection.OptionItem item = _items.getItem(values[i]);
                if(item == null)
                {
                    //unknown values are skipped
                    if(allowAdding())
                    {
                    }
                }
                else
                    items.add(item);
            }
        }
        return items.toArray(new OptionItemCollection.OptionItem[items.size()]);
    }
    
    private Object[] itemsToValues(OptionItemCollection.OptionItem[] items)
    {
        // Array.newInstance creates an array typed to the options' reference type, so the stored
        // value carries that class rather than Object[]. Values keep the order of the items passed
        // in.
        Object[] values = (Object[])Array.newInstance(Converter.getReferenceType(_items.getType()), items.length);
        for(int i = 0; i < items.length; i++)
            values[i] = _items.getValue(items[i]);
        return values;
    }

    @Override
    public boolean supportsCustomEditor()
    {
        return true;
    }
    
    public boolean allowAdding()
    {
        return _allowAdding;
    }
    
    public void setAllowAdding(boolean allowAdding)
    {
    }

    @Override
    protected InplaceEditor createEditor()
    {
        return new TextBoxInplaceEditor();
    }
    
    private class TextBoxInplaceEditor extends InplacePropertyEditor<JTextField>
    {
        public TextBoxInplaceEditor()
        {
            super(new JTextField());
            // The light-grey selection and the disabled editing make the cell display-only;
            // changes go through the popup.
            getEditorControl().setSelectionColor(Color.lightGray);
            getEditorControl().setEditable(false);
        }
    
        public Object getValue()
        {
            return getEditorControl().getText();
        }

        public void setValue(Object object)
        {
            getEditorControl().setText(toString(object));
        }
        
        @Override
        protected void reset(Object value)
        {
            // A null reset leaves the current text unchanged, while setValue converts every value
            // it gets.
            if(value != null)
                getEditorControl().setText(toString(value));
        }
        
        private String toString(Object value)
        {
            return Converter.convertTo(value, CheckListPropertyEditor.this.getType());
        }
    }
}
