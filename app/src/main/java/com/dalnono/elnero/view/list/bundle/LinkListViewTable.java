/*
 * A link table that builds its own models: a treelist model holding the link columns, a tree model
 * and a row model on top of it, all joined into an outline model. The constructor installs each
 * model, the sort order provider and the outline model before calling initColumns, so column setup
 * sees the final model. Only icon column 0 is configured differently from the base link table.
 */
package com.dalnono.elnero.view.list.bundle;

import com.dalnono.elnero.treelist.lazy.etable.ETableColumn;
import com.dalnono.elnero.treelist.parts.link.LinkRowModel;
import com.dalnono.elnero.treelist.parts.link.LinkSortOrderProvider;
import com.dalnono.elnero.treelist.parts.link.LinkTable;
import com.dalnono.elnero.treelist.parts.link.LinkTreeModel;
import com.dalnono.elnero.treelist.parts.link.LinkTreelistModel;

import javax.swing.Icon;

import org.netbeans.swing.outline.DefaultOutlineModel;
import org.netbeans.swing.outline.OutlineModel;

public final class LinkListViewTable extends LinkTable {
    public LinkListViewTable(String name) {
        LinkTreelistModel model = new LinkTreelistModel(name, COLUMNS);
        LinkTreeModel treeModel = new LinkTreeModel(this, model);
        LinkRowModel rowModel = new LinkRowModel(model);

        // The true argument marks this as a large model, and "Link" is the header label of the
        // tree column.
        OutlineModel outlineModel = DefaultOutlineModel.createOutlineModel(treeModel, rowModel, true, "Link");

        setTreelistModel(model);
        setTreeModel(treeModel);
        setRowModel(rowModel);
        setSortOrderProvider(new LinkSortOrderProvider(model));
        setRootVisible(false);
        setModel(outlineModel);
        // Runs last, once every model and the sort order provider are installed.
        initColumns();
    }

    @Override
    protected void configureIconColumn(int index, Icon headerIcon, boolean isIconColumn) {
        if(index != 0) {
            super.configureIconColumn(index, headerIcon, isIconColumn);
        } else {
            // Index 0 hides the header text of column 1 instead of applying the base
            // configuration.
            ETableColumn column = (ETableColumn) getColumnModel().getColumn(index + 1);
            column.setHideHeaderText(true);
        }
    }
}
