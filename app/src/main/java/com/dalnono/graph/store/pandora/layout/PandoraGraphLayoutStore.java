/*
 * Layout store for one graph that plugs a layout reader and writer into the generic parts store.
 * It names the two underlying Pandora stores, one for entity centers and one for link paths. It
 * creates the reader and the writer lazily on first request and keeps one of each per store
 * instance. The writer receives the base class's change support, which its fireEvent uses to send
 * layout change events.
 */
package com.dalnono.graph.store.pandora.layout;

import com.dalnono.graph.store.pandora.parts.PandoraPartsStore;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.layout.GraphLayoutStore;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;

public class PandoraGraphLayoutStore extends PandoraPartsStore<PandoraGraphLayoutReader, PandoraGraphLayoutWriter> implements GraphLayoutStore
{
    private PandoraGraphLayoutReader _reader;
    private PandoraGraphLayoutWriter _writer;
    
    public PandoraGraphLayoutStore(GraphID graphID)
    {
        super(graphID);
    }
    
    @Override
    protected String getEntityStoreName()
    {
        return "LayoutEntities";
    }

    @Override
    protected String getLinkStoreName()
    {
        return "LayoutLinks";
    }
    
        @Override
    public GraphLayoutReader getLayoutReader()
    {
        return getReader();
    }

    public GraphLayoutWriter getLayoutWriter()
    {
        return getWriter();
    }

    @Override
    protected PandoraGraphLayoutReader getReader()
    {
        if(_reader == null)
            _reader = new PandoraGraphLayoutReader(getGraphID());
        return _reader;
    }

    @Override
    protected PandoraGraphLayoutWriter getWriter()
    {
        if(_writer == null)
            _writer = new PandoraGraphLayoutWriter(getGraphID(), getChangeSupport());
        return _writer;
    }
}
