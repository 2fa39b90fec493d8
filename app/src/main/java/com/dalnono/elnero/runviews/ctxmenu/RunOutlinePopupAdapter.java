/*
 * Shows the run context menu for rows of an entity outline table. A popup click first adjusts the
 * row selection. The selected rows are then mapped to entity IDs and passed to WindowPopupManager,
 * together with the root run item shared with WindowPopupMode and its quick filter.
 */
package com.dalnono.elnero.runviews.ctxmenu;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.runviews.list.RootRunProviderTreeListItem;
import com.dalnono.elnero.treelist.parts.entity.EntityTable;
import com.dalnono.elnero.util.ui.ctxmenu.WindowPopupManager;

import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import org.openide.awt.MouseUtils;

public class RunOutlinePopupAdapter extends MouseUtils.PopupMouseAdapter {
    private final EntityTable _outline;

    public RunOutlinePopupAdapter(EntityTable outline) {
        _outline = outline;
    }

    @Override
    protected void showPopup(MouseEvent e) {
        int selRow = _outline.rowAtPoint(e.getPoint());
        // A value of -1 means the click hit no row; the selection is then cleared, which leaves no
        // entities, so no popup appears.
        if (selRow != -1) {
            if (!_outline.getSelectionModel().isSelectedIndex(selRow)) {
                //Only clear the selection if the clicked row is not already
                //selected
                _outline.getSelectionModel().clearSelection();
                _outline.getSelectionModel().setSelectionInterval(selRow, selRow);
            }
        } else {
            _outline.getSelectionModel().clearSelection();
        }

        int[] selRows = _outline.getSelectedRows();
        // A set, so two rows that map to one entity add it only once.
        Set<EntityID> entityIDs = new HashSet(selRows.length);
        for (int i = 0; i < selRows.length; i++) {
            EntityID entityID = getEntityFromRow(_outline, selRows[i]);
            if (entityID != null) {
                entityIDs.add(entityID);
            }
        }

        if (!entityIDs.isEmpty()) {
            RootRunProviderTreeListItem rootItem = WindowPopupMode.getPopupRootItem();
            WindowPopupManager.getInstance().show(entityIDs, rootItem, rootItem.getQuickFilter(), e);
        }
    }

    private EntityID getEntityFromRow(EntityTable outline, int rowIndex) {
        // View rows can differ from model rows when the table is sorted or filtered, so the index
        // is converted before the model lookup.
        int row = outline.convertRowIndexToModel(rowIndex);
        return outline.getTreelistModel().getModelPartID(row);
    }
}
