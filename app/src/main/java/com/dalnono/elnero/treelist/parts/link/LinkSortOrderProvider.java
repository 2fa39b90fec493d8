package com.dalnono.elnero.treelist.parts.link;

import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.sort.SortField;
import com.dalnono.elnero.treelist.parts.PartsTreelistModel;
import com.dalnono.elnero.treelist.parts.SortOrderProvider;

import java.util.Collections;
import java.util.List;

/**
 * Lists links by their label (store field 0), ascending.
 */
public class LinkSortOrderProvider implements SortOrderProvider {
    /**
     * The model is accepted but not used here.
     */
    public LinkSortOrderProvider(PartsTreelistModel<LinkID, ElneroLink> model) {
    }

    @Override
    public List<SortField> getSortFields() {
        // Field 0 ascending, one field only, so links with equal labels come in the store's order.
        return Collections.singletonList(new SortField(0, true));
    }
}
