/*
 * Searches one tabular source for a given input entity. It loads the mapping graph named by the
 * source and lists the source's files. A search graph builder then writes matches into a new
 * invisible in-memory graph, whose entities become the result. The source is fixed at
 * construction: either the adapter picks it from the transform definition, or the global runner
 * supplies one per source.
 */
package com.dalnono.elnero.tabular.transforms.run.v2;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.graph.store.GraphFactory;
import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphBuilder;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.tabular.transforms.run.v2.graph.TabularTransformSearchGraphBuilderV2;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;

public class TabularTransformSearchRunnerV2 extends AbstractTabularTransformRunnerV2 {

    /**
     * The single source this runner searches; it is set once and is never null.
     */
    private final TabularTransformSource transformSource;

    public TabularTransformSearchRunnerV2(GraphID graphID, EntityFactory factory, EntityRegistry registry, TransformDescriptor transform, TabularTransformSource searchTransformSource) {
        super(graphID, factory, registry, transform);

        Args.notNull(graphID, "graphID");
        Args.notNull(factory, "factory");
        Args.notNull(registry, "registry");
        Args.notNull(transform, "transform");
        Args.notNull(searchTransformSource, "searchTransformSource");

        this.transformSource = searchTransformSource;
    }

    @Override
    protected Set<ElneroEntity> runTransform(ElneroEntity inputEntity, ProgressHandle handle) throws Exception {
        Args.notNull(inputEntity, "inputEntity");
        Args.notNull(handle, "handle");

        TabularGraph mappings = MappingRegistry.getDefault().get(transformSource.getTabularGraphName());

        List<File> files = getFiles(transformSource);

        // A fresh graph per call keeps each search's results separate, which lets the global
        // runner call this once per source and merge the outputs.
        GraphID newGraphID = GraphFactory.getDefault().createInvisibleInMemoryGraph();

        // Unlike the plain runner, this builder gets no links and no reverse flag, only the input
        // entity to search with.
        TabularGraphBuilder builder = new TabularTransformSearchGraphBuilderV2(newGraphID, mappings, files, handle, inputEntity);
        builder.build();

        return GraphStoreHelper.getElneroEntities(newGraphID);
    }

}
