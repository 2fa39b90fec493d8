/*
 * Tracks which entities and links are selected in one graph, both in the model store and in that
 * graph's default view, and converts between the two through the view's model-view mappings. For
 * each kind (entities, links) a model set and a view set are cached; a null set is rebuilt on
 * demand from the other side, and both null means nothing is selected. Setters, add and unselect
 * methods update whichever side is loaded and then notify listeners with a "selectionChanged"
 * event. Two structure listeners registered in the constructor prune removed items and drop stale
 * view sets. The model-store listener only records a pending change in _fireUpdate; the view-store
 * listener fires once if that flag or its own check is set. Changing the entity selection clears
 * the link selection and the reverse, so usually only one kind is selected at a time.
 */
package com.dalnono.graph.store.selection;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.selection.SelectionState;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public class GraphStoreSelection extends GraphSelection {
    private static final Logger LOG = Logger.getLogger(GraphStoreSelection.class.getName());
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    private GraphStoreView _view;
    private GraphStore _modelStore;
    private GraphModelViewMappings _modelViewMappings;
    /**
     * For each kind, when one side is null it is derived from the other, so a non-null field is
     * the side to trust; if both are null the getters derive and cache an empty set.
     */
    private Set<EntityID> _selectedModelEntities;
    private Set<EntityID> _selectedViewEntities;
    private Set<LinkID> _selectedModelLinks;
    private Set<LinkID> _selectedViewLinks;
    /**
     * Set by the model-store listener when selected items were removed, and read by the view-store
     * listener, so a removal is announced only when a view structure event follows it; fireChange
     * resets it.
     */
    private boolean _fireUpdate = false;
    
    /**
     * If any store lookup throws GraphStoreException, the trace is printed and every field
     * assigned after the failing call stays null, including listeners not yet registered.
     */
    GraphStoreSelection(GraphID graphID) {
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            graphStore.getGraphStructureStore().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    GraphStructureMods mods = (GraphStructureMods) evt.getNewValue();
                    LOG.log(Level.FINE, "Structure changed: {0}", mods);
                    // Reset first so a flag left over from an earlier event that never reached the
                    // view listener cannot cause a later event on its own.
                    _fireUpdate = false;
                    if (_selectedModelEntities != null && !_selectedModelEntities.isEmpty()) {
                        // removeAll returns true only if at least one selected entity was deleted,
                        // e.g. selected {a, b} with {b} removed leaves {a} and sets the flag.
                        _fireUpdate = _selectedModelEntities.removeAll(mods.getEntitiesRemoved());
                        if(_fireUpdate) {
                            LOG.fine("Selected entities removed");
                        }
                        // The view set is dropped even when nothing was removed, because the view
                        // entities behind the selection may have changed; it is rebuilt from the
                        // pruned model set on next read.
                        _selectedViewEntities = null;
                    }
                    if (_selectedModelLinks != null && !_selectedModelLinks.isEmpty()) {
                        // getLinksRemoved is a map whose keys are the removed link IDs, so only
                        // the keys are compared with the selection.
                        boolean selectedLinksRemoved = _selectedModelLinks.removeAll(mods.getLinksRemoved().keySet());
                        if(selectedLinksRemoved) {
                            _fireUpdate = true;
                            LOG.fine("Selected links removed");
                        }
                        _selectedViewLinks = null;
                    }
                }
            });
            
            _view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
            _view.getGraphStructureStore().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    GraphStructureMods mods = (GraphStructureMods) evt.getNewValue();
                    LOG.log(Level.FINE, "View structure changed: {0}", mods);
                    //collection changes invalidate the cached view selection while entities are selected
                    if (_selectedModelEntities != null && !_selectedModelEntities.isEmpty() &&
                            !mods.getCollectionMods().isEmpty()) {
                        _fireUpdate = true;
                        LOG.fine("Collection was split");
                        _selectedViewEntities = null;
                    }
                    // Fires for a pending removal recorded by the model-store listener as well as
                    // for a collection change seen here.
                    if (_fireUpdate) {
                        fireChange();
                    }
                }
            });
            
            // The model store and mappings come from the view, so every later model/view
            // conversion uses this view's mappings.
            _modelStore = _view.getModel();
            _modelViewMappings = _view.getModelViewMappings();
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    @Override
    public boolean hasSelection() {
        return hasSelectedEntities() || hasSelectedLinks();
    }

    @Override
    public boolean hasSelectedEntities() {
        // Goes through getSelectedModelEntities, which may derive and cache the model set from the
        // view set just to count it.
        return getSelectedModelEntityCount() > 0;
    }

    @Override
    public boolean hasSelectedLinks() {
        return getSelectedModelLinkCount() > 0;
    }

    @Override
    public int getSelectedModelEntityCount() {
        return getSelectedModelEntities().size();
    }

    @Override
    public int getSelectedViewEntityCount() {
        return getSelectedViewEntities().size();
    }

    @Override
    public int getSelectedModelLinkCount() {
        return getSelectedModelLinks().size();
    }

    @Override
    public int getSelectedViewLinkCount() {
        return getSelectedViewLinks().size();
    }

    @Override
    public Set<EntityID> getSelectedViewEntities() {
        // The unmodifiable wrapper reads through to the cached set, so it reflects later in-place
        // changes until the field is replaced with a new set.
        return Collections.unmodifiableSet(getSelectedViewEntitiesMutable());
    }
    
    private Set<EntityID> getSelectedViewEntitiesMutable() {
        // Derived from the model set; if that is also null, an empty set is cached.
        if(_selectedViewEntities == null)
            _selectedViewEntities = getViewEntitiesForModelEntities(_selectedModelEntities);
        return _selectedViewEntities;
    }
    
    /**
     * Each model entity maps to one view entity, and several model entities can collapse onto the
     * same view entity, e.g. m1 and m2 both mapped to v1 give {v1}. If a mapping call throws, the
     * entries gathered so far are returned.
     */
    private Set<EntityID> getViewEntitiesForModelEntities(Collection<EntityID> modelEntities) {
        Set<EntityID> viewEntities = new HashSet<>();
        if(modelEntities != null) {
            try {
                for (EntityID modelEntity : modelEntities) {
                    EntityID viewEntity = _modelViewMappings.getViewEntity(modelEntity);
                    LOG.log(Level.FINE, "model {0} -> view {1}", new Object[]{modelEntity, viewEntity});
                    viewEntities.add(viewEntity);
                }
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return viewEntities;
    }

    @Override
    public Set<EntityID> getSelectedModelEntities() {
        if(_selectedModelEntities == null)
            _selectedModelEntities = getSelectedModelEntitiesMutable();
        return Collections.unmodifiableSet(_selectedModelEntities);
    }
    
    private Set<EntityID> getSelectedModelEntitiesMutable() {
        if(_selectedModelEntities == null)
            _selectedModelEntities = getModelEntitiesForViewEntities(_selectedViewEntities);
        return _selectedModelEntities;
    }
    
    /**
     * A view entity can stand for several model entities, so the mappings return a collection that
     * is merged into a fresh set; on failure the set stays empty.
     */
    private Set<EntityID> getModelEntitiesForViewEntities(Collection<EntityID> viewEntities) {
        Set<EntityID> modelEntities = new HashSet<>();
        if(viewEntities != null) {
            try {
                modelEntities.addAll(_modelViewMappings.getModelEntities(viewEntities));
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return modelEntities;
    }

    @Override
    public Set<EntityID> getSelectedModelEntities(EntityID viewEntityID) {
        // Returns the selected model entities behind one view entity, e.g. view v over {m1, m2,
        // m3} with selection {m2, x} gives {m2}. On a mapping failure an immutable empty set is
        // returned instead of a fresh mutable one.
        Set<EntityID> modelEntities = Collections.emptySet();
        try {
            modelEntities = new HashSet<>(_modelViewMappings.getModelEntities(viewEntityID));
            modelEntities.retainAll(getSelectedModelEntitiesMutable());
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return modelEntities;
    }

    @Override
    public boolean isSelectedInModel(EntityID modelEntityID) {
        return getSelectedModelEntities().contains(modelEntityID);
    }

    /**
     * Checks every model entity behind the view entity: some selected and some not gives PARTIAL
     * as soon as both are seen, all selected gives YES, and none selected or no model entities
     * gives NO.
     */
    @Override
    public SelectionState getViewSelectionState(EntityID viewEntityID) {
        Set<EntityID> modelEntities = getModelEntitiesForViewEntities(Collections.singleton(viewEntityID));
        boolean hasSelected = false;
        boolean hasUnselected = false;
        for (EntityID modelEntity : modelEntities) {
            if(isSelectedInModel(modelEntity))
                hasSelected = true;
            else
                hasUnselected = true;
            if(hasSelected && hasUnselected)
                return SelectionState.PARTIAL;
        }
        return hasSelected ? SelectionState.YES : SelectionState.NO;
    }

    @Override
    public Set<LinkID> getSelectedViewLinks() {
        return Collections.unmodifiableSet(getSelectedViewLinksMutable());
    }
    
    private Set<LinkID> getSelectedViewLinksMutable() {
        // Derived from the model link set; empty if neither side is loaded.
        if(_selectedViewLinks == null)
            _selectedViewLinks = getViewLinksForModelLinks(_selectedModelLinks);
        return _selectedViewLinks;
    }
    
    /**
     * Same one-to-one mapping as for entities; links collapsing onto one view link appear once.
     */
    private Set<LinkID> getViewLinksForModelLinks(Collection<LinkID> modelLinks) {
        Set<LinkID> viewLinks = new HashSet<>();
        if(modelLinks != null) {
            try {
                for (LinkID modelLink : modelLinks) {
                    LinkID viewLink = _modelViewMappings.getViewLink(modelLink);
                    viewLinks.add(viewLink);
                }
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return viewLinks;
    }

    @Override
    public Set<LinkID> getSelectedModelLinks() {
        if(_selectedModelLinks == null)
            _selectedModelLinks = getSelectedModelLinksMutable();
        return Collections.unmodifiableSet(_selectedModelLinks);
    }
    
    private Set<LinkID> getSelectedModelLinksMutable() {
        if(_selectedModelLinks == null)
            _selectedModelLinks = getModelLinksForViewLinks(_selectedViewLinks);
        return _selectedModelLinks;
    }
    
    private Set<LinkID> getModelLinksForViewLinks(Collection<LinkID> viewLinks) {
        Set<LinkID> modelLinks = new HashSet<>();
        if(viewLinks != null) {
            try {
                modelLinks.addAll(_modelViewMappings.getModelLinks(viewLinks));
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return modelLinks;
    }

    @Override
    public Set<LinkID> getSelectedModelLinks(LinkID viewLinkID) {
        Set<LinkID> modelLinks = Collections.emptySet();
        try {
            modelLinks = new HashSet<>(_modelViewMappings.getModelLinks(viewLinkID));
            modelLinks.retainAll(getSelectedModelLinksMutable());
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return modelLinks;
    }

    @Override
    public boolean isSelectedInModel(LinkID modelLinkID) {
        return getSelectedModelLinks().contains(modelLinkID);
    }

    @Override
    public boolean isSelectedInView(LinkID viewLinkID) {
        return getSelectedViewLinks().contains(viewLinkID);
    }

    /**
     * Same YES/PARTIAL/NO rule as for view entities, applied to the model links behind a view
     * link.
     */
    @Override
    public SelectionState getViewSelectionState(LinkID viewLinkID) {
        Set<LinkID> modelLinks = getModelLinksForViewLinks(Collections.singleton(viewLinkID));
        boolean hasSelected = false;
        boolean hasUnselected = false;
        for (LinkID modelLink : modelLinks) {
            if(isSelectedInModel(modelLink))
                hasSelected = true;
            else
                hasUnselected = true;
            if(hasSelected && hasUnselected)
                return SelectionState.PARTIAL;
        }
        return hasSelected ? SelectionState.YES : SelectionState.NO;
    }

    @Override
    public void setSelectedModelEntities(Collection<EntityID> modelEntityIDs) {
        LOG.log(Level.FINE, "Select entities: {0}", modelEntityIDs);
        try {
            WindowUtil.showWaitCursor();
            // The argument is copied so later changes by the caller do not alter the selection,
            // and null is treated as an empty selection.
            Set<EntityID> newSelection = (modelEntityIDs != null) ? new HashSet<>(modelEntityIDs) : new HashSet<EntityID>();
            // Comparing first avoids an event when the selection is unchanged; in that case the
            // link selection is also left as it is.
            if(!newSelection.equals(getSelectedModelEntitiesMutable())) {
                // Clears both kinds, so a new entity selection drops any selected links, and the
                // view set is rebuilt later from the new model set.
                clearCache();
                _selectedModelEntities = newSelection;
                fireChange();
            }
        } finally {
            WindowUtil.hideWaitCursor();
        }
    }

    @Override
    public void setSelectedViewEntities(Collection<EntityID> viewEntityIDs) {
        LOG.log(Level.FINE, "Select view entities: {0}", viewEntityIDs);
        try {
            WindowUtil.showWaitCursor();
            Set<EntityID> newSelection = (viewEntityIDs != null) ? new HashSet<>(viewEntityIDs) : new HashSet<EntityID>();
            if(!newSelection.equals(getSelectedViewEntitiesMutable())) {
                clearCache();
                // Only the view side is stored; the model side is derived through the mappings on
                // next read.
                _selectedViewEntities = newSelection;
                fireChange();
            }
        } finally {
            WindowUtil.hideWaitCursor();
        }
    }

    @Override
    public void setSelectedModelLinks(Collection<LinkID> modelLinkIDs) {
        LOG.log(Level.FINE, "Select links: {0}", modelLinkIDs);
        try {
            WindowUtil.showWaitCursor();
            Set<LinkID> newSelection = (modelLinkIDs != null) ? new HashSet<>(modelLinkIDs) : new HashSet<LinkID>();
            if(!newSelection.equals(getSelectedModelLinksMutable())) {
                clearCache();
                _selectedModelLinks = newSelection;
                fireChange();
            }
        } finally {
            WindowUtil.hideWaitCursor();
        }
    }

    @Override
    public void setSelectedViewLinks(Collection<LinkID> viewLinkIDs) {
        LOG.log(Level.FINE, "Select view links: {0}", viewLinkIDs);
        try {
            WindowUtil.showWaitCursor();
            Set<LinkID> newSelection = (viewLinkIDs != null) ? new HashSet<>(viewLinkIDs) : new HashSet<LinkID>();
            if(!newSelection.equals(getSelectedViewLinksMutable())) {
                clearCache();
                _selectedViewLinks = newSelection;
                fireChange();
            }
        } finally {
            WindowUtil.hideWaitCursor();
        }
    }

    @Override
    public void setModelEntitiesSelected(Collection<EntityID> modelEntityIDs, boolean selected) {
        if(selected) {
            LOG.log(Level.FINE, "Select entities: {0}", modelEntityIDs);
            addSelectedModelEntities(modelEntityIDs);
        } else {
            LOG.log(Level.FINE, "Unselect entities: {0}", modelEntityIDs);
            if(_selectedModelEntities != null)
                _selectedModelEntities.removeAll(modelEntityIDs);
            if(_selectedViewEntities != null) {
                Set<EntityID> viewEntities = getViewEntitiesForModelEntities(modelEntityIDs);
                // Without a model set there is nothing else to check, so the mapped view entities
                // are removed directly.
                if(_selectedModelEntities == null)
                    _selectedViewEntities.removeAll(viewEntities);
                else {
                    for (EntityID viewEntity : viewEntities) {
                        Set<EntityID> modelEntities = getModelEntitiesForViewEntities(Collections.singleton(viewEntity));
                        // A view entity stays selected while any of its other model entities is
                        // still selected, e.g. view v over {m1, m2} with both selected keeps v
                        // when only m1 is unselected.
                        if(Collections.disjoint(modelEntities, _selectedModelEntities)) {
                            _selectedViewEntities.remove(viewEntity);
                        }
                    }
                }
            }
            fireChange();
        }
    }

    @Override
    public void setViewEntitiesSelected(Collection<EntityID> viewEntityIDs, boolean selected) {
        if(selected) {
            LOG.log(Level.FINE, "Select view entities: {0}", viewEntityIDs);
            addSelectedViewEntities(viewEntityIDs);
        } else {
            LOG.log(Level.FINE, "Unselect view entities: {0}", viewEntityIDs);
            if(_selectedViewEntities != null)
                _selectedViewEntities.removeAll(viewEntityIDs);
            if(_selectedModelEntities != null) {
                // Every model entity behind an unselected view entity is dropped, even ones that
                // were selected individually.
                Set<EntityID> modelEntities = getModelEntitiesForViewEntities(viewEntityIDs);
                _selectedModelEntities.removeAll(modelEntities);
            }
            fireChange();
        }
    }

    @Override
    public void setModelLinksSelected(Collection<LinkID> modelLinkIDs, boolean selected) {
        if(selected) {
            LOG.log(Level.FINE, "Select links: {0}", modelLinkIDs);
            addSelectedModelLinks(modelLinkIDs);
        } else {
            LOG.log(Level.FINE, "Unselect links: {0}", modelLinkIDs);
            if(_selectedModelLinks != null)
                _selectedModelLinks.removeAll(modelLinkIDs);
            if(_selectedViewLinks != null) {
                Set<LinkID> viewLinks = getViewLinksForModelLinks(modelLinkIDs);
                if(_selectedModelLinks == null)
                    _selectedViewLinks.removeAll(viewLinks);
                else {
                    for (LinkID viewLink : viewLinks) {
                        Set<LinkID> modelLinks = getModelLinksForViewLinks(Collections.singleton(viewLink));
                        if(Collections.disjoint(modelLinks, _selectedModelLinks)) {
                            _selectedViewLinks.remove(viewLink);
                        }
                    }
                }
            }
            fireChange();
        }
    }

    @Override
    public void setViewLinksSelected(Collection<LinkID> viewLinkIDs, boolean selected) {
        if(selected) {
            LOG.log(Level.FINE, "Select view links: {0}", viewLinkIDs);
            addSelectedViewLinks(viewLinkIDs);
        } else {
            LOG.log(Level.FINE, "Unselect view links: {0}", viewLinkIDs);
            if(_selectedViewLinks != null)
                _selectedViewLinks.removeAll(viewLinkIDs);
            if(_selectedModelLinks != null) {
                Set<LinkID> modelLinks = getModelLinksForViewLinks(viewLinkIDs);
                _selectedModelLinks.removeAll(modelLinks);
            }
            fireChange();
        }
    }

    @Override
    public void addSelectedModelEntities(Collection<EntityID> modelEntityIDs) {
        LOG.log(Level.FINE, "Add selected entities: {0}", modelEntityIDs);
        // Selecting entities clears the link selection.
        clearLinkCache();
        // Returns the cached field itself, deriving it from the view set if needed, so addAll
        // changes the stored selection directly.
        Set<EntityID> selectedModelEntities = getSelectedModelEntitiesMutable();
        selectedModelEntities.addAll(modelEntityIDs);
        // The view set is extended only if it is loaded; otherwise it is derived from the updated
        // model set later.
        if(_selectedViewEntities != null) {
            Set<EntityID> viewEntities = getViewEntitiesForModelEntities(modelEntityIDs);
            _selectedViewEntities.addAll(viewEntities);
        }
        fireChange();
    }

    @Override
    public void addSelectedViewEntities(Collection<EntityID> viewEntityIDs) {
        LOG.log(Level.FINE, "Add selected view entities: {0}", viewEntityIDs);
        clearLinkCache();
        Set<EntityID> selectedViewEntities = getSelectedViewEntitiesMutable();
        selectedViewEntities.addAll(viewEntityIDs);
        // Only a loaded model set is extended; otherwise it is derived later from the enlarged
        // view set.
        if(_selectedModelEntities != null) {
            Set<EntityID> modelEntities = getModelEntitiesForViewEntities(viewEntityIDs);
            _selectedModelEntities.addAll(modelEntities);
        }
        fireChange();
    }

    @Override
    public void addSelectedModelLinks(Collection<LinkID> modelLinkIDs) {
        LOG.log(Level.FINE, "Add selected links: {0}", modelLinkIDs);
        // Selecting links clears the entity selection.
        clearEntityCache();
        Set<LinkID> selectedModelLinks = getSelectedModelLinksMutable();
        selectedModelLinks.addAll(modelLinkIDs);
        if(_selectedViewLinks != null) {
            Set<LinkID> viewLinks = getViewLinksForModelLinks(modelLinkIDs);
            _selectedViewLinks.addAll(viewLinks);
        }
        fireChange();
    }

    @Override
    public void addSelectedViewLinks(Collection<LinkID> viewLinkIDs) {
        LOG.log(Level.FINE, "Add selected view links: {0}", viewLinkIDs);
        clearEntityCache();
        Set<LinkID> selectedViewLinks = getSelectedViewLinksMutable();
        selectedViewLinks.addAll(viewLinkIDs);
        if(_selectedModelLinks != null) {
            Set<LinkID> modelLinks = getModelLinksForViewLinks(viewLinkIDs);
            _selectedModelLinks.addAll(modelLinks);
        }
        fireChange();
    }

    @Override
    public void selectAllEntities() {
        // With every cache cleared, invertSelection finds no selection and falls through to
        // selecting all model entities.
        clearCache();
        invertSelection(true);
    }

    @Override
    public void selectAllLinks() {
        // Same as selectAllEntities, but the false flag makes the fallback select all model links.
        clearCache();
        invertSelection(false);
    }

    @Override
    public void invertSelection(boolean entitiesIfNoSelection) {
        try {
            if(_selectedModelEntities != null && !_selectedModelEntities.isEmpty()) {
                invertModelEntities();
            } else if(_selectedViewEntities != null && !_selectedViewEntities.isEmpty()) {
                invertViewEntities();
            } else if(_selectedModelLinks != null && !_selectedModelLinks.isEmpty()) {
                invertModelLinks();
            } else if(_selectedViewLinks != null && !_selectedViewLinks.isEmpty()) {
                invertViewLinks();
            } else if(entitiesIfNoSelection) {
                setSelectedModelEntities(_modelStore.getGraphStructureStore().getStructureReader().getEntities());
            } else {
                setSelectedModelLinks(_modelStore.getGraphStructureStore().getStructureReader().getLinks());
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        // Fires even after the select-all branches, whose setters may already have fired, so those
        // paths can notify listeners twice.
        fireChange();
    }
    
    private void invertModelEntities() throws GraphStoreException {
        // Inverting entities drops the link selection, and the view set is discarded because it is
        // rebuilt from the new model set.
        clearLinkCache();
        
        _selectedViewEntities = null;
        GraphStructureReader structureReader = _modelStore.getGraphStructureStore().getStructureReader();
        Set<EntityID> entities = new HashSet<>(structureReader.getEntities());
        // Complement against all model entities, e.g. store {a, b, c} with {a} selected gives {b,
        // c}.
        entities.removeAll(_selectedModelEntities);
        _selectedModelEntities = entities;
    }
    
    private void invertViewEntities() throws GraphStoreException {
        clearLinkCache();
        
        // The complement is taken within the view's own entities, so the model set is discarded
        // and derived from it later.
        _selectedModelEntities = null;
        GraphStructureReader structureReader = _view.getGraphStructureStore().getStructureReader();
        Set<EntityID> entities = new HashSet<>(structureReader.getEntities());
        entities.removeAll(_selectedViewEntities);
        _selectedViewEntities = entities;
    }
    
    private void invertModelLinks() throws GraphStoreException {
        clearEntityCache();
        
        _selectedViewLinks = null;
        GraphStructureReader structureReader = _modelStore.getGraphStructureStore().getStructureReader();
        Set<LinkID> links = new HashSet<>(structureReader.getLinks());
        links.removeAll(_selectedModelLinks);
        _selectedModelLinks = links;
    }
    
    private void invertViewLinks() throws GraphStoreException {
        clearEntityCache();
        
        _selectedModelLinks = null;
        GraphStructureReader structureReader = _view.getGraphStructureStore().getStructureReader();
        Set<LinkID> links = new HashSet<>(structureReader.getLinks());
        links.removeAll(_selectedViewLinks);
        _selectedViewLinks = links;
    }

    @Override
    public void clearSelection() {
        // hasSelection may derive sets before they are cleared; when nothing is selected, no event
        // is fired.
        if(hasSelection()) {
            clearCache();
            fireChange();
        }
    }
    
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }
    
    private void clearCache() {
        // Setting both sides of a kind to null empties it, because deriving from a null set yields
        // an empty set.
        clearEntityCache();
        clearLinkCache();
    }
    
    private void clearEntityCache() {
        _selectedModelEntities = null;
        _selectedViewEntities = null;
    }
    
    private void clearLinkCache() {
        _selectedModelLinks = null;
        _selectedViewLinks = null;
    }

    private void fireChange() {
        // The logged getters may derive and cache model sets as a side effect, only when FINE
        // logging is on.
        if(LOG.isLoggable(Level.FINE)) {
            LOG.fine("Fire selection changed");
            LOG.fine("Selected model entities: " + getSelectedModelEntities());
            LOG.fine("Selected model links: " + getSelectedModelLinks());
        }
        // The old value is null, so PropertyChangeSupport never treats old and new as equal and
        // always delivers the event; listeners must reread the selection, as no values are
        // carried.
        _changeSupport.firePropertyChange("selectionChanged", null, "");
        // Cleared after firing so a pending structure change is not announced a second time.
        _fireUpdate = false;
    }
}
