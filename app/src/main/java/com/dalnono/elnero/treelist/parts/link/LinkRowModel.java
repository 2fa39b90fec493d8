package com.dalnono.elnero.treelist.parts.link;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.treelist.parts.PartNode;
import com.dalnono.elnero.treelist.parts.PartsRowModel;
import com.dalnono.elnero.treelist.parts.PartsTreelistModel;

import org.openide.util.Exceptions;

/**
 * Row model for the link outline: the link's type icon, then the source and the target entity of
 * each link, shown by their display strings. The link itself is the tree column.
 */
public class LinkRowModel extends PartsRowModel<LinkID, ElneroLink> {
    public static final int COLUMN_TYPE = 0;
    public static final int COLUMN_SOURCE = 1;
    public static final int COLUMN_TARGET = 2;
    public static final int COLUMN_COUNT = 3;

    public LinkRowModel(PartsTreelistModel<LinkID, ElneroLink> model) {
        super(model);
    }

    @Override
    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    @Override
    public Object getValueFor(Object o, int i) {
        // Only PartNodes reach this; any other object fails the cast.
        PartNode<LinkID, ElneroLink> node = (PartNode<LinkID, ElneroLink>) o;
        // The type column hands the node to its icon renderer.
        if (i == COLUMN_TYPE) {
            return node;
        }
        // Every column other than type and source is read as the target.
        return getEntityName(node.getPartID(), i == COLUMN_SOURCE);
    }

    @Override
    public Class<?> getColumnClass(int index) {
        return index == COLUMN_TYPE ? PartNode.class : String.class;
    }

    @Override
    public String getColumnName(int column) {
        // As in getValueFor, any column that is neither type nor source is named Target.
        return column == COLUMN_TYPE ? "Type" : column == COLUMN_SOURCE ? "Source" : "Target";
    }

    /**
     * Returns null when the graph store cannot be read.
     */
    private String getEntityName(LinkID linkID, boolean source) {
        String name = null;
        try {
            GraphID graphID = getModel().getGraphID();
            // Read from the store on every call; nothing here is cached.
            GraphStructureReader reader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader();
            EntityID entityID = source ? reader.getSource(linkID) : reader.getTarget(linkID);
            ElneroEntity entity = GraphStoreHelper.getEntity(graphID, entityID);
            // A missing entity leaves the name null, as a store error does.
            if (entity != null) {
                name = entity.getDisplayString();
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return name;
    }
}
