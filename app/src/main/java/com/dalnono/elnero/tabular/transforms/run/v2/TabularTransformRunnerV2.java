/*
 * Runs a named tabular transform by finding which registered source defines it, loading that
 * source's mapping graph and files, and building the result into a fresh invisible in-memory
 * graph. runTransform takes the steps in order: source lookup, mapping lookup, file list, graph
 * creation, builder run, then reading the entities back out of the new graph. The input entity,
 * plus the transform's links and reverse flag, go to the graph builder. A nested value class pairs
 * the source with the transform found in it.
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
import com.dalnono.elnero.tabular.transforms.run.v2.graph.TabularTransformGraphBuilderV2;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.gen.TransformSource;
import com.dalnono.elnero.transform.gen.TransformSourceRegistry;
import com.dalnono.elnero.transforms.tabular.data.TabularTransform;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.Args;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;

public class TabularTransformRunnerV2 extends AbstractTabularTransformRunnerV2 {

    /**
     * When true attempts to reverse the direction of any reverse links.
     */
    private static final boolean REVERSE_REVERSE_LINK_DIRECTION = false;

    public TabularTransformRunnerV2(GraphID graphID, EntityFactory factory, EntityRegistry registry, TransformDescriptor transform) {
        super(graphID, factory, registry, transform);

        Args.notNull(graphID, "graphID");
        Args.notNull(factory, "factory");
        Args.notNull(registry, "registry");
        Args.notNull(transform, "transform");
    }

    @Override
    protected Set<ElneroEntity> runTransform(ElneroEntity inputEntity, ProgressHandle handle) throws Exception {
        Args.notNull(inputEntity, "inputEntity");
        Args.notNull(handle, "handle");

        // Throws IllegalStateException when no registered source defines a transform under this
        // transform's name; doRunTransform then prints it and returns a result with no entities.
        SourceAndTransform sourceAndTransform = getSourceAndTransform().orElseThrow(
                () -> new IllegalStateException("Transform not found: " + getTransform().getDisplayName())
        );

        TabularTransformSource txSource = sourceAndTransform.getSource();
        TabularTransform tabularTransform = sourceAndTransform.getTransform();

        // The source names its tabular graph, and the mappings from that graph govern how the
        // source's files become entities; a missing graph stops the run before any graph is
        // created.
        TabularGraph mappings = MappingRegistry.getDefault().get(txSource.getTabularGraphName());
        if (mappings == null) {
            throw new IllegalStateException("Tabular graph not found for source: " + txSource.getDisplayName());
        }

        List<File> files = getFiles(txSource);

        // Each run builds into its own new graph, so entities from separate runs are kept apart.
        GraphID newGraphID = GraphFactory.getDefault().createInvisibleInMemoryGraph();

        // The transform selects its links from the mapping graph; they reach the builder together
        // with the reverse flag.
        List links = tabularTransform.getLinks(mappings);
        TabularGraphBuilder builder = new TabularTransformGraphBuilderV2(newGraphID, mappings, files, handle, links, inputEntity, tabularTransform.isReverse());
        builder.build();

        // The output is every entity the builder left in the new graph.
        Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(newGraphID);
        if (REVERSE_REVERSE_LINK_DIRECTION && tabularTransform.isReverse()) {
            addReverseDirectionProperty(entities);
        }
        return entities;
    }

    /**
     * Sets the string property link#elnero.link.direction to output-to-input on each given entity.
     */
    private void addReverseDirectionProperty(Set<ElneroEntity> elneroEntities) {
        Args.notNull(elneroEntities, "elneroEntities");
        PropertyDescriptor prop = new PropertyDescriptor(String.class, "link#elnero.link.direction");
        for (ElneroEntity entity: elneroEntities) {
            entity.setValue(prop, "output-to-input");
        }
    }

    /**
     * Scans all registered transform sources in registry order and returns the first one that
     * defines a transform under this name, so when two sources share a name the earlier one wins;
     * empty when none match.
     */
    private Optional<SourceAndTransform> getSourceAndTransform() {
        String transformName = getTransform().getName();
        
        for (TransformSource ds : TransformSourceRegistry.getInstance().getAll()) {
            // Every registered source is taken to be tabular; any other type makes this cast throw
            // ClassCastException.
            TabularTransformSource tds = (TabularTransformSource) ds;
            
            Optional<TabularTransform> tabularTransform = tds.getTabularTransform(transformName);
            if (tabularTransform.isPresent()) {
                return Optional.of(new SourceAndTransform(tds, tabularTransform.get()));
            }
        }

        return Optional.empty();
    }

    /**
     * Immutable pair of a source and one of its transforms, both non-null, returned together from
     * the lookup.
     */
    private static class SourceAndTransform {

        private final TabularTransformSource source;
        private final TabularTransform transform;

        public SourceAndTransform(TabularTransformSource source, TabularTransform transform) {
            Args.notNull(source, "source");
            Args.notNull(transform, "transform");

            this.source = source;
            this.transform = transform;
        }

        public TabularTransformSource getSource() {
            return source;
        }

        public TabularTransform getTransform() {
            return transform;
        }

    }

}
