/*
 * A graph data store that gives the parts store base the store names "DataEntities" and
 * "DataLinks". It builds one reader and one writer for the graph on first request and returns the
 * same objects after that. The writer gets the same reader and the base's change support.
 */
package com.dalnono.graph.store.pandora.data;

import com.dalnono.graph.store.pandora.parts.PandoraPartsStore;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.data.GraphDataStore;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphDataStoreWriter;

public class PandoraGraphDataStore extends PandoraPartsStore<PandoraGraphDataStoreReader, PandoraGraphDataStoreWriter> implements GraphDataStore {
    
    private PandoraGraphDataStoreReader _reader;
    private PandoraGraphDataStoreWriter _writer;
    
    public PandoraGraphDataStore(GraphID graphID) {
        super(graphID);
    }
    
    @Override
    protected String getEntityStoreName() {
        return "DataEntities";
    }

    @Override
    protected String getLinkStoreName() {
        return "DataLinks";
    }

    @Override
    public GraphDataStoreReader getDataStoreReader() {
        return getReader();
    }

    public GraphDataStoreWriter getDataStoreWriter() {
        return getWriter();
    }

    @Override
    protected PandoraGraphDataStoreReader getReader() {
        if (_reader == null) {
            _reader = new PandoraGraphDataStoreReader(getGraphID(), this);
        }
        return _reader;
    }

    @Override
    protected PandoraGraphDataStoreWriter getWriter() {
        if (_writer == null) {
            // getReader is called here rather than building a new reader, so the writer and the
            // store share one reader.
            _writer = new PandoraGraphDataStoreWriter(getGraphID(), getReader(), getChangeSupport());
        }
        return _writer;
    }

}
