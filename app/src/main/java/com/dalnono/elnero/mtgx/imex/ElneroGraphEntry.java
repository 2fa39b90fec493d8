/*
 * Reads and writes one graph as a GraphML entry in an archive. The first constructor is for
 * writing and places the entry in the Graphs folder; the second is for reading from an existing
 * path into a given GraphID. The four setters supply the entity factory and registries that read
 * passes to ElneroGraphIO to rebuild the graph, and any left unset reach it as null. write needs
 * none of them and serializes through the default GraphMLWriter.
 */
package com.dalnono.elnero.mtgx.imex;

import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.serializers.graphml.GraphMLWriter;
import com.dalnono.elnero.ui.graph.imex.ElneroGraphIO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ElneroGraphEntry extends Entry<GraphID>{
    public static final String DefaultFolder = "Graphs";
    public static final String Type = "graphml";
    private EntityFactory _entityFactory;
    private EntityRegistry _entityRegistry;
    private LinkRegistry _linkRegistry;
    private IconRegistry _iconRegistry;
    private GraphID _graphID;
    
    public ElneroGraphEntry(GraphID graphID, String name) {
        // For name "Main" the entry name becomes "Main.graphml" in folder "Graphs", with "Main" as
        // the last argument.
        super(graphID, DefaultFolder, name + "." + Type, name);
    }

    public ElneroGraphEntry(String path, GraphID graphID) {
        super(path);
        this._graphID = graphID;
    }
    
    @Override
    protected GraphID read(InputStream is) throws IOException {
        // The graph is filled in place under _graphID, so the returned value is the same ID given
        // to the constructor rather than a new one.
        ElneroGraphIO.read(_graphID, is, _entityFactory, _entityRegistry, _linkRegistry, _iconRegistry);
        return _graphID;
    }

    @Override
    protected void write(GraphID data, OutputStream os) throws IOException {
        GraphMLWriter.getDefault().write(data, os);
    }
    
    public void setEntityFactory(EntityFactory entityFactory){
        this._entityFactory = entityFactory;
    }

    public void setEntityRegistry(EntityRegistry entityRegistry){
        this._entityRegistry = entityRegistry;
    }
    
    public void setLinkRegistry(LinkRegistry linkRegistry){
        this._linkRegistry = linkRegistry;
    }
    
    public void setIconRegistry(IconRegistry iconRegistry){
        this._iconRegistry = iconRegistry;
    }
}
