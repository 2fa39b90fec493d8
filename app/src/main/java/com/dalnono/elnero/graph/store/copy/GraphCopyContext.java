/*
 * Holds the source and destination graph IDs, the entity and link IDs to copy, and lazily resolved
 * stores, readers and writers for both graphs. Each getter builds its value on first call and
 * keeps it in a field, so later calls return the same object. Stores come from the default
 * GraphStoreRegistry by graph ID, and readers and writers from those stores' layout, structure and
 * data parts. With no entity collection the whole source entity set is used; with no link
 * collection, withLinks chooses between no links and the links between the chosen entities.
 */
package com.dalnono.elnero.graph.store.copy;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphDataStoreWriter;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureWriter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Class to retrieve all the necessary data/layout/structure stores readers and writers to do the
 * copy operation.
 */
public class GraphCopyContext {

    private final GraphID _srcGraphID;
    private final GraphID _destGraphID;
    /**
     * Null until given or first resolved by getEntities; the constructor copies a given collection
     * into a HashSet, so duplicates collapse and later changes to the caller's collection are not
     * seen.
     */
    private Set<EntityID> _entities;
    private Set<LinkID> _links;
    /**
     * Read only when no link collection was given: true takes the links between the chosen
     * entities, false takes none.
     */
    private boolean _withLinks;
    private GraphStore _srcGraphStore;
    private GraphStore _destGraphStore;
    private GraphLayoutReader _srcLayoutReader;
    private GraphLayoutWriter _destLayoutWriter;
    private GraphStructureReader _srcStructureReader;
    private GraphStructureWriter _destStructureWriter;
    private GraphDataStoreReader _srcDataReader;
    private GraphDataStoreWriter _destDataWriter;

    /**
     * Copies every source entity and the links between them: entities and links null, withLinks
     * true.
     */
    public GraphCopyContext(GraphID srcGraphID, GraphID destGraphID) {
        this(srcGraphID, destGraphID, true);
    }

    public GraphCopyContext(GraphID srcGraphID, GraphID destGraphID, boolean withLinks) {
        this(srcGraphID, destGraphID, null, null, withLinks);
    }

    public GraphCopyContext(GraphID srcGraphID, GraphID destGraphID, Collection<EntityID> entities, boolean withLinks) {
        this(srcGraphID, destGraphID, entities, null, withLinks);
    }

    /**
     * withLinks is false here, so a null links argument means no links at all, not the links
     * between the entities.
     */
    public GraphCopyContext(GraphID srcGraphID, GraphID destGraphID, Collection<EntityID> entities, Collection<LinkID> links) {
        this(srcGraphID, destGraphID, entities, links, false);
    }

    public GraphCopyContext(GraphID srcGraphID, GraphID destGraphID, Collection<EntityID> entities, Collection<LinkID> links, boolean withLinks) {
        _srcGraphID = srcGraphID;
        _destGraphID = destGraphID;
        if (entities != null)
            _entities = new HashSet<EntityID>(entities);
        if (links != null)
            _links = new HashSet<LinkID>(links);
        _withLinks = withLinks;
    }

    public GraphID getSrcGraphID() {
        return _srcGraphID;
    }

    public GraphID getDestGraphID() {
        return _destGraphID;
    }

    /**
     * A null set is filled once from the source structure reader; the view returned is read-only,
     * so callers cannot alter the set the copy phases share.
     */
    public Set<EntityID> getEntities() throws GraphStoreException {
        if (_entities == null) {
            _entities = getSrcStructureReader().getEntities();
        }

        return Collections.unmodifiableSet(_entities);
    }

    /**
     * Example: entities {A, B}, no link collection and withLinks true gives the links the source
     * reader reports between A and B; with withLinks false the cached set is empty. getEntities is
     * resolved first when needed.
     */
    public Set<LinkID> getLinks() throws GraphStoreException {
        if (_links == null) {
            if (!_withLinks) {
                _links = Collections.EMPTY_SET;
            } else {
                Set<EntityID> entities = getEntities();
                GraphStructureReader srcStructureReader = getSrcStructureReader();
                _links = srcStructureReader.getLinksBetween(entities);
            }
        }

        return Collections.unmodifiableSet(_links);
    }

    /**
     * Looked up once through the default registry by the source graph ID; getDestGraphStore does
     * the same for the destination ID.
     */
    public GraphStore getSrcGraphStore() throws GraphStoreException {
        if (_srcGraphStore == null) {
            _srcGraphStore = GraphStoreRegistry.getDefault().forGraphID(_srcGraphID);
        }
        return _srcGraphStore;
    }

    public GraphStore getDestGraphStore() throws GraphStoreException {
        if (_destGraphStore == null) {
            _destGraphStore = GraphStoreRegistry.getDefault().forGraphID(_destGraphID);
        }
        return _destGraphStore;
    }

    /**
     * Each reader and writer getter first resolves its graph store, which may trigger the registry
     * lookup.
     */
    public GraphLayoutReader getSrcLayoutReader() throws GraphStoreException {
        if (_srcLayoutReader == null) {
            _srcLayoutReader = getSrcGraphStore().getGraphLayoutStore().getLayoutReader();
        }
        return _srcLayoutReader;
    }

    public GraphLayoutWriter getDestLayoutWriter() throws GraphStoreException {
        if (_destLayoutWriter == null) {
            _destLayoutWriter = getDestGraphStore().getGraphLayoutStore().getLayoutWriter();
        }
        return _destLayoutWriter;
    }

    public GraphStructureReader getSrcStructureReader() throws GraphStoreException {
        if (_srcStructureReader == null) {
            _srcStructureReader = getSrcGraphStore().getGraphStructureStore().getStructureReader();
        }
        return _srcStructureReader;
    }

    public GraphStructureWriter getDestStructureWriter() throws GraphStoreException {
        if (_destStructureWriter == null) {
            _destStructureWriter = getDestGraphStore().getGraphStructureStore().getStructureWriter();
        }
        return _destStructureWriter;
    }

    public GraphDataStoreReader getSrcDataReader() throws GraphStoreException {
        if (_srcDataReader == null) {
            _srcDataReader = getSrcGraphStore().getGraphDataStore().getDataStoreReader();
        }
        return _srcDataReader;
    }

    public GraphDataStoreWriter getDestDataWriter() throws GraphStoreException {
        if (_destDataWriter == null) {
            _destDataWriter = getDestGraphStore().getGraphDataStore().getDataStoreWriter();
        }
        return _destDataWriter;
    }
}
