/*
 * Supplies the cell value, column class and title for each of the nine row-model columns of the
 * entity outline. The three methods switch over the same constants, so a column added to one
 * switch must be added to all three. Icon columns hand back the node itself for the renderer, the
 * two link columns read counts from the graph structure store of the model's graph, and weight
 * comes from the entity held by the model. Any index outside 0 to 8 is logged as SEVERE and
 * answered with null.
 */
package com.dalnono.elnero.treelist.parts.entity;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.treelist.parts.PartNode;
import com.dalnono.elnero.treelist.parts.PartsRowModel;
import com.dalnono.elnero.treelist.parts.PartsTreelistModel;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

/**
 * Row model for the entity outline; these column constants are row-model indices, which sit one
 * below the outline model indices because the tree column takes index 0.
 */
public class EntityRowModel extends PartsRowModel<EntityID, ElneroEntity> {
 private static final Logger LOG = Logger.getLogger(EntityRowModel.class.getName());
    
    /**
     * Indices 0 to 8 are real columns, and COLUMN_COUNT equals their number; a new column needs
     * its own constant below COLUMN_COUNT, which then rises by one. EntityTable also uses
     * COLUMN_COUNT in its column list and selection switch, so changing this value affects that
     * code too.
     */
    public static final int COLUMN_SELECTED = 0;
    public static final int COLUMN_INSPECT = 1;
    public static final int COLUMN_TYPE = 2;
    public static final int COLUMN_BOOKMARK = 3;
    public static final int COLUMN_PIN = 4;
    public static final int COLUMN_COLLECTED = 5;
    public static final int COLUMN_INCOMING = 6;
    public static final int COLUMN_OUTGOING = 7;
    public static final int COLUMN_WEIGHT = 8;
    public static final int COLUMN_COUNT = 9;
    
    /**
     * The small flag is accepted but not used here.
     */
    public EntityRowModel(PartsTreelistModel<EntityID, ElneroEntity> model, boolean small) {
        super(model);
    }

    @Override
    public int getColumnCount() {
        // Returns 9, so the valid indices passed to the methods below run from 0 to 8.
        return COLUMN_COUNT;
    }

    @Override
    public Object getValueFor(Object o, int i) {
        PartNode<EntityID, ElneroEntity> node = (PartNode<EntityID, ElneroEntity>) o;
        switch(i) {
            case COLUMN_SELECTED:
            case COLUMN_INSPECT:
            case COLUMN_TYPE:
            case COLUMN_BOOKMARK:
            case COLUMN_PIN:
            case COLUMN_COLLECTED:
                // Icon columns return the node itself so the renderer can look up whatever state
                // it needs for that entity.
                return node;
            case COLUMN_INCOMING: 
                return getIncoming(node);
            case COLUMN_OUTGOING:
                return getOutgoing(node);
            case COLUMN_WEIGHT:
                return getWeight(node);
            // Reached for an index such as 9 (COLUMN_COUNT itself); the call logs and returns null
            // instead of throwing, so the cell simply shows nothing.
            default: 
                LOG.log(Level.SEVERE, "Unknown column: {0}", i);
                return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int index) {
        switch(index) {
            case COLUMN_SELECTED:
            case COLUMN_INSPECT:
            case COLUMN_TYPE:
            case COLUMN_BOOKMARK:
            case COLUMN_PIN:
            case COLUMN_COLLECTED:
                return PartNode.class;
            case COLUMN_INCOMING: 
            case COLUMN_OUTGOING:
            case COLUMN_WEIGHT:
                // Incoming, outgoing and weight are plain Integer values and therefore sort
                // numerically.
                return Integer.class;
            // Same fallback as in getValueFor: an unknown index gets a null class rather than an
            // exception.
            default: 
                LOG.log(Level.SEVERE, "Unknown column: {0}", index);
                return null;
        }
    }

    @Override
    public String getColumnName(int column) {
        // These strings are the column titles; EntityTable.doCopy writes the header values as the
        // first line of its comma-separated copy, so none may contain a comma.
        switch(column) {
            case COLUMN_SELECTED:
                return "Selected";
            case COLUMN_INSPECT:
                return "Inspect";
            case COLUMN_TYPE:
                return "Type";
            case COLUMN_BOOKMARK:
                return "Bookmark";
            case COLUMN_PIN:
                return "Pinned";
            case COLUMN_COLLECTED:
                return "Collected";
            case COLUMN_INCOMING: 
                return "Incoming Links";
            case COLUMN_OUTGOING:
                return "Outgoing Links";
            case COLUMN_WEIGHT:
                return "Weight";
            default: 
                LOG.log(Level.SEVERE, "Unknown column: {0}", column);
                return null;
        }
    }
    
    /**
     * Incoming and outgoing share getLinkCount and differ only in the direction flag.
     */
    private int getIncoming(PartNode<EntityID, ElneroEntity> node) {
        return getLinkCount(node, true);
    }
    
    private int getOutgoing(PartNode<EntityID, ElneroEntity> node) {
        return getLinkCount(node, false);
    }
    
    /**
     * Returns 0 when the graph store cannot be read, so a failure looks like an entity with no
     * links.
     */
    private int getLinkCount(PartNode<EntityID, ElneroEntity> node, boolean in) {
        int count = 0;
        try {
            GraphID graphID = getModel().getGraphID();
            EntityID entityID = node.getPartID();
            // The store and reader are looked up again on every call, so each rendered count cell
            // queries the graph store for the model's current graph.
            GraphStructureReader reader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader();
            // For example, with in set to true only getIncomingLinkCount is called; if it throws,
            // count keeps its initial 0.
            count = in ? reader.getIncomingLinkCount(entityID) : reader.getOutgoingLinkCount(entityID);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return count;
    }
    
    private int getWeight(PartNode<EntityID, ElneroEntity> node) {
        EntityID entityID = node.getPartID();
        PartsTreelistModel<EntityID, ElneroEntity> model = getModel();
        // Assumes the entity exists in the model; a null result would throw on getWeight.
        ElneroEntity entity = model.getModelPart(entityID, null);
        return entity.getWeight();
    }
}
