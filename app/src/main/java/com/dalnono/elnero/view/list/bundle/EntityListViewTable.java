/*
 * An entity table for the list view that adjusts header icons, widths and hiding for a few columns
 * and uses the list view icon renderer. Each override checks the given index and hands any other
 * index to the base class. The column it changes is always one position past the given index.
 */
package com.dalnono.elnero.view.list.bundle;

import com.dalnono.elnero.treelist.lazy.etable.ETableColumn;
import com.dalnono.elnero.treelist.parts.entity.EntityHoverableIconRenderer;
import com.dalnono.elnero.ui.graph.view2d.PartHoverEntityTable;

import javax.swing.Icon;

public class EntityListViewTable extends PartHoverEntityTable {
    private static final int TYPE_COLUMN_WIDTH = 150;
    private static final int TIME_COLUMN_WIDTH = 170;

    public EntityListViewTable(String name, boolean small, String... hoverContextIDs) {
        super(name, small, hoverContextIDs);
    }

    @Override
    protected void configureIconColumn(int index, Icon headerIcon, boolean isIconColumn) {
        // Index 1 keeps its column but hides the header text of model column 2.
        if(index == 1) {
            ETableColumn column = (ETableColumn) getColumnModel().getColumn(index + 1);
            column.setHideHeaderText(true);

        } else if(index == 2) {
            // Index 2 maps to column 3, which gets the header icon and a width from 1 to 300,
            // starting at 150.
            ETableColumn column = (ETableColumn) getColumnModel().getColumn(index + 1);
            column.setCustomIcon(headerIcon);
            column.setMinWidth(1);
            column.setMaxWidth(300);
            column.setPreferredWidth(TYPE_COLUMN_WIDTH);

        } else {
            super.configureIconColumn(index, headerIcon, isIconColumn);
        }
    }

    @Override
    protected void configureIconColumn(int index, Icon headerIcon, boolean isIconColumn, boolean hideHeaderText) {
        // Index 8 maps to column 9, sized from 1 to 340 with a 170 start, and the hideHeaderText
        // argument is ignored for it.
        if(index == 8) {
            ETableColumn column = (ETableColumn) getColumnModel().getColumn(index + 1);
            column.setCustomIcon(headerIcon);
            column.setMinWidth(1);
            column.setMaxWidth(340);
            column.setPreferredWidth(TIME_COLUMN_WIDTH);
        } else {
            super.configureIconColumn(index, headerIcon, isIconColumn, hideHeaderText);
        }
    }

    @Override
    protected void configureColumnHidden(int index, boolean hidden) {
        switch (index) {
            case 8:
                // hidden state of this column is left unchanged
                break;
            default:
                super.configureColumnHidden(index, hidden);
        }
    }

    @Override
    protected EntityHoverableIconRenderer getIconRenderer() {
        // A new renderer is built on each call rather than cached.
        return new EntityListViewIconRenderer(this);
    }
}
