/*
 * Derives the internal names and display names of generated tabular transforms. Internal names
 * start with "generated." and add the source name followed by ".search" or by the link indexes;
 * the single global search uses "global.search" instead. TabularTransformType compares descriptor
 * names against these strings to find the owning source, so any change here must stay in step with
 * it. Display names read "X to Y", where each side is a shared entity name from the source or else
 * an entity spec's display name.
 */
package com.dalnono.elnero.transforms.tabular;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.transforms.tabular.data.TabularTransform;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class TabularTransformNames {

    public static final String NAME_PREFIX = "generated.";
    public static final String SEARCH_NAME_SUFFIX = ".search";
    public static final String GLOBAL_SEARCH_NAME = NAME_PREFIX + "global.search";

    public static String getTransformName(TabularTransformSource source, TabularTransform tabularTransform) {
        Args.notNull(source, "source");
        Args.notNull(tabularTransform, "tabularTransform");

        // Indexes [3, 5] join to "3.5".
        String indexesStr = tabularTransform.getLinkIndexes().stream()
                .map(Object::toString)
                .collect(Collectors.joining("."));
        // Source "crm" with indexes [3, 5] gives "generated.crm.3.5" forward and
        // "generated.crm.3.5.reverse" reversed.
        return NAME_PREFIX
                + source.getName() + "."
                + indexesStr
                + (tabularTransform.isReverse() ? ".reverse" : "");
    }

    public static String getTransformDisplayName(TabularTransformSource source, TabularTransform tabularTransform) {
        TabularGraph tabularGraph = MappingRegistry.getDefault().get(source.getTabularGraphName());
        List<TabularGraphLink> links = tabularTransform.getLinks(tabularGraph);

        List<TabularGraphEntity> sources = getEntities(links, TabularGraphLink::getSource);
        List<TabularGraphEntity> targets = getEntities(links, TabularGraphLink::getTarget);
        boolean reverse = tabularTransform.isReverse();
        // A reversed transform swaps the sides: links from Person to Company read "Person to
        // Company" forward and "Company to Person" reversed.
        return getCommonEntityName(source, reverse? targets : sources)
                + " to "
                + getCommonEntityName(source, reverse? sources : targets);
    }

    public static String getGlobalSearchTransformName() {
        return GLOBAL_SEARCH_NAME;
    }

    public static String getGlobalSearchTransformDisplayName() {
        return "Search All Tabular Sources";
    }

    public static String getSearchTransformName(TabularTransformSource source) {
        return NAME_PREFIX +
                source.getName() +
                SEARCH_NAME_SUFFIX;
    }

    public static String getSearchTransformDisplayName(TabularTransformSource source) {
        return "Search (" + source.getDisplayName() + ")";
    }

    private static List<TabularGraphEntity> getEntities(List<TabularGraphLink> links, Function<TabularGraphLink, TabularGraphEntity> func) {
        return links.stream()
                .map(func::apply)
                .collect(Collectors.toList());
    }

    /**
     * Uses a name only when every entity in the list resolves to the same configured name;
     * entities equal to the first are skipped, since they would match trivially. If the first
     * entity has no name, or any other entity's name differs or is missing, falls back to the
     * first entity's spec display name. An empty list throws on get(0).
     */
    private static String getCommonEntityName(TabularTransformSource source, List<TabularGraphEntity> entities) {
        TabularGraphEntity firstEntity = entities.get(0);
        String displayName = getEntityName(source, firstEntity).orElse(null);
        if (displayName != null) {
            for (TabularGraphEntity entity : entities) {
                if (!firstEntity.equals(entity)) {
                    String other = getEntityName(source, entity).orElse(null);
                    // A missing name for another entity gives null, which never equals
                    // displayName, so it also forces the fallback.
                    if (!displayName.equals(other)) {
                        displayName = null;
                        break;
                    }
                }
            }
        }
        return displayName != null ? displayName : getEntitySpecDisplayName(firstEntity);
    }

    private static Optional<String> getEntityName(TabularTransformSource source, TabularGraphEntity entity) {
        return source.getEntityNames().getName(entity);
    }

    private static String getEntitySpecDisplayName(TabularGraphEntity entity) {
        String specName = entity.getEntitySpecName();
        ElneroEntitySpec entitySpec = EntityRegistry.getDefault().get(specName);
        // Uses the raw spec name when no spec is registered under it.
        return entitySpec != null ? entitySpec.getDisplayName() : specName;
    }
}
