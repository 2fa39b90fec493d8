/*
 * Supplies type names for a fixed set of entities in one graph. The set of all their types,
 * including inherited ones, is read from the graph store once and cached. The inheritance list for
 * a single type comes from the registry given at construction.
 */
package com.dalnono.elnero.transform.runner;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.transform.descriptor.InheritedTypesProvider;
import com.dalnono.elnero.ui.graph.util.GraphUtils;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.openide.util.Exceptions;

public class RegistryInheritedTypesProvider implements InheritedTypesProvider {
    private final EntityRegistry _registry;
    private final GraphID _graphID;
    private final Collection<EntityID> _entities;
    private Set<String> _entityTypes;
    
    public RegistryInheritedTypesProvider(GraphID graphID, EntityRegistry registry, Collection<EntityID> entities) {
        _graphID = graphID;
        _registry = registry;
        _entities = entities;
    }
    
    public Set<String> getAllInheritedTypes() {
        // After a successful read, later calls return the cached set without reading the graph
        // store again.
        if(_entityTypes == null) {
            try {
                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
                GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
                _entityTypes = dataReader.getEntityTypesOnly(_entities);

                EntityRegistry registry = EntityRegistry.forGraphID(_graphID);
                if(registry == null)
                    registry = EntityRegistry.getDefault();
                // Expands the stored types with the graph's registry, or the default registry when
                // the graph has none, rather than the registry passed to the constructor.
                _entityTypes = GraphUtils.getAllTypeNames(_entityTypes, registry, true);
            }catch(GraphStoreException ex) {
                // The error is only printed. If the read itself failed, the field stays null, null
                // is returned, and the next call tries again.
                Exceptions.printStackTrace(ex);
            }
        }
        return _entityTypes;
    }

    public List<String> getAllInheritedTypes(String type) {
        return InheritanceHelper.getInheritanceList(_registry, type);
    }
}
