/*
 * Source-file table that, when given a source, installs a model over that source's file paths,
 * adds delete handling and uses a padded renderer for every cell type.
 */
package com.dalnono.elnero.transforms.tabular.ui.details.files;

import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.ui.table.EditableTableDecorator;
import com.dalnono.elnero.util.ui.table.PaddedTableCellRenderer;

import org.netbeans.swing.etable.ETable;

public class TabularFilesTable extends ETable {
    public void setTabularSource(TabularTransformSource txSource) {
        Args.notNull(txSource, "txSource");
        // A new model is built on each call, so the rows always match the source passed last.
        setModel(new TabularFilesTableModel(txSource));
        (new EditableTableDecorator()).addDelete(this);
        setDefaultRenderer(Object.class, new PaddedTableCellRenderer(false));
    }
}
