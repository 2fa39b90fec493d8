/*
 * Option-list property editor whose in-place cell is a combo box over the items of an
 * OptionItemCollection. The combo holds option items, and the in-place editor translates between
 * items and property values: getValue maps the selected item to its value, and setValue and reset
 * look up values as items. With allowUserSpecified the combo is editable, and a typed entry that
 * is not an option item is returned as the value itself.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import com.dalnono.elnero.typing.editors.OptionItemCollection;

import java.text.Format;

import javax.swing.JComboBox;

import org.openide.explorer.propertysheet.InplaceEditor;

public class ComboBoxPropertyEditor extends InplacePropertyEditorSupport
{
    private OptionItemCollection _items;
    private boolean _allowUserSpecified = false;
  
    public ComboBoxPropertyEditor(OptionItemCollection options)
    {
        this(options, false);
    }
    
    public ComboBoxPropertyEditor(OptionItemCollection options, boolean allowUserSpecified)
    {
        this(options, allowUserSpecified, null);
    }
    
    public ComboBoxPropertyEditor(OptionItemCollection options, boolean allowUserSpecified, Format format)
    {
        // The property type comes from the option collection; the shorter constructors pass a null
        // format.
        super(options.getType(), format);
        _items = options;
        _allowUserSpecified = allowUserSpecified;
    }
    
    @Override
    public InplaceEditor createEditor()
    {
        // Each call creates a new in-place editor with its own combo box over the same items.
        return new ComboBoxInplaceEditor(_items, _allowUserSpecified);
    }
    
    public boolean allowUserSpecified()
    {
        return _allowUserSpecified;
    }

    private static class ComboBoxInplaceEditor extends InplacePropertyEditor<JComboBox>
    {
        private OptionItemCollection _pairs;
        private boolean _allowUserSpecified;
        
        public ComboBoxInplaceEditor(OptionItemCollection pairs, boolean allowUserSpecified)
        {
            super(new JComboBox(pairs.toArray()));
            _allowUserSpecified = false;
            _pairs = pairs;
            _allowUserSpecified = allowUserSpecified;
            // Editable only when free entries are allowed; otherwise only listed items can be
            // chosen.
            getEditorControl().setEditable(_allowUserSpecified);
        }
        
        public Object getValue()
        {
            Object selected = getEditorControl().getSelectedItem();
            // A typed string comes back as that string when free entries are allowed. Without
            // them, or when nothing is selected, the result is null.
            if(selected instanceof OptionItemCollection.OptionItem)
                return _pairs.getValue((OptionItemCollection.OptionItem)selected);
            else if(_allowUserSpecified && selected != null)
                return selected; //user specified entries
            else
                return null;
        }

        public void setValue(Object object)
        {
            Object selectedItem = _pairs.getItem(object);
            // When free entries are allowed and the value matches no item, the combo keeps its
            // current selection or text instead of being cleared.
            if(!_allowUserSpecified || selectedItem != null)
            {
                getEditorControl().setSelectedItem(selectedItem);
            }
        }
        
        @Override
        public void reset(Object value)
        {
            Object item = null;
            // Unlike setValue, reset always applies the lookup, so a null or unknown value clears
            // the selection.
            if(value != null)
                item = _pairs.getItem(value);
            
            getEditorControl().setSelectedItem(item);
        }
    }
}
