/*
 * Loads and saves Elnero graph archives with the mtgx extension through the NetBeans data-object
 * layer. On load, the entity specs in the archive are read first and joined with the default
 * registry, so the graph stored as Graph1 can be built and tied to that combined registry. On
 * save, the graph is written first, and then one spec is written for each distinct entity type it
 * contains, looked up through the file's own specs and the default registry.
 */
package com.dalnono.elnero.mtgx;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.DataProviders;
import com.dalnono.elnero.graph.ElneroGraphManager;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.TreeSet;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiFileLoader;

import dalrarel.A.A.D;

/**
 * DataObject for Elnero graph files.
 */
public class MtgxDataObject extends GraphDataObject {
    private static final String SPEC_PROVIDER = "elnero.copy.OriginalEntities";

    public MtgxDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
    }

    @Override
    public String getDefaultExtension() {
        return "mtgx";
    }

    @Override
    public String getFileDescription() {
        return "Elnero graph files";
    }

    @Override
    protected D loadGraph() throws IOException {
        ElneroArchiveReader reader = null;
        try {
            // The reader stays null if opening the stream or archive fails, which is why the
            // finally block checks for null before closing.
            reader = new ElneroArchiveReader(getPrimaryFile().getInputStream());

            ElneroEntitySpec[] evSpecs = reader.readAllEntities();
            DataProviders.Singleton specProvider = new DataProviders.Singleton(evSpecs);

            EntityRegistry.Memory localRegistry = new EntityRegistry.Memory(evSpecs);
            EntityRegistry defaultRegistry = EntityRegistry.getDefault();
            // The default registry is listed before the file's own specs here, while saveGraph
            // lists them the other way round.
            EntityRegistry registry = new EntityRegistry.Proxy(new EntityRegistry[]{defaultRegistry, localRegistry});

            EntityFactory entityFactory = new EntityFactory.Registry(registry);
            // The name Graph1 must match the one saveGraph writes, or a saved file could not be
            // read back.
            D graph = reader.readGraph("Graph1", entityFactory);
            EntityRegistry.associate(graph, registry);
            // keep the specs that came with the file so they can be written back on save
            graph.A(SPEC_PROVIDER, specProvider);

            return graph;
        } catch (TypeInstantiationException ex) {
            // Wrapping this keeps the method's only checked failure an IOException, as the
            // overridden signature requires.
            throw new IOException("Could not read entity definition from graph file", ex);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    @Override
    protected void saveGraph(D graph, OutputStream streamOut) throws IOException {
        ElneroArchiveWriter writer = new ElneroArchiveWriter(streamOut);
        try {
            writer.write(graph, "Graph1");
            DataProviders.Singleton specProvider = (DataProviders.Singleton) graph.G(SPEC_PROVIDER);
            EntityRegistry localRegistry = new EntityRegistry.Memory((ElneroEntitySpec[]) specProvider.get());
            EntityRegistry defaultRegistry = EntityRegistry.getDefault();
            // The file's own specs come first here, the reverse of the order loadGraph uses.
            EntityRegistry registry = new EntityRegistry.Proxy(new EntityRegistry[]{localRegistry, defaultRegistry});
            for (String type : getUniqueEntityTypes(graph)) {
                ElneroEntitySpec spec = (ElneroEntitySpec) registry.get(type);
                writer.write(spec);
            }
        } finally {
            writer.close();
        }
    }

    private Set<String> getUniqueEntityTypes(D graph) {
        // A TreeSet drops repeated types and sorts them, so entities of types B, A, B give one
        // spec write each, for A and then B.
        Set<String> ret = new TreeSet<String>();
        for (ElneroEntity e : (Iterable<ElneroEntity>) (Iterable) ElneroGraphManager.get(graph).entities()) {
            ret.add(e.getTypeName());
        }
        return ret;
    }
}
