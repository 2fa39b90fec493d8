/*
 * Table that lists a source's generated transforms. It gets its model, row deletion and cell
 * padding only once a source is set.
 */
package com.dalnono.elnero.transforms.tabular.ui.details.links;

import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.ui.table.EditableTableDecorator;
import com.dalnono.elnero.util.ui.table.PaddedTableCellRenderer;

import org.netbeans.swing.etable.ETable;

public class TabularTransformLinksTable extends ETable {
    public void setTabularSource(TabularTransformSource txSource) {
        Args.notNull(txSource, "txSource");

        // Replaces any earlier model, so calling this again shows the new source's transforms.
        setModel(new TabularTransformLinksTableModel(txSource));
        // Delete support is added on each call, after setModel, so it is attached to the table
        // that holds the current model.
        EditableTableDecorator decorator = new EditableTableDecorator();
        decorator.addDelete(this);
        setDefaultRenderer(Object.class, new PaddedTableCellRenderer(false));
    }
}
