/*
 * Keeps the realizers of a 2D graph in step with changes to the graph store behind it. setGraph
 * looks up the graph's wrapper, ID and store, then registers a store listener and a lifecycle
 * listener. On a "graphModified" event, the store listener gathers changed model entities and
 * updated links and maps them to view IDs through the default view. It then refreshes the matching
 * node and edge realizers. The lifecycle listener detaches the store listener when the graph is
 * closing and drops every reference once it is closed, so setGraph must run before any events can
 * reach this object.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.store.GraphMods;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.openide.util.Exceptions;

import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.J.SA;

public class Graph2DRealizerUpdater {
    private GraphStoreListener _graphStoreListener;
    private GraphStore _graphStore;
    private SA _graph2D;
    private GraphID _graphID;
    private GraphWrapper _graphWrapper;

    /**
     * The steps run in order inside one try block. If a lookup throws GraphStoreException, every
     * later step is skipped, so the listeners may never be registered.
     */
    public void setGraph(SA g){
        _graph2D = g;
        try {
            _graphWrapper = ElneroGraphManager.getWrapper(g);
            _graphID = GraphIDProvider.forGraph(g);
            _graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
            _graphStoreListener = new GraphStoreListener();
            _graphStore.addPropertyChangeListener(_graphStoreListener);
            // This listener hears lifecycle events for all graphs, so GraphCloseListener filters
            // them by _graphID itself.
            GraphLifeCycleManager.getDefault().addPropertyChangeListener(new GraphCloseListener());
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    private class GraphStoreListener implements PropertyChangeListener{
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            try {
                // Other property names, and a "graphModified" event with a null value, cause no
                // update.
                if("graphModified".equals(evt.getPropertyName())){
                    GraphMods mods = (GraphMods)evt.getNewValue();
                    if(mods != null){
                        Set<EntityID> modelEntities = getModelEntitiesUpdated(mods);
                        Set<EntityID> viewEntities = getViewEntities(modelEntities);
                        updateEntityRealizers(viewEntities);
                        updateLinkRealizers(mods);
                    }
                }
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        /**
         * Builds the union of entities whose data changed and entities that were pinned or
         * unpinned. Because it is a set, an entity that was both updated and pinned is listed
         * once. Missing data or structure mods add nothing.
         */
        private Set<EntityID> getModelEntitiesUpdated(GraphMods mods) {
            GraphDataMods dataMods = mods.getDataMods();
            GraphStructureMods structureMods = mods.getStructureMods();
            Set<EntityID> modelEntities = new HashSet<EntityID>();
            if(dataMods != null)
                modelEntities.addAll(dataMods.getEntitiesUpdated().keySet());
            if(structureMods != null){
                modelEntities.addAll(structureMods.getEntitiesPinned());
                modelEntities.addAll(structureMods.getEntitiesUnpinned());
            }
            return modelEntities;
        }
        
        /**
         * Translates model IDs to view IDs through the default view. With no default view it
         * returns an empty set, so no entity realizer is refreshed. Two model entities that map to
         * the same view entity collapse into one entry.
         */
        private Set<EntityID> getViewEntities(Set<EntityID> modelEntities) throws GraphStoreException {
            Set<EntityID> viewEntities = Collections.emptySet();
            GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(_graphID);
            if(view != null){
                GraphModelViewMappings maps = view.getModelViewMappings();
                viewEntities = new HashSet<EntityID>(modelEntities.size());
                for(EntityID modelEntity : modelEntities){
                    EntityID viewEntity = maps.getViewEntity(modelEntity);
                    viewEntities.add(viewEntity);
                }
            }
            return viewEntities;
        }
        
        /**
         * Reinflates only realizers that are already inflated. Entities with no node in the
         * wrapper, or nodes with no realizer, are skipped. The cast requires every node realizer
         * here to be a LightweightEntityRealizer.
         */
        private void updateEntityRealizers(Set<EntityID> viewEntities) {
            for(EntityID viewEntity : viewEntities){
                Y node = _graphWrapper.node(viewEntity);
                if(node != null){
                    LightweightEntityRealizer r = (LightweightEntityRealizer)_graph2D.f(node);
                    if(r != null && r.isInflated())
                        r.reinflate();
                }
            }
        }
        
        /**
         * Runs only when there are data mods and a default view exists. Pin and unpin changes
         * therefore never touch edge realizers.
         */
        private void updateLinkRealizers(GraphMods mods) throws GraphStoreException {
            GraphDataMods dataMods = mods.getDataMods();
            GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(_graphID);
            if(dataMods != null && view != null){
                // The key is a model link ID, so it is mapped through the default view, as for
                // entities.
                GraphModelViewMappings maps = view.getModelViewMappings();
                for(Map.Entry<LinkID, ElneroLink> updatedLink : dataMods.getLinksUpdated().entrySet()){
                    LinkID viewLink = maps.getViewLink(updatedLink.getKey());
                    ElneroLink modelLink = updatedLink.getValue();
                    H edge = _graphWrapper.edge(viewLink);
                    if(edge != null){
                        // The edge is found through the view link ID, but the realizer is given
                        // the model link value from the mods.
                        LinkEdgeRealizer r = (LinkEdgeRealizer)_graph2D.X(edge);
                        if(r != null)
                            r.update(modelLink);
                    }
                }
            }
        }
    }
    
    private class GraphCloseListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Events whose new value is a different graph ID are ignored.
            if(evt.getNewValue().equals(_graphID)){
                if("graphClosing".equals(evt.getPropertyName())){
                    // On "graphClosing" only the store listener is removed. The lifecycle listener
                    // stays registered so it can still receive "graphClosed".
                    _graphStore.removePropertyChangeListener(_graphStoreListener);
                    _graphStoreListener = null;
                }
                else if("graphClosed".equals(evt.getPropertyName())){
                    // Unregisters itself and clears all state. From here on this updater holds no
                    // graph until setGraph is called again.
                    GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                    _graph2D = null;
                    _graphStore = null;
                    _graphID = null;
                    _graphWrapper = null;
                }
            }
        }
    }
}
