/*
 * Keeps one selection object per graph and defines what it can do. forGraph looks in the graph's
 * user data for a stored instance. If none is there, it asks the factory to build one and stores
 * it for later calls. The abstract methods cover entities and links, each in a model and a view
 * form. They query, replace, add, toggle, select all, invert and clear the selection, and register
 * property change listeners.
 */
package com.dalnono.elnero.graph.selection;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.GraphUserData;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Set;

public abstract class GraphSelection {
    public static final String PROP_SELECTION_CHANGED = "selectionChanged";

    /**
     * The method is synchronized on the class, so the check and the put happen as one step for all
     * callers of this method. Two threads asking for the same graph therefore cannot each create
     * and store their own selection.
     */
    public static synchronized GraphSelection forGraph(GraphID graphID) {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        // The fully qualified class name is the storage key, giving one slot per graph. The cast
        // on the next line assumes that only a GraphSelection is ever stored under that key.
        String key = GraphSelection.class.getName();
        GraphSelection selection = (GraphSelection)gud.get(key);
        if (selection == null) {
            // Reached only on the first request for a graph. Creation goes through the factory's
            // getDefault, which throws IllegalStateException when no factory is registered.
            selection = GraphSelectionFactory.getDefault().create(graphID);
            gud.put(key, selection);
        }
        
        return selection;
    }
    
    public abstract boolean hasSelection();
    
    public abstract boolean hasSelectedEntities();
    public abstract boolean hasSelectedLinks();
    
    public abstract int getSelectedModelEntityCount();
    public abstract int getSelectedViewEntityCount();
    
    public abstract int getSelectedModelLinkCount();
    public abstract int getSelectedViewLinkCount();
    
    public abstract Set<EntityID> getSelectedViewEntities();
    public abstract Set<EntityID> getSelectedModelEntities();    
    public abstract Set<EntityID> getSelectedModelEntities(EntityID viewEntityID);
    public abstract boolean isSelectedInModel(EntityID entityID);
    /**
     * Gives one of three states, YES, NO or PARTIAL, where the link and entity checks elsewhere
     * return a plain boolean.
     */
    public abstract SelectionState getViewSelectionState(EntityID entityID);
    
    public abstract Set<LinkID> getSelectedViewLinks();
    public abstract Set<LinkID> getSelectedModelLinks();
    public abstract Set<LinkID> getSelectedModelLinks(LinkID viewLinkID);
    public abstract boolean isSelectedInModel(LinkID linkID);
    public abstract boolean isSelectedInView(LinkID linkID);
    public abstract SelectionState getViewSelectionState(LinkID linkID);
    
    public abstract void setSelectedModelEntities(Collection<EntityID> modelEntityIDs);
    public abstract void setSelectedViewEntities(Collection<EntityID> viewEntityIDs);
    public abstract void setSelectedModelLinks(Collection<LinkID> modelLinkIDs);
    public abstract void setSelectedViewLinks(Collection<LinkID> viewLinkIDs);
    /**
     * Unlike the setSelected* methods, these take an explicit selected flag alongside the IDs.
     */
    public abstract void setModelEntitiesSelected(Collection<EntityID> modelEntityIDs, boolean selected);
    public abstract void setViewEntitiesSelected(Collection<EntityID> viewEntityIDs, boolean selected);
    public abstract void setModelLinksSelected(Collection<LinkID> modelLinkIDs, boolean selected);
    public abstract void setViewLinksSelected(Collection<LinkID> viewLinkIDs, boolean selected);
    
    public abstract void addSelectedModelEntities(Collection<EntityID> modelEntityIDs);
    public abstract void addSelectedViewEntities(Collection<EntityID> viewEntityIDs);
    public abstract void addSelectedModelLinks(Collection<LinkID> modelLinkIDs);
    public abstract void addSelectedViewLinks(Collection<LinkID> viewLinkIDs);
    
    public abstract void selectAllEntities();
    public abstract void selectAllLinks();
    
    public abstract void invertSelection(boolean onlyInView);
    public abstract void clearSelection();
    
    public abstract void addPropertyChangeListener(PropertyChangeListener listener);
    public abstract void removePropertyChangeListener(PropertyChangeListener listener);
}
