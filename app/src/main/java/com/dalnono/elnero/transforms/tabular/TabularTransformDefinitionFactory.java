/*
 * Builds the transform definitions for one tabular source, in this order: a global search, a
 * per-source search, then one definition per tabular transform the source holds. Each goes through
 * createTransformDefinition, which sets the same adapter class, input constraint, default set,
 * matching rule and "Generated" repository name. So the three kinds differ only in name, display
 * name, input entity type and favorite flag. Names come from TabularTransformNames. The favorite
 * flags come from the global preferences, the source's search flag and each tabular transform
 * respectively.
 */
package com.dalnono.elnero.transforms.tabular;

import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.transform.descriptor.EntityConstraint;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.protocol.v2api.V2MatchingRuleDescriptor;
import com.dalnono.elnero.transform.repository.ListMapTransformSettings;
import com.dalnono.elnero.transforms.tabular.data.TabularTransform;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TabularTransformDefinitionFactory {

    /**
     * Class name handed to every descriptor, so all generated transforms run through one adapter
     * that tells them apart by name.
     */
    private static final String TRANSFORM_ADAPTER = "com.dalnono.elnero.tabular.transforms.run.TabularTransformAdapter";

    private final TabularTransformSource transformSource;

    public TabularTransformDefinitionFactory(TabularTransformSource transformSource) {
        Args.notNull(transformSource, "transformSource");
        this.transformSource = transformSource;
    }

    public List<TransformDefinition> createTransforms() {
        List<TransformDefinition> transforms = new ArrayList<>();
        transforms.add(createGlobalSearchTransform());
        transforms.add(createSearchTransform());
        transforms.addAll(createNormalTransforms());
        return transforms;
    }

    private TransformDefinition createGlobalSearchTransform() {
        String name = TabularTransformNames.getGlobalSearchTransformName();
        String displayName = TabularTransformNames.getGlobalSearchTransformDisplayName();
        boolean favorite = TabularTransformGlobalPreferences.isGlobalSearchFavorited();
        // The global search takes a phrase as input, like the per-source search.
        TransformDefinition transform = createTransformDefinition(name, displayName, "elnero.Phrase", favorite);
        // Cleared after createTransformDefinition set it to this source's display name, since the
        // global search spans all tabular sources and belongs to no single source's set.
        transform.setDefaultSets(new String[0]);
        return transform;
    }

    private TransformDefinition createSearchTransform() {
        String name = TabularTransformNames.getSearchTransformName(transformSource);
        String displayName = TabularTransformNames.getSearchTransformDisplayName(transformSource);
        boolean favorite = transformSource.isSearchFavorited();
        return createTransformDefinition(name, displayName, "elnero.Phrase", favorite);
    }

    private List<TransformDefinition> createNormalTransforms() {
        // Keeps the source's transform order; a null element fails Args.notNull in
        // createTransform.
        return transformSource.getTabularTransforms().stream()
                .map(this::createTransform)
                .collect(Collectors.toList());
    }

    private TransformDefinition createTransform(TabularTransform tabularTransform) {
        Args.notNull(tabularTransform, "tabularTransform");

        String name = TabularTransformNames.getTransformName(transformSource, tabularTransform);
        String displayName = TabularTransformNames.getTransformDisplayName(transformSource, tabularTransform);

        // Find the first link - so in case of a combined link, we can get the entity types
        TabularGraph tabularGraph = MappingRegistry.getDefault().get(transformSource.getTabularGraphName());
        // Expects at least one link, since get(0) throws on an empty list. The input type is read
        // from the first link only, so a group of links is taken to share the entity spec on that
        // end.
        TabularGraphLink firstLink = tabularTransform.getLinks(tabularGraph).get(0);
        // A reversed transform starts from the link's target; for example, a Person-to-Company
        // link reversed takes Company entities as input.
        TabularGraphEntity entity = tabularTransform.isReverse() ? firstLink.getTarget() : firstLink.getSource();
        boolean favorite = tabularTransform.isFavorite();

        return createTransformDefinition(name, displayName, entity.getEntitySpecName(), favorite);
    }

    private TransformDefinition createTransformDefinition(String name, String displayName, String inputEntityType, boolean favorite) {
        // create the transform all set up with all the details
        TransformDescriptor transform = new TransformDescriptor(TRANSFORM_ADAPTER, name, null);
        transform.setDisplayName(displayName);
        transform.setInputConstraint(new EntityConstraint(inputEntityType));
        // Every definition starts in the set named after the source's display name; callers may
        // replace it afterwards, as the global search does.
        transform.setDefaultSets(new String[]{transformSource.getDisplayName()});
        transform.setMatchingRule(new V2MatchingRuleDescriptor());
        // Each definition gets its own fresh ListMapTransformSettings instance.
        TransformDefinition transformDefinition = new TransformDefinition(transform, new ListMapTransformSettings());
        transformDefinition.setRepositoryName("Generated");
        transformDefinition.setFavorite(favorite);
        return transformDefinition;
    }
}
