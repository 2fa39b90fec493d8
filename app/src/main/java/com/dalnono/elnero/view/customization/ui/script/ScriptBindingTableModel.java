/*
 * Table model that shows one ScriptAugmentDescriptor per row, with headers from COLUMNS.
 * getValueFor maps column index 0, 1 and 2 to the descriptor's name, type and description.
 */
package com.dalnono.elnero.view.customization.ui.script;

import com.dalnono.elnero.util.ui.table.RowTableModel;

public class ScriptBindingTableModel extends RowTableModel<ScriptAugmentDescriptor>{
    private static final String[] COLUMNS = new String[]{"Function/Variable", "Type", "Description"};
    
    public ScriptBindingTableModel(){
        super(COLUMNS);
    }

    @Override
    public Object getValueFor(ScriptAugmentDescriptor scriptBinding, int column) {
        switch(column){
            case 0:
                return scriptBinding.getName();
            case 1:
                return scriptBinding.getType();
            case 2:
                return scriptBinding.getDescription();
            // Any column outside 0 to 2 gives null.
            default:
                return null;
        }
    }
}
