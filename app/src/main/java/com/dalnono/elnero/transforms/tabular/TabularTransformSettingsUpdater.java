/*
 * Writes a changed favorite flag on a generated tabular transform back to where that flag is
 * stored. The descriptor is tried first as the global search, then as a source's search transform,
 * and last as one of a source's tabular transforms. The first two checks match on name alone, so
 * their order decides which branch runs. Source changes go through setters, and the source they
 * return is saved via the repository singleton.
 */
package com.dalnono.elnero.transforms.tabular;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.gen.TransformSourceSettingsUpdater;
import com.dalnono.elnero.transforms.tabular.data.TabularTransform;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TabularTransformSettingsUpdater implements TransformSourceSettingsUpdater {

    @Override
    public boolean updateSettings(TransformDefinition transform) {
        Args.notNull(transform, "transform");

        boolean handled;
        if (TabularTransformType.isGlobalSearch(transform)) {
            TabularTransformGlobalPreferences.setGlobalSearchFavorited(transform.isFavorite());
            handled = true;
        } else {
            Optional<TabularTransformSource> txSourceOpt = TabularTransformType.getSearchTransformSource(transform);
            if (txSourceOpt.isPresent()) {
                TabularTransformSource txSource = txSourceOpt.get();
                // Skips the repository write when the flag already matches.
                if (txSource.isSearchFavorited() != transform.isFavorite()) {
                    updateSearchFavorite(txSource, transform);
                }
                handled = true;
            } else {
                TabularTransformSource txSource = TabularTransformType.getTransformSource(transform)
                        .orElseThrow(() -> new IllegalStateException("Tabular transform source not found for transform: " + transform.getName()));
                TabularTransform tabularTransform = txSource.getTabularTransform(transform)
                        .orElseThrow(() -> new IllegalStateException("Tabular transform not found: " + transform.getName()));
                if (transform.isFavorite() != tabularTransform.isFavorite()) {
                    updateFavorite(txSource, transform, tabularTransform);
                }
                handled = true;
            }
        }

        return handled;
    }

    private void updateSearchFavorite(TabularTransformSource txSource, TransformDefinition transform) {
        // The source returned by the setter carries the new flag, and that is the one stored.
        txSource = txSource.setSearchFavorited(transform.isFavorite());
        TabularTransformSourceRepository.getInstance().update(txSource);
    }

    private void updateFavorite(TabularTransformSource txSource, TransformDefinition transform, TabularTransform tabularTransform) {
        // Rebuilds the transform list in its original order, putting in a copy of the matching
        // transform that carries the new flag, which is set through the constructor.
        List<TabularTransform> tabularTransforms = new ArrayList<>();
        for (TabularTransform tabularTx : txSource.getTabularTransforms()) {
            // Every element equal to the target is replaced, not just the first.
            if (tabularTx.equals(tabularTransform)) {
                tabularTx = new TabularTransform(
                        tabularTx.getLinkIndexes(), tabularTx.isReverse(), transform.isFavorite());
            }
            tabularTransforms.add(tabularTx);
        }

        txSource = txSource.setTabularTransforms(tabularTransforms);
        TabularTransformSourceRepository.getInstance().update(txSource);
    }
}
