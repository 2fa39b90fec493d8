/*
 * Table model that shows one binding per row as its position, its customizable's display name and
 * its script text. Every column is reported as String.
 */
package com.dalnono.elnero.view.customization.ui.binding;

import com.dalnono.elnero.util.ui.table.RowTableModel;
import com.dalnono.elnero.view.customization.api.Binding;

public class BindingTableModel extends RowTableModel<Binding>
{
    private static final String[] COLUMNS = { "Order", "Property", "Script" };
    
    public BindingTableModel()
    {
        super(COLUMNS);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        return String.class;
    }

    @Override
    public Object getValueFor(Binding binding, int columnIndex)
    {
        switch(columnIndex)
        {
            case 0:
                // The position comes from indexOf, a 0-based scan that uses equals; for example,
                // the third row shows 2.
                return getRows().indexOf(binding);
            case 1:
                // Requires a non-null customizable on every binding shown.
                return binding.getCustomizable().getDisplayName();
            case 2:
                return binding.getScript().getText();
            default:
                return null;
        }
    }
}
