/*
 * Picks which tabular runner executes a transform, based on the transform definition in the run
 * context. Global search transforms are checked first. Otherwise a transform with a search source
 * gets a search runner bound to that source, and anything else falls back to the plain runner,
 * which looks its source up by name. All three runners receive the target graph, entity factory
 * and registry from the context.
 */
package com.dalnono.elnero.tabular.transforms.run.v2;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.protocol.v2api.AbstractTransformAdapterV2;
import com.dalnono.elnero.transform.protocol.v2api.TransformRunnerV2;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformRunException;
import com.dalnono.elnero.transforms.tabular.TabularTransformType;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;

import java.util.Optional;

public class TabularTransformAdapterV2 extends AbstractTransformAdapterV2 {

    @Override
    protected boolean applyAdvancedProperties() {
        return true;
    }

    @Override
    protected TransformRunnerV2 runner(TransformRunContext ctx) throws TransformRunException {
        Args.notNull(ctx, "ctx");

        TransformDefinition transform = ctx.getTransform();
        GraphID graphID = ctx.getTargetGraphID();
        EntityFactory factory = ctx.getEntityFactory();
        EntityRegistry registry = ctx.getEntityRegistry();

        // The global check comes before the search-source lookup, so a global transform is never
        // given a single-source search runner even if a search source could be found for it.
        if (TabularTransformType.isGlobalSearch(transform)) {
            return new TabularTransformSearchGlobalRunnerV2(graphID, factory, registry, transform);
        } else {
            Optional<TabularTransformSource> searchTransformSource = TabularTransformType.getSearchTransformSource(transform);

            if (searchTransformSource.isPresent()) {
                return new TabularTransformSearchRunnerV2(graphID, factory, registry, transform, searchTransformSource.get());
            } else {
                return new TabularTransformRunnerV2(graphID, factory, registry, transform);
            }
        }
    }

}
