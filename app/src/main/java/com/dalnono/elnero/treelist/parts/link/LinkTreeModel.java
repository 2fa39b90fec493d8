package com.dalnono.elnero.treelist.parts.link;

import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.treelist.parts.PartsTable;
import com.dalnono.elnero.treelist.parts.PartsTreeModel;
import com.dalnono.elnero.treelist.parts.PartsTreelistModel;

/**
 * Parts tree over links; adds only the link part ID type.
 */
public class LinkTreeModel extends PartsTreeModel<LinkID> {
    public LinkTreeModel(PartsTable<LinkID, ElneroLink> table, PartsTreelistModel<LinkID, ElneroLink> model) {
        super(table, model);
    }
}
