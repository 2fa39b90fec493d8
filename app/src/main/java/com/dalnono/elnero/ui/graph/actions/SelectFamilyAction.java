/*
 * Expands the current selection of a graph to the parents and/or children of what is selected, and
 * also builds a matching link set from the selected links. actionPerformed resolves the graph ID
 * from the view's graph, then updates entities first and links second. Both steps read the graph
 * through getStructureReader, which asks the registry for the store on every call. _selectWhat
 * holds PARENTS and CHILDREN as bit flags, and _keepSelection decides whether the items already
 * selected stay in the result. A GraphStoreException ends the remaining steps and is only printed.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.view2d.ZoomAndFlasher;

import java.util.HashSet;
import java.util.Set;

import org.openide.util.Exceptions;
import org.openide.util.actions.SystemAction;

/**
 * A graph action which selects all the parents or children of the current selection.
 */
abstract public class SelectFamilyAction extends TopGraphSelectionContextAction{
    
    /**
     * Bit flags that may be combined: PARENTS|CHILDREN (value 3) asks for both directions.
     */
    public final static int PARENTS = 1;
    public final static int CHILDREN = 2;
    private final boolean _keepSelection;
    private final int _selectWhat;
    
    /**
     * selectWhat is read as a bitmask. A value of 0 adds no relatives, so the result is the old
     * selection or nothing, depending on keepSelection.
     */
    public SelectFamilyAction(int selectWhat, boolean keepSelection){
        _selectWhat = selectWhat;
        _keepSelection = keepSelection;
    }
    
    @Override
    protected void actionPerformed(GraphView graphView){
        try{
            GraphID graphID = GraphIDProvider.forGraph(graphView.getViewGraph());
            // Entities are updated before links. If the entity step throws, the link step does not
            // run.
            updateNodeSelection(graphID);
            updateEdgeSelection(graphID);
        } catch (GraphStoreException ex){
            Exceptions.printStackTrace(ex);
        }
    }
    
    private void updateNodeSelection(GraphID graphID) throws GraphStoreException{
        GraphSelection selection = GraphSelection.forGraph(graphID);
        
        Set<EntityID> selected = selection.getSelectedModelEntities();
        Set<EntityID> newSelection = new HashSet<EntityID>();
        // newSelection is a HashSet, so a relative shared by several selected entities appears
        // once. Example: A is selected, A has parent P, keepSelection is true and the flag is
        // PARENTS; the result is {A, P}. With keepSelection false and no parents at all, an empty
        // set replaces the selection.
        for(EntityID id : selected){
            if(_keepSelection)
                newSelection.add(id);
            
            if((_selectWhat & PARENTS) != 0)
                addParents(graphID, id, newSelection);
            if((_selectWhat & CHILDREN) != 0)
                addChildren(graphID, id, newSelection);
        }
        
        selection.setSelectedModelEntities(newSelection);
        // A single result is zoomed to and flashed. Any other size, including zero, falls back to
        // the shared ZoomToSelectionAction.
        if(newSelection.size()==1){
            EntityID entityID = newSelection.iterator().next();
            ZoomAndFlasher.instance().zoomAndFlash(graphID, entityID);
            
        }else{
            ZoomToSelectionAction zoomAction = SystemAction.get(ZoomToSelectionAction.class);
            zoomAction.zoomToSelection();
        }
    }
    
    private void updateEdgeSelection(GraphID graphID) throws GraphStoreException{
        GraphSelection selection = GraphSelection.forGraph(graphID);
        
        Set<LinkID> selected = selection.getSelectedModelLinks();
        Set<LinkID> newSelection = new HashSet<LinkID>();
        for(LinkID id : selected){
            if(_keepSelection)
                newSelection.add(id);
            
            // Unlike the entity step, which tests bits, this step compares exact values. So a
            // value of 3 takes the neighbour branch instead of running both the parent and child
            // branches.
            if(_selectWhat==(PARENTS|CHILDREN))
                addNeighbours(graphID, id, newSelection);
            else if(_selectWhat==PARENTS)
                addParents(graphID, id, newSelection);
            else if(_selectWhat==CHILDREN)
                addChildren(graphID, id, newSelection);
        }
    }

    private void addChildren(GraphID graphID, EntityID id, Set<EntityID> newSelection) throws GraphStoreException{
        GraphStructureReader structureReader = getStructureReader(graphID);
        Set<EntityID> children = structureReader.getChildren(id);
        newSelection.addAll(children);
    }
    
    private void addParents(GraphID graphID, EntityID id, Set<EntityID> newSelection) throws GraphStoreException{
        GraphStructureReader structureReader = getStructureReader(graphID);
        Set<EntityID> parents = structureReader.getParents(id);
        newSelection.addAll(parents);
    }

    /**
     * A link's children are the outgoing links of its target entity. Example: with A→B selected
     * and B→C, B→D present, the result gains B→C and B→D.
     */
    private void addChildren(GraphID graphID, LinkID id, Set<LinkID> newSelection) throws GraphStoreException{
        GraphStructureReader structureReader = getStructureReader(graphID);
        EntityID targetID = structureReader.getTarget(id);
        
        Set<LinkID> outgoingLinks = structureReader.getOutgoing(targetID);
        newSelection.addAll(outgoingLinks);
    }
    
    /**
     * A link's parents are the incoming links of its source entity. Example: with B→C selected and
     * A→B present, the result gains A→B.
     */
    private void addParents(GraphID graphID, LinkID id, Set<LinkID> newSelection) throws GraphStoreException{
        GraphStructureReader structureReader = getStructureReader(graphID);
        EntityID sourceID = structureReader.getSource(id);
        
        Set<LinkID> incommingLinks = structureReader.getIncoming(sourceID);
        newSelection.addAll(incommingLinks);
    }
    
    /**
     * Collects the other outgoing links of the same source and skips the link itself. Example:
     * with A→B selected and A→C present, only A→C is added.
     */
    private void addNeighbours(GraphID graphID, LinkID id, Set<LinkID> newSelection) throws GraphStoreException{
        GraphStructureReader structureReader = getStructureReader(graphID);
        EntityID sourceID = structureReader.getSource(id);
        
        Set<LinkID> outgoingLinks = structureReader.getOutgoing(sourceID);
        for(LinkID lid : outgoingLinks)
            if(!lid.equals(id))
                newSelection.add(lid);
    }

    /**
     * The store is looked up anew on each call, so every helper call repeats the registry lookup.
     */
    private GraphStructureReader getStructureReader(GraphID graphID) throws GraphStoreException{
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        return graphStore.getGraphStructureStore().getStructureReader();
    }
}
