/*
 * Collects one batch's changes from the data, structure and layout stores into a single object
 * delivered with a graph-modified event. Each part is null when its store reported nothing, and
 * counts as empty when null or empty itself. Before delivery, mergeMods drops data and layout
 * updates for entities and links that the same batch removed, replacing those parts with filtered
 * read-only copies.
 */
package com.dalnono.elnero.graph.store;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.layout.GraphLayoutMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;

import java.awt.Point;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GraphMods {
    private GraphDataMods _dataMods;
    private GraphStructureMods _structureMods;
    private GraphLayoutMods _layoutMods;

    public GraphDataMods getDataMods() {
        return _dataMods;
    }

    /**
     * Throws if a non-null value is already held. Setting null leaves the part unset, so a later
     * call still succeeds.
     */
    public void setDataMods(GraphDataMods dataMods) {
        if (_dataMods != null) {
            throw new IllegalStateException("Data mods already set");
        }
        _dataMods = dataMods;
    }

    public GraphStructureMods getStructureMods() {
        return _structureMods;
    }

    public void setStructureMods(GraphStructureMods structureMods) {
        if (_structureMods != null) {
            throw new IllegalStateException("Structure mods already set");
        }
        _structureMods = structureMods;
    }

    public GraphLayoutMods getLayoutMods() {
        return _layoutMods;
    }

    public void setLayoutMods(GraphLayoutMods layoutMods) {
        if (_layoutMods != null) {
            throw new IllegalStateException("Layout mods already set");
        }
        _layoutMods = layoutMods;
    }

    /**
     * Empty when every part is missing or itself empty. For example, a GraphMods holding only an
     * empty layout part still counts as empty.
     */
    public boolean isEmpty() {
        return (_dataMods == null || _dataMods.isEmpty()) && 
               (_structureMods == null || _structureMods.isEmpty()) && 
               (_layoutMods == null || _layoutMods.isEmpty());
    }

    /**
     * Filters only when the structure part removed something. For example, with entities A and B
     * updated and A removed, the data part is rebuilt holding only B's update, and A's center is
     * likewise dropped from the layout part.
     */
    public void mergeMods() {
        if(_structureMods != null){
            Set<EntityID> entitiesRemoved = _structureMods.getEntitiesRemoved();
            Map<LinkID, LinkEntityIDs> linksRemoved = _structureMods.getLinksRemoved();
            if(!entitiesRemoved.isEmpty() || !linksRemoved.isEmpty()){
                // Missing or empty parts are left as they are, which avoids a needless copy.
                if(_dataMods != null && !_dataMods.isEmpty()){
                    _dataMods = removeRemovedParts(_dataMods, entitiesRemoved, linksRemoved);
                }
                
                if(_layoutMods != null && !_layoutMods.isEmpty()){
                    _layoutMods = removeRemovedParts(_layoutMods, entitiesRemoved, linksRemoved);
                }
            }                    
        }
    }
    
    /**
     * Builds a new GraphDataMods holding updated entities whose ID is not in the removed set and
     * updated links whose ID is not a key of the removed map. The copy is then made read-only, and
     * the input is only read.
     */
    private GraphDataMods removeRemovedParts(GraphDataMods dataMods, Set<EntityID> entitiesRemoved, Map<LinkID, LinkEntityIDs> linksRemoved){
        GraphDataMods newDataMods = new GraphDataMods();
        Map<EntityID, ElneroEntity> entitiesUpdated = newDataMods.getEntitiesUpdated();
        for (Map.Entry<EntityID, ElneroEntity> entry : dataMods.getEntitiesUpdated().entrySet()) {
            EntityID entityID = entry.getKey();
            ElneroEntity entity = entry.getValue();
            if(!entitiesRemoved.contains(entityID)){
                entitiesUpdated.put(entityID, entity);
            }
        }
        Map<LinkID, ElneroLink> linksUpdated = newDataMods.getLinksUpdated();
        for (Map.Entry<LinkID, ElneroLink> entry : dataMods.getLinksUpdated().entrySet()) {
            LinkID linkID = entry.getKey();
            ElneroLink link = entry.getValue();
            if(!linksRemoved.containsKey(linkID)){
                linksUpdated.put(linkID, link);
            }
        }
        newDataMods.makeReadOnly();
        return newDataMods;
    }    
    
    /**
     * Applies the same filtering to layout: centers of removed entities and paths of removed links
     * are left out, and the copy is made read-only.
     */
    private GraphLayoutMods removeRemovedParts(GraphLayoutMods layoutMods, Set<EntityID> entitiesRemoved, Map<LinkID, LinkEntityIDs> linksRemoved){
        GraphLayoutMods newLayoutMods = new GraphLayoutMods();
        Map<EntityID, Point> centers = newLayoutMods.getCenters();
        for (Map.Entry<EntityID, Point> entry : layoutMods.getCenters().entrySet()) {
            EntityID entityID = entry.getKey();
            Point center = entry.getValue();
            if(!entitiesRemoved.contains(entityID)){
                centers.put(entityID, center);
            }
        }
        Map<LinkID, List<Point>> paths = newLayoutMods.getPaths();
        for (Map.Entry<LinkID, List<Point>> entry : layoutMods.getPaths().entrySet()) {
            LinkID linkID = entry.getKey();
            List<Point> path = entry.getValue();
            if(!linksRemoved.containsKey(linkID)){
                paths.put(linkID, path);
            }
        }
        newLayoutMods.makeReadOnly();
        return newLayoutMods;
    }    

    @Override
    public String toString() {
        // A multi-line dump, used by the store's FINE-level event log.
        return "GraphMods{" + "\n   data=" + _dataMods + ",\n   structure=" + _structureMods + ",\n   layout=" + _layoutMods + "\n}";
    }
}
