/*
 * Copies selected entities into a new graph together with the neighbours found by walking parent
 * or child links for a set number of rounds. The menu sets depth and family on the shared action
 * before running it. performCopy then expands the selection through addNeighbours, which calls
 * getNeighbours for each frontier entity, and hands the enlarged set to
 * NewGraphOrTempStructureChanges.addWithLinks. A GraphStoreException is only printed, and if it
 * comes from the expansion no copy is made.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;

import java.util.HashSet;
import java.util.Set;

import org.openide.util.Exceptions;

public class CopyToNewGraphWithNeighboursAction extends CopyToNewGraphAction {
    /**
     * Number of expansion rounds; 0 leaves the selection unchanged, so only the selected entities
     * are copied.
     */
    private int _depth;
    /**
     * Chooses the link direction followed by getNeighbours and must be set before performCopy
     * runs, since the switch there reads it directly.
     */
    private Family _family;

    public static enum Family {
        BOTH,
        CHILDREN,
        PARENTS
    }

    public int getDepth() {
        return _depth;
    }

    public void setDepth(int depth) {
        _depth = depth;
    }

    public Family getFamily() {
        return _family;
    }

    public void setFamily(Family family) {
        _family = family;
    }

    /**
     * These labels are the submenu titles, and CopyToNewGraphWithNeighboursMenu.getFamily maps a
     * clicked submenu back to the enum by comparing them, so each label must stay unique.
     */
    public static String getFamilyName(Family family) {
        switch (family) {
            case CHILDREN:
                return "Children";
            case PARENTS:
                return "Parents";
            case BOTH:
                return "Any";
            default:
                return null;
        }
    }


    @Override
    public String getName() {
        return "Copy with Neighbours";
    }

    @Override
    protected void performCopy(GraphID srcGraphID, GraphID destGraphID, Set<EntityID> entityIDs) {
        try {
            entityIDs = addNeighbours(srcGraphID, entityIDs);
            NewGraphOrTempStructureChanges.addWithLinks(srcGraphID, destGraphID, entityIDs, true);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Breadth-first expansion: each round finds the neighbours of the previous round's finds and
     * adds them to the result. Example with links A→B→C, CHILDREN, depth 2, selection {A}: round
     * one yields {B}, round two yields {C}, result {A, B, C}.
     */
    private Set<EntityID> addNeighbours(GraphID srcGraphID, Set<EntityID> entityIDs) throws GraphStoreException {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(srcGraphID);
        GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
        // Copied so the caller's set is not modified; the frontier starts as the whole selection.
        Set<EntityID> withNeighbours = new HashSet(entityIDs);
        Set<EntityID> neighbours = new HashSet(withNeighbours);
        for(int i=0; i<_depth; i++){
            Set<EntityID> newNeighbours = new HashSet<>();
            for (EntityID entityID : neighbours) {
                newNeighbours.addAll(getNeighbours(structureReader, entityID));
            }
            withNeighbours.addAll(newNeighbours);
            neighbours = newNeighbours;
        }
        return withNeighbours;
    }
    
    private Set<EntityID> getNeighbours(GraphStructureReader structureReader, EntityID entityID) throws GraphStoreException{
        Set<EntityID> neighbours;
        switch(_family) {
            case CHILDREN: neighbours = structureReader.getChildren(entityID); break;
            case PARENTS: neighbours = structureReader.getParents(entityID); break;
            // BOTH falls through to here and unions children and parents into a fresh set, so the
            // sets returned by the reader are not modified.
            default: neighbours = new HashSet(structureReader.getChildren(entityID));
                     neighbours.addAll(structureReader.getParents(entityID));    
        }
        return neighbours;
    }

}
