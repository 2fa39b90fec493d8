/*
 * Property-sheet node for a value chosen from a fixed option list, shown by option name instead of
 * by raw value. The options come from the descriptor's OptionEditorDescriptor when it has one.
 * getPropertyEditor builds a new ComboBoxPropertyEditor over them on each call, and updateDisplay
 * stores the escaped option name as the htmlDisplayValue attribute. A value with no matching
 * option displays as "(Invalid option)".
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.editing.propertygrid.PropertyDescriptorProperty;
import com.dalnono.elnero.typing.editors.OptionEditorDescriptor;
import com.dalnono.elnero.typing.editors.OptionItemCollection;
import com.dalnono.elnero.util.StringUtilities;

import java.beans.PropertyEditor;

import org.apache.commons.text.StringEscapeUtils;

public class ComboBoxProperty extends PropertyDescriptorProperty
{
    public ComboBoxProperty(DisplayDescriptor descriptor, DataSource data)
    {
        super(descriptor, data);
        // The display attribute is set at construction, so the cell shows a name before any edit.
        updateDisplay(data.getValue(descriptor));
    }
    
    @Override
    public PropertyEditor getPropertyEditor()
    {
        // Built anew on each request, from the same item lookup that the display uses.
        return new ComboBoxPropertyEditor(getItems());
    }
    
    @Override
    protected void updateDisplay(Object value)
    {
        setValue("htmlDisplayValue", escapeHtml(getItemDisplayName(value)));
    }
    
    private String getItemDisplayName(Object item)
    {
        OptionItemCollection items = getItems();
        if(items != null)
        {
            OptionItemCollection.OptionItem optionItem = items.getItem(item);
            if(optionItem != null)
            {
                return optionItem.getName();
            }
        }
        // Returned both when the descriptor offers no option list and when the value matches no
        // item.
        return "(Invalid option)";
    }
    
    private OptionItemCollection getItems()
    {
        OptionItemCollection items = null;
        // Descriptors of another kind, or with a different editor, yield null items.
        if(getPropertyDescriptor() instanceof DisplayDescriptor)
        {
            DisplayDescriptor dd = (DisplayDescriptor)getPropertyDescriptor();
            if(dd.getEditor() instanceof OptionEditorDescriptor)
            {
                OptionEditorDescriptor editor = (OptionEditorDescriptor)dd.getEditor();
                items = editor.getItems();
            }
        }
        return items;
    }

    /**
     * Escapes the given text for HTML display in a property sheet.
     *
     * @param text The text to escape.
     * @return The escaped string.
     */
    public static String escapeHtml(String text)
    {
        // The display value is read as HTML, so an option name containing < or & would otherwise
        // alter the markup.
        return StringUtilities.lang3EscapeHtml4ToLang2EscapeHtml(StringEscapeUtils.escapeHtml4(text));
    }
}
