/*
 * Entity table that, each time it gets a source, replaces its model with one built from that
 * source, adds delete handling and installs a padded renderer for every cell type.
 */
package com.dalnono.elnero.transforms.tabular.ui.details.entities;

import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.ui.table.EditableTableDecorator;
import com.dalnono.elnero.util.ui.table.PaddedTableCellRenderer;

import org.netbeans.swing.etable.ETable;

public class TabularTransformEntitiesTable extends ETable {
    public void setTabularSource(TabularTransformSource txSource) {
        Args.notNull(txSource, "txSource");
        // A new model is built on each call, so the rows always come from the source passed last.
        setModel(new TabularTransformEntitiesTableModel(txSource));
        (new EditableTableDecorator()).addDelete(this);
        setDefaultRenderer(Object.class, new PaddedTableCellRenderer(false));
    }
}
