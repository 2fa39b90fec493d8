/*
 * Supplies the structure reader and writer for one graph, whose Pandora stores are named
 * "StructureEntities" and "StructureLinks". The reader, writer and StructureCache are each created
 * lazily, once. The reader and writer share that one cache, and the reader also receives the data
 * store's DataCache.
 */
package com.dalnono.graph.store.pandora.structure;

import com.dalnono.graph.store.pandora.data.DataCache;
import com.dalnono.graph.store.pandora.data.PandoraGraphDataStore;
import com.dalnono.graph.store.pandora.data.PandoraGraphDataStoreWriter;
import com.dalnono.graph.store.pandora.parts.PandoraPartsStore;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.graph.store.structure.GraphStructureWriter;

public class PandoraGraphStructureStore extends PandoraPartsStore<PandoraGraphStructureReader, PandoraGraphStructureWriter> implements GraphStructureStore {
    public static final boolean STORE_LINKS_4_ENTITIES = false;
    private final PandoraGraphDataStore _dataStore;    //for caching entities and links
    private PandoraGraphStructureReader _reader;
    private PandoraGraphStructureWriter _writer;

    private StructureCache _cache;

    public PandoraGraphStructureStore(GraphID id, PandoraGraphDataStore dataStore) {
        super(id);
        _dataStore = dataStore;
    }

    @Override
    protected String getEntityStoreName() {
        return "StructureEntities";
    }

    @Override
    protected String getLinkStoreName() {
        return "StructureLinks";
    }

    @Override
    public GraphStructureReader getStructureReader() {
        return getReader();
    }

    public GraphStructureWriter getStructureWriter() {
        return getWriter();
    }

    @Override
    protected PandoraGraphStructureReader getReader() {
        if (_reader == null) {
            // Requires the data store's writer to be a PandoraGraphDataStoreWriter, otherwise the
            // cast throws ClassCastException.
            DataCache dataCache = ((PandoraGraphDataStoreWriter) _dataStore.getDataStoreWriter()).getDataCache();
            _reader = new PandoraGraphStructureReader(getGraphID(), getCache(), dataCache);
        }
        return _reader;
    }

    @Override
    protected PandoraGraphStructureWriter getWriter() {
        if (_writer == null) {
            // The writer is given this store's reader and cache, so both read and update the same
            // cached structure.
            _writer = new PandoraGraphStructureWriter(getGraphID(), getReader(), getChangeSupport(), getCache());
        }
        return _writer;
    }

    private StructureCache getCache() {
        // Created on first use by either getReader or getWriter.
        if (_cache == null) {
            _cache = new StructureCache();
        }
        return _cache;
    }
}
