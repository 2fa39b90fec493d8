package com.dalnono.elnero.detailview.list;

import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.treelist.parts.PartsTable;

import java.util.Collection;

/**
 * Selects the table's selected links in the graph.
 */
public class LinkSyncButton extends SelectionSyncButton<LinkID, ElneroLink> {
    /**
     * The table supplies the link IDs that are passed to sync.
     */
    public LinkSyncButton(PartsTable<LinkID, ElneroLink> table) {
        super(table);
    }

    @Override
    public void sync(GraphSelection selection, Collection<LinkID> partIDs) {
        // The IDs are handed to the graph selection as its model link selection.
        selection.setSelectedModelLinks(partIDs);
    }
}
