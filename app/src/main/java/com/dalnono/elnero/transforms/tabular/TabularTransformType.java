/*
 * Tells what kind of generated tabular transform a descriptor is. It either matches the
 * descriptor's name against the global search name or asks each registered tabular source whether
 * it owns the descriptor. Lookups scan TransformSourceRegistry in its order and return the first
 * tabular source that passes the given predicate, so if two sources claim the same descriptor the
 * earlier one wins.
 */
package com.dalnono.elnero.transforms.tabular;

import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.gen.TransformSource;
import com.dalnono.elnero.transform.gen.TransformSourceRegistry;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;

import java.util.Optional;
import java.util.function.BiPredicate;

public class TabularTransformType {

    public static boolean isGlobalSearch(TransformDescriptor transform) {
        Args.notNull(transform, "transform");

        return TabularTransformNames.GLOBAL_SEARCH_NAME.equals(transform.getName());
    }

    public static Optional<TabularTransformSource> getSearchTransformSource(TransformDescriptor transform) {
        // Matches a source whose search name, for example "generated.crm.search", equals the
        // descriptor name exactly.
        return getTransformSource(transform, (txSource, tx) ->
                TabularTransformNames.getSearchTransformName(txSource).equals(tx.getName()));
    }

    public static Optional<TabularTransformSource> getTransformSource(TransformDescriptor transform) {
        return getTransformSource(transform, (txSource, tx) -> txSource.getTabularTransform(tx).isPresent());
    }

    public static Optional<TabularTransformSource> getTransformSource(TransformDescriptor transform,
                                                                      BiPredicate<TabularTransformSource, TransformDescriptor> sourcePredicate) {
        Args.notNull(transform, "transform");

        for (TransformSource ds : TransformSourceRegistry.getInstance().getAll()) {
            // Skips sources of other kinds, so non-tabular sources never reach the predicate.
            if (ds instanceof TabularTransformSource) {
                TabularTransformSource tds = (TabularTransformSource) ds;
                if (sourcePredicate.test(tds, transform)) {
                    return Optional.ofNullable(tds);
                }
            }
        }

        // Empty when no tabular source matches, including when none are registered.
        return Optional.empty();
    }
}
