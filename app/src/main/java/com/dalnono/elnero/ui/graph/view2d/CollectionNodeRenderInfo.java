/*
 * Carries what is needed to draw a collection node in its background form: the entity count, the
 * type, and the node's component, from which up to BG_LINES display strings are taken. getBgText
 * calls onShow so the table is filled, copies the first IDs in sorted and filtered order, and
 * calls onHide once the IDs and the skeleton provider are in hand. It then loads skeleton entities
 * for those IDs and returns their display strings in table order.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.cache.skeletons.EntitySkeletonProvider;
import com.dalnono.elnero.graph.cache.skeletons.SkeletonProviders;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.treelist.parts.PartsTreelistModel;
import com.dalnono.elnero.treelist.parts.entity.EntityTable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openide.util.Exceptions;

public class CollectionNodeRenderInfo {
    public final static float BG_FONT_SIZE = 5f;
    public final static float BG_TYPE_FONT_SIZE = 9f;
    public final static int BG_LINES = 15;

    private final int _entityCount;
    private final CollectionNodeComponent _component;
    private final String _type;

    public CollectionNodeRenderInfo(int entityCount, CollectionNodeComponent table, String entityType) {
        _entityCount = entityCount;
        _component = table;
        _type = entityType;
    }

    public int getEntityCount() {
        return _entityCount;
    }
    
    public List<String> getBgText() {
        // onShow loads the table's parts; onHide below detaches the listeners again after the IDs
        // have been copied out.
        _component.onShow(); //required to populate table

        EntityTable table = _component.getTable();
        PartsTreelistModel model =  table.getTreelistModel();
        List<EntityID> sortedFilteredPartIDs = model.getSortedFilteredPartIDs();
        // For example, 40 members give 15 lines and 3 members give 3.
        int entityCount = Math.min(BG_LINES, sortedFilteredPartIDs.size());
        
        // LinkedHashSet keeps the table order, so the loop below emits the strings in that order.
        Set<EntityID> entityIDs = new LinkedHashSet<EntityID>(entityCount);
        for (int i = 0; i < entityCount; i++) {
            entityIDs.add(sortedFilteredPartIDs.get(i));
        }
        EntitySkeletonProvider entitySkeletons = SkeletonProviders.entitiesForGraph(model.getGraphID());
        
        _component.onHide(); 

        List<String> allText = new ArrayList<String>(entityCount);
        try {
            // If loading throws, the trace is printed and the strings gathered so far are
            // returned, which can be an empty list.
            Map<EntityID, ElneroEntity> entities = entitySkeletons.getEntitySkeletons(entityIDs);
            for (EntityID entityID : entityIDs) {
                ElneroEntity entity = entities.get(entityID);
                allText.add(entity.getDisplayString());
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }       
        return allText;
    }

    public String getType() {
        return _type;
    }
}
