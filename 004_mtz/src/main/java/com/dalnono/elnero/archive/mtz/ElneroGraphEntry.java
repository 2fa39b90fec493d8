/*
 * Archive entry for a graph object of type D, stored under "Graphs" with the graphml extension.
 * Parsing and writing go through ElneroGraphIO, and reading depends on an entity factory supplied
 * beforehand through setEntityFactory.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.archive.mtz.graph.ElneroGraphIO;
import com.dalnono.elnero.entity.api.EntityFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import dalrarel.A.A.D;

public class ElneroGraphEntry extends Entry<D>
{
    final static String DefaultFolder = "Graphs";
    public static final String Type = "graphml";
    /**
     * Passed to ElneroGraphIO.read; it stays null unless setEntityFactory is called before
     * reading.
     */
    private EntityFactory _entityFactory;

    public ElneroGraphEntry(D graph, String name)
    {
        // The display name is the bare name, e.g. "case1", while the entry name becomes
        // "Graphs/case1.graphml".
        super(graph, DefaultFolder, name + "." + Type, name);
    }

    public ElneroGraphEntry(String entryName)
    {
        super(entryName);
    }

    @Override
    protected D read(InputStream is) throws IOException
    {
        D graph = ElneroGraphIO.read(is, _entityFactory);
        return graph;
    }

    @Override
    protected void write(D data, OutputStream os) throws IOException
    {
        ElneroGraphIO.write(data, os);
    }

    public void setEntityFactory(EntityFactory entityFactory)
    {
        _entityFactory = entityFactory;
    }

    public EntityFactory getEntityFactory()
    {
        return _entityFactory;
    }
    
}
