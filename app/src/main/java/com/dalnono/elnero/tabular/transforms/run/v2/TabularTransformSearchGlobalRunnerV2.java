/*
 * Runs a search transform against every tabular source in the repository by creating a
 * single-source search runner for each one and calling its runTransform directly. The delegates
 * share this runner's graph, factory, registry, transform and progress handle, and their outputs
 * are merged into one set.
 */
package com.dalnono.elnero.tabular.transforms.run.v2;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transforms.tabular.TabularTransformSourceRepository;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;

public class TabularTransformSearchGlobalRunnerV2 extends AbstractTabularTransformRunnerV2 {

    public TabularTransformSearchGlobalRunnerV2(GraphID graphID, EntityFactory factory, EntityRegistry registry, TransformDescriptor transform) {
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

        // LinkedHashSet keeps entities in source order and drops any entity equal to one already
        // added by an earlier source.
        Set<ElneroEntity> entities = new LinkedHashSet<>();

        List<TabularTransformSource> sources = TabularTransformSourceRepository.getInstance().getAll();
        for (TabularTransformSource txSource : sources) {

            TabularTransformSearchRunnerV2 delegate = new TabularTransformSearchRunnerV2(getGraphID(), getFactory(), getRegistry(), getTransform(), txSource);
            // Calling runTransform rather than doRunTransform means an exception from one source
            // ends the loop and propagates, so later sources are not searched.
            Set<ElneroEntity> delegateEntities = delegate.runTransform(inputEntity, handle);
            entities.addAll(delegateEntities);
        }

        return entities;
    }

}
