/*
 * Works out which transforms apply to selected entities in a graph, using a selector from the
 * global lookup or a default one. The default builds a RegistryInheritedTypesProvider for the
 * selection. It then asks the transform repository registry for enabled transforms whose input
 * constraint accepts the selection, and separately for enabled transforms that have no input
 * constraint. Both results pass through filterByTas before they are returned.
 */
package com.dalnono.elnero.transform.runner;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.TypedPropertyBag;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.transform.descriptor.InheritedTypesProvider;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformFilter;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.ui.graph.util.GraphUtils;

import java.util.Iterator;
import java.util.Set;

import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public abstract class TransformSelector {
    public static TransformSelector getDefault() {
        TransformSelector selector = Lookup.getDefault().lookup(TransformSelector.class);
        // A new DefaultTransformSelector is created on each call when none is registered.
        if(selector == null)
            selector = new DefaultTransformSelector();
        return selector;
    }
    
    public abstract Set<TransformDefinition> getTransforms(GraphID graphID, Set<EntityID> entities);        
    public abstract Set<TransformDefinition> getCandidateTransforms(GraphID graphID, Set<EntityID> entities, InheritedTypesProvider typeProvider);        
    public abstract Set<TransformDefinition> getAlwaysOnTransforms();        
    
    private static class DefaultTransformSelector extends TransformSelector {
        @Override
        public Set<TransformDefinition> getTransforms(GraphID graphID, Set<EntityID> entities) {
            InheritedTypesProvider typeProvider = getInheritedTypesProvider(graphID, entities);
            // The call goes through getDefault(), so a selector registered in the lookup computes
            // the candidates even though this default built the type provider.
            return TransformSelector.getDefault().getCandidateTransforms(graphID, entities, typeProvider);
        }

        private InheritedTypesProvider getInheritedTypesProvider(GraphID graphID, Set<EntityID> entities) {
            // The graph's own entity registry is preferred; the default one is used when the graph
            // has none.
            EntityRegistry registry = EntityRegistry.forGraphID(graphID);
            if(registry == null)
                registry = EntityRegistry.getDefault();
            return new RegistryInheritedTypesProvider(graphID, registry, entities);
        }
        
        @Override
        public Set<TransformDefinition> getCandidateTransforms(GraphID graphID, Set<EntityID> entities, InheritedTypesProvider typeProvider) {
            return filterByTas(TransformRepositoryRegistry.getDefault().find(new EntityConstraintFilter(graphID, entities, typeProvider)));
        }

        @Override
        public Set<TransformDefinition> getAlwaysOnTransforms() {
            return filterByTas(TransformRepositoryRegistry.getDefault().find(new AlwaysOnConstraintFilter()));
        }
        
        private static Set<TransformDefinition> filterByTas(Set<TransformDefinition> set){
            // Because this flag is true, the set passed in is returned as it is, and the server
            // check below does not run.
            boolean filteringNoLongerNeeded = true;
            if (filteringNoLongerNeeded) {
                return set;
            }
            
            TransformServerRegistry servers = TransformServerRegistry.getDefault();
            Iterator<TransformDefinition> it = set.iterator();
            TransformDefinition def;
            while(it.hasNext()){
                def = it.next();
                if(!servers.exists(def.getName(), true)){
                    // drop transforms that no registered server offers
                    it.remove();
                }
            }
            return set;
        }
    }
    
    /**
     * Walks an array of nodes and yields each node's TypedPropertyBag from its lookup. A node
     * without one yields null.
     */
    private static class EntityIterator implements Iterable<TypedPropertyBag>, Iterator<TypedPropertyBag>{
        private final Node[] _nodes;
        private int _index = 0;
        
        public EntityIterator(Node[] nodes){
            _nodes = nodes;
        }

        @Override
        public Iterator<TypedPropertyBag> iterator() {
            // Each for-each loop gets a fresh iterator that starts at index 0, whatever this
            // object's own position is.
            return new EntityIterator(_nodes);
        }

        @Override
        public boolean hasNext() {
            return _index < _nodes.length;
        }

        @Override
        public TypedPropertyBag next() {
            return _nodes[_index++].getLookup().lookup(TypedPropertyBag.class);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Not supported.");
        }
    }
    
    private static class EntityConstraintFilter implements TransformFilter {
        private final GraphID _graphID;
        private final Set<EntityID> _entities;
        private final InheritedTypesProvider _typeProvider;
        private Set<String> _entityTypes;
        
        private EntityConstraintFilter(GraphID graphID, Set<EntityID> entities, InheritedTypesProvider typeProvider) {
            _graphID = graphID;
            _entities = entities;            
            _typeProvider = typeProvider;
            
            // Reads the stored types of the selected entities and expands them through the graph's
            // registry or the default one. A GraphStoreException is printed, and _entityTypes is
            // left null or as far as it got.
            try {
                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
                GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
                _entityTypes = dataReader.getEntityTypesOnly(entities);

                EntityRegistry registry = EntityRegistry.forGraphID(_graphID);
                if(registry == null)
                    registry = EntityRegistry.getDefault();
                _entityTypes = GraphUtils.getAllTypeNames(_entityTypes, registry, true);
            }catch(GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        
        @Override
        public boolean matches(TransformDefinition def) {
            // Only enabled transforms with an input constraint can match. The decision is left to
            // isSatisfiedByAny, given the graph, the whole selection and the type provider.
            if(def.isEnabled() && def.getInputConstraint() != null)
                return def.getInputConstraint().isSatisfiedByAny(_graphID, _entities, _typeProvider);
            return false;
        }
    }
    
    private static class AlwaysOnConstraintFilter implements TransformFilter {
        @Override
        public boolean matches(TransformDefinition def) {
            // Matches the enabled transforms that EntityConstraintFilter skips, those with no
            // input constraint. Disabled transforms match neither filter.
            return def.isEnabled() && def.getInputConstraint() == null;
        }
    }
}
