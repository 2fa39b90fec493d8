/*
 * Builds the tree of runnable transform items for a component's current graph selection, and runs
 * the transforms behind the items a user picks. createItems asks TransformSelector for the
 * transforms that apply to the selected entities and drops any the server registry does not
 * report. It then builds either a flat, text-filtered list or Local, Generated and per-hub-seed
 * categories, each topped by All and Favorites set items, and wraps the result in one
 * TransformsItem. TransformRunItems are cached per component and transform name, so the
 * running-state children that the runner listener attaches to them survive rebuilds. Favorites
 * found during a build feed updateFavorites, and the runner, favorites and repository listeners
 * trigger refreshes.
 */
package com.dalnono.elnero.transform.runner.treelist;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.runregistry.favs.RunFavorites;
import com.dalnono.elnero.runregistry.item.RunProviderItem;
import com.dalnono.elnero.runregistry.item.RunProviderItemComparator;
import com.dalnono.elnero.runregistry.item.RunnableItem;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.transform.descriptor.favs.TransformFavorites;
import com.dalnono.elnero.transform.runner.TransformRequestProcessor;
import com.dalnono.elnero.transform.runner.TransformSelector;
import com.dalnono.elnero.transform.runner.api.TransformRunOrigin;
import com.dalnono.elnero.transform.runner.api.TransformRunnable;
import com.dalnono.elnero.transform.runner.api.TransformRunner;
import com.dalnono.elnero.transform.runner.api.impl.TransformRunAllSetting;
import com.dalnono.elnero.ui.graph.run.GlobalContextRunProvider;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.repository.RepositoryEvent;
import com.dalnono.elnero.util.repository.RepositoryListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;

/**
 * Used to discover transforms for multiple components.
 */
public class TransformRunProvider extends GlobalContextRunProvider {

    /**
     * Display name of the set item that holds a group's favorited transforms; FAVORITES_LAF_PREFIX
     * is the look-and-feel prefix passed with it.
     */
    private static final String FAVORITES = "Favorites";
    private static final String FAVORITES_LAF_PREFIX = "transforms-item-fav";

    /**
     * Display name of the set item covering every transform of a group; whether that item can run
     * comes from TransformRunAllSetting.
     */
    private static final String ALL = "All Transforms";
    private static final String ALL_LAF_PREFIX = "transforms-item-all-tx";
    private static final String OTHER = "Other";

    /**
     * Cache for the items on this provider. Needed to keep track of running items on each
     * component separately. Component id is the key, Map<TransformDefinition.getName(), TransformRunItem> is the value.
     */
    private final Map<String, Map<String, TransformRunItem>> _itemCache = new HashMap<>();

    /**
     * Cache of the favorite items.
     */
    private final Set<RunnableItem> _favorites = new HashSet<>();

    /**
     * One RepositoriesListener instance is shared by the server registry, the set repository and
     * each repository named in TransformRepositoryRegistry.ALL, so a change in any of them leads
     * to the same debounced refresh.
     */
    public TransformRunProvider() {
        TransformRunner.getDefault().addPropertyChangeListener(new TransformRunnerListener());
        TransformFavorites.getDefault().addPropertyChangeListener(new TransformFavoritesListener());
        RepositoriesListener listener = new RepositoriesListener();
        TransformServerRegistry.getDefault().addRepositoryListener(listener);
        TransformSetRepository.getDefault().addRepositoryListener(listener);
        // An IOException from getOrCreateRepository leaves the loop, so the repositories after the
        // failing one get no listener; the constructor still builds the initial items.
        try {
            TransformRepositoryRegistry registry = TransformRepositoryRegistry.getDefault();
            for (String repo : TransformRepositoryRegistry.ALL) {
                registry.getOrCreateRepository(repo).addRepositoryListener(listener);
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        updateItems();

        HubSeedRegistry.getDefault().getSeeds(false); // Preload hub seeds and always-on transforms
        TransformSelector.getDefault().getAlwaysOnTransforms();
    }

    @Override
    public int getPosition() {
        return 100;
    }

    @Override
    public void run(List<RunProviderItem> items, GraphID graphID, Set<EntityID> entities) {
        // Selected items are merged into one set of definitions, so a transform picked both alone
        // and through a set runs once; if nothing resolves, no request is made and the flag
        // argument is true only when two or more distinct transforms are requested.
        Set<TransformDefinition> transforms = getTransforms(items);
        if (!transforms.isEmpty()) {
            TransformRequestProcessor.getDefault().runTransforms(
                    transforms,
                    null,
                    graphID,
                    entities,
                    transforms.size() > 1,
                    TransformRunOrigin.fromDirectRun());
        }
    }

    @Override
    protected void updateFavorites() {
        // Publishes the favorites collected by the most recent createItems call, sorted with
        // RunProviderItemComparator.
        List<RunnableItem> favorites = new ArrayList(_favorites);
        Collections.sort(favorites, new RunProviderItemComparator());
        RunFavorites.getDefault().setFavorites(this, favorites);
    }

    @Override
    protected List<RunProviderItem> createItems(String component, GraphID graphID, Set<EntityID> entities) {
        // Cleared at the start of every rebuild, including the early empty return, so it holds
        // only favorites of items created by this call.
        _favorites.clear();
        // With no graph or an empty selection the provider returns no items at all, not even a
        // NoTransformsItem.
        if (graphID == null || entities == null || entities.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        Set<TransformDefinition> transforms = TransformSelector.getDefault().getTransforms(graphID, entities);
        TransformServerRegistry txServerRegistry = TransformServerRegistry.getDefault();
        // Removes, through the iterator, each applicable transform that the server registry does
        // not report as existing, so later steps only see transforms that can be offered.
        Iterator<TransformDefinition> i = transforms.iterator();
        while (i.hasNext()) {
            TransformDefinition tx = i.next();
            if (!txServerRegistry.exists(tx.getName(), true)) {
                i.remove();
            }
        }

        // The filter is lowercased once here, and filterKeepTransform lowercases each display
        // name, which makes the match case-insensitive.
        String filterText = getFilterText(component);
        if (!StringUtilities.isNullOrEmpty(filterText)) {
            return toFilteredItems(filterText.toLowerCase(), transforms, component);
        } else {
            return toItems(transforms, component);
        }
    }

    /**
     * The filtered view has no categories: the matches form one flat, sorted list, for example
     * filter "dns" keeps a transform displayed as "To DNS Name", and no match gives a single
     * NoTransformsItem.
     */
    private List<RunProviderItem> toFilteredItems(
            String filterText, Set<TransformDefinition> transforms, String component) {
        transforms = filter(filterText, transforms);
        List rootItems = transforms.isEmpty()
                ? Collections.singletonList(new NoTransformsItem())
                : createTransformRunItems(transforms, component);
        TransformsItem transformsItem = new TransformsItem(rootItems, component);
        return Collections.singletonList(transformsItem);
    }

    private Set<TransformDefinition> filter(String filterText, Set<TransformDefinition> transforms) {
        return transforms.stream()
                .filter(transform -> filterKeepTransform(filterText, transform))
                .collect(Collectors.toSet());
    }

    private boolean filterKeepTransform(String filterText, TransformDefinition transform) {
        String displayName = transform.getDisplayName();
        // A transform with no display name never matches a non-empty filter.
        return displayName != null && displayName.toLowerCase().contains(filterText);
    }

    /**
     * Builds the unfiltered tree: repository categories first, then one category per hub seed,
     * then sets that belong to more than one category, and finally All and Favorites at the root.
     */
    private List<RunProviderItem> toItems(Set<TransformDefinition> transforms, String component) {
        List<RunProviderItem> rootItems = new ArrayList<>();
        if (transforms.isEmpty()) {
            rootItems.add(new NoTransformsItem());
        } else {
            List<RunProviderItem> categoryItems = new ArrayList<>();
            // Starts as every transform; each category removes the transforms it claims, and what
            // remains only decides whether the single-category shortcut below may be taken, since
            // unclaimed transforms appear only under the root All and Favorites items.
            Set<TransformDefinition> noCategoryTransforms = new HashSet<>(transforms);

            SearchAwareItemComparator comparator = new SearchAwareItemComparator();
            // Each repository group returns the sets it created, so the multi-category count below
            // can tell whether a hub set also occurs under Local or Generated.
            Set<TransformSet> localTxSets = groupTransforms("Local", transforms, noCategoryTransforms,
                    categoryItems, comparator, this::getSets, LocalTransformsItem::new, component);
            Set<TransformSet> genTxSets = groupTransforms("Generated", transforms, noCategoryTransforms,
                    categoryItems, comparator, this::getGeneratedSets, GeneratedTransformsItem::new, component);

            // Records, for each set, every hub seed under which it was listed.
            Map<TransformSet, Set<HubSeedDescriptor>> hubSeedsForSets = new HashMap<>();
            HubSeedRegistry hubRegistry = HubSeedRegistry.getDefault();
            HubSeeds hubSeeds = hubRegistry.getSeeds(false);
            for (HubSeedDescriptor hubSeed : hubSeeds.getSeeds()) {
                Set<TransformDefinition> hubTransforms = hubRegistry.getTransforms(hubSeed);
                // Keeps only the hub's transforms that apply to the current selection; a hub with
                // none adds no category.
                hubTransforms.retainAll(transforms);
                if (!hubTransforms.isEmpty()) {
                    noCategoryTransforms.removeAll(hubTransforms);
                    List<RunProviderItem> hubRunItems = new ArrayList<>();

                    TransformSets hubSets = getSets(hubTransforms);
                    for (Map.Entry<TransformSet, Set<TransformDefinition>> entrySet : hubSets.entrySet()) {
                        TransformSet set = entrySet.getKey();
                        Set<TransformDefinition> setTransforms = entrySet.getValue();
                        hubRunItems.add(createSetRunItem(set.getName(), setTransforms, true, false, component));

                        // Save the indication that set 'set' is set into the hub.
                        Set<HubSeedDescriptor> setSeeds = hubSeedsForSets.get(set);
                        if (setSeeds == null) {
                            setSeeds = new HashSet<>();
                            hubSeedsForSets.put(set, setSeeds);
                        }
                        setSeeds.add(hubSeed);
                    }
                    Collections.sort(hubRunItems, comparator);

                    // After sorting, All goes to index 0 and Favorites, when present, to index 0
                    // before it, giving Favorites, All, then the sorted sets.
                    hubRunItems.add(0, createSetRunItem(ALL, hubTransforms, false, true, ALL_LAF_PREFIX, TransformRunAllSetting.isShowRunAll(), component));
                    Set<TransformDefinition> favs = getFavorites(hubTransforms);
                    if (!favs.isEmpty()) {
                        hubRunItems.add(0, createSetRunItem(FAVORITES, favs, false, true, FAVORITES_LAF_PREFIX, component));
                    }

                    // Only the All item is present when the hub's transforms fall in no set and
                    // none is a favorite, so its transforms are listed directly under the hub
                    // item.
                    if (hubRunItems.size() == 1) {
                        //Only show transform list, not folder containing the list.
                        categoryItems.add(new TransformHubItem(hubSeed, ((TransformSetItem) hubRunItems.get(0)).getChildren()));
                    } else {
                        categoryItems.add(new TransformHubItem(hubSeed, hubRunItems));
                    }
                }
            }

            // Only sets listed under at least one hub are counted; a set counts once per hub plus
            // once each for Local and Generated, e.g. hubs A and B give 2 and it is repeated at
            // the root, while one hub alone gives 1 and it is not.
            List<RunProviderItem> multiCategorySets = new ArrayList<>();
            for (Map.Entry<TransformSet, Set<HubSeedDescriptor>> entrySet : hubSeedsForSets.entrySet()) {
                TransformSet set = entrySet.getKey();
                Set<HubSeedDescriptor> setHubSeeds = entrySet.getValue();
                int categories = setHubSeeds.size()
                        + (localTxSets.contains(set) ? 1 : 0)
                        + (genTxSets.contains(set) ? 1 : 0);
                if (categories > 1) {
                    // The root copy intersects the set with all applicable transforms, not only
                    // the hub's, so it includes members claimed by any category.
                    Set<TransformDefinition> setTransforms = set.getIntersection(transforms);
                    multiCategorySets.add(createSetRunItem(set.getName(), setTransforms, true, false, component));
                }
            }
            Collections.sort(multiCategorySets, comparator);

            // With exactly one category, no cross-category sets and every transform claimed, that
            // category's children become the root items, with no root All or Favorites; the cast
            // relies on every entry in categoryItems being a TransformCategoryItem.
            if (categoryItems.size() == 1 && multiCategorySets.isEmpty() && noCategoryTransforms.isEmpty()) {
                TransformCategoryItem hubItem = (TransformCategoryItem) categoryItems.get(0);
                // Only show transform sets, not folders containing them.
                rootItems.addAll(hubItem.getChildren());
            } else {
                rootItems.addAll(categoryItems);
                rootItems.addAll(multiCategorySets);

                // Root order ends up Favorites, All, categories, then cross-category sets.
                rootItems.add(0, createSetRunItem(ALL, transforms, false, true, ALL_LAF_PREFIX, TransformRunAllSetting.isShowRunAll(), component));
                Set<TransformDefinition> favs = getFavorites(transforms);
                if (!favs.isEmpty()) {
                    rootItems.add(0, createSetRunItem(FAVORITES, favs, false, true, FAVORITES_LAF_PREFIX, component));
                }
            }
        }
        // Both paths return a single TransformsItem wrapping the root items.
        TransformsItem transformsItem = new TransformsItem(rootItems, component);
        return Collections.singletonList(transformsItem);
    }

    /**
     * Looks up the named repository, keeps its transforms that apply now, removes them from
     * noCategoryTransforms, groups them with setsFunction and appends one category built by
     * categoryItemFunction to categoryItems. It returns the sets it created; this is empty when no
     * transform applies or the repository lookup throws, in which case the exception is printed
     * and no category is added.
     */
    private Set<TransformSet> groupTransforms(
                    String repository, 
                    Set<TransformDefinition> transforms, 
                    Set<TransformDefinition> noCategoryTransforms,
                    List<RunProviderItem> categoryItems, 
                    RunProviderItemComparator comparator, 
                    SetsFunction setsFunction, 
                    CategoryItemFunction categoryItemFunction,
                    String component) {
        Set<TransformSet> txSets = new HashSet<>();
        try {
            TransformRepository repo = TransformRepositoryRegistry.getDefault().getOrCreateRepository(repository);
            Set<TransformDefinition> repoTransforms = new HashSet<>(repo.getAll());
            repoTransforms.retainAll(transforms);
            if (!repoTransforms.isEmpty()) {
                noCategoryTransforms.removeAll(repoTransforms);

                List<RunProviderItem> runItems = new ArrayList<>();
                TransformSets sets = setsFunction.apply(repoTransforms);
                for (Map.Entry<TransformSet, Set<TransformDefinition>> entrySet : sets.entrySet()) {
                    TransformSet set = entrySet.getKey();
                    Set<TransformDefinition> setTransforms = entrySet.getValue();
                    runItems.add(createSetRunItem(set.getName(), setTransforms, true, false, component));
                    txSets.add(set);
                }
                Collections.sort(runItems, comparator);

                runItems.add(0, createSetRunItem(ALL, repoTransforms, false, true, ALL_LAF_PREFIX, TransformRunAllSetting.isShowRunAll(), component));
                Set<TransformDefinition> favs = getFavorites(repoTransforms);
                if (!favs.isEmpty()) {
                    runItems.add(0, createSetRunItem(FAVORITES, favs, false, true, FAVORITES_LAF_PREFIX, component));
                }

                // A new list is built so that appending the global search item below never changes
                // the child list owned by a set item; a lone All item is replaced by its
                // transforms, as for hubs.
                List<RunProviderItem> children = new ArrayList<>(
                        runItems.size() == 1 ? ((TransformSetItem) runItems.get(0)).getChildren() : runItems);

                // The transform named "generated.global.search" also gets its own run item at the
                // end of the category, besides any set holding it; this item is created directly
                // rather than through the per-component cache.
                for (TransformDefinition repoTransform : repoTransforms) {
                    if ("generated.global.search".equals(repoTransform.getName())) {
                        TransformRunItem runItem = new TransformRunItem(repoTransform.getName(), component);
                        children.add(runItem);
                    }
                }

                TransformCategoryItem categoryItem = categoryItemFunction.apply(children);
                categoryItems.add(categoryItem);
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return txSets;
    }

    private Set<TransformDefinition> getFavorites(Set<TransformDefinition> transforms) {
        Set<TransformDefinition> favs = new HashSet<>();
        for (TransformDefinition transform : transforms) {
            if (transform.isFavorite()) {
                favs.add(transform);
            }
        }
        return favs;
    }

    /**
     * Maps each repository set sharing at least one transform with the input to those shared
     * transforms; a transform can land in several sets, and one in no set lands in none.
     */
    private TransformSets getSets(Set<TransformDefinition> transforms) {
        TransformSets sets = new TransformSets();
        for (TransformSet set : TransformSetRepository.getDefault().allSets()) {
            Set<TransformDefinition> setTransforms = set.getIntersection(transforms);
            if (!setTransforms.isEmpty()) {
                sets.put(set, setTransforms);
            }
        }
        return sets;
    }

    /**
     * Builds sets from each transform's default set names, relying on TransformSet equality to
     * merge equal names: A with {"X","Y"} and B with {"X"} give X to {A,B} and Y to {A}.
     */
    private TransformSets getGeneratedSets(Set<TransformDefinition> transforms) {
        TransformSets sets = new TransformSets();
        for (TransformDefinition transform : transforms) {
            for (String set : transform.getDefaultSets()) {
                TransformSet transformSet = new TransformSet(set);
                Set<TransformDefinition> setTransforms = sets.get(transformSet);
                if (setTransforms == null) {
                    setTransforms = new HashSet<>();
                    sets.put(transformSet, setTransforms);
                }
                setTransforms.add(transform);
            }
        }
        return sets;
    }

    /**
     * Defaults to no look-and-feel prefix and a runnable set item.
     */
    private TransformSetItem createSetRunItem(String name, Set<TransformDefinition> transforms, boolean hasSettings, boolean builtIn, String component) {
        return createSetRunItem(name, transforms, hasSettings, builtIn, null, component);
    }

    private TransformSetItem createSetRunItem(String name, Set<TransformDefinition> transforms, boolean hasSettings, boolean builtIn, String lafPrefix, String component) {
        return createSetRunItem(name, transforms, hasSettings, builtIn, lafPrefix, true, component);
    }

    private TransformSetItem createSetRunItem(String name, Set<TransformDefinition> transforms, boolean hasSettings, boolean builtIn, String lafPrefix, boolean runnable, String component) {
        ArrayList<TransformRunItem> transformRunItems = createTransformRunItems(transforms, component);
        // Built-in items get a prefixed unique name, so "All Transforms" becomes
        // "elnero.builtin.All Transforms" and differs from a user set with the same display name.
        String uniqueName = builtIn ? "elnero.builtin." + name : name;
        return new TransformSetItem(uniqueName, name, transformRunItems, hasSettings, lafPrefix, runnable);
    }

    /**
     * Besides building sorted run items, this records favorites in _favorites; because the cache
     * returns the same instance for a transform, one that appears in several sets is recorded
     * once.
     */
    private ArrayList<TransformRunItem> createTransformRunItems(Set<TransformDefinition> transforms, String component) {
        ArrayList<TransformRunItem> transformRunItems = new ArrayList<>();
        for (TransformDefinition transform : transforms) {
            TransformRunItem runItem = getTransformRunItem(transform, component);
            if (runItem.isFavorite()) {
                _favorites.add(runItem);
            }
            transformRunItems.add(runItem);
        }
        Collections.sort(transformRunItems, new SearchAwareItemComparator());
        return transformRunItems;
    }

    /**
     * Two-level cache keyed by component, then transform name; the first request creates the item
     * and entries are never removed, so later rebuilds and runner events reach the same instance.
     */
    private TransformRunItem getTransformRunItem(TransformDefinition transform, String component) {
        Map<String, TransformRunItem> itemCacheForComponent = _itemCache.get(component);
        if (itemCacheForComponent == null) {
            itemCacheForComponent = new HashMap<>();
            _itemCache.put(component, itemCacheForComponent);
        }

        TransformRunItem runItem = itemCacheForComponent.get(transform.getName());
        if (runItem == null) {
            runItem = new TransformRunItem(transform.getName(), component);
            itemCacheForComponent.put(transform.getName(), runItem);
        }
        return runItem;
    }

    /**
     * Plain run items whose transform no longer resolves are skipped, and item types other than
     * the three handled here contribute nothing.
     */
    public static Set<TransformDefinition> getTransforms(List<RunProviderItem> items) {
        Set<TransformDefinition> transforms = new HashSet<>();
        for (RunProviderItem item : items) {
            if (item instanceof TransformRunItem) {
                TransformDefinition transform = ((TransformRunItem) item).getTransform();
                if (transform != null) {
                    transforms.add(transform);
                }
            } else if (item instanceof TransformSetItem) {
                transforms.addAll(((TransformSetItem) item).getTransforms());
            } else if (item instanceof TransformsItem) {
                transforms.addAll(((TransformsItem) item).getTransforms());
            }
        }
        return transforms;
    }

    private static class TransformSets extends HashMap<TransformSet, Set<TransformDefinition>> {

    }

    /**
     * Orders the global search item first, then other items named like
     * "transform.generated.<x>.search", then falls back to RunProviderItemComparator, so
     * "transform.generated.dns.search" sorts before "transform.a".
     */
    private static class SearchAwareItemComparator extends RunProviderItemComparator {

        private static final String PREFIX = "transform.generated.";
        private static final String SUFFIX = ".search";
        private static final String GLOBAL = "transform.generated.global.search";

        @Override
        public int compare(RunProviderItem o1, RunProviderItem o2) {
            boolean o1IsGlobalSearch = isGlobalSearch(o1);
            boolean o2IsGlobalSearch = isGlobalSearch(o2);

            if (o1IsGlobalSearch != o2IsGlobalSearch) {
                return o1IsGlobalSearch ? -1 : 1;
            }

            boolean o1IsSearch = isSearch(o1);
            boolean o2IsSearch = isSearch(o2);

            if (o1IsSearch != o2IsSearch) {
                return o1IsSearch ? -1 : 1;
            }

            return super.compare(o1, o2);
        }

        private boolean isGlobalSearch(RunProviderItem item) {
            return item.getName().equals(GLOBAL);
        }

        private boolean isSearch(RunProviderItem item) {
            String name = item.getName();
            return name.startsWith(PREFIX) && name.endsWith(SUFFIX);
        }
    }

    private class TransformRunnerListener implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // The event's new value is taken as the runnable, and all item work is deferred to the
            // Swing event thread with invokeLater.
            final TransformRunnable runnable = (TransformRunnable) evt.getNewValue();
            SwingUtilities.invokeLater(() -> {
                boolean childrenChanged = false;
                TransformDefinition transform = runnable.getContext().getTransform();
                if ("transform.started".equals(evt.getPropertyName())) {
                    // Running children are tracked only on the cached items of the "run-view"
                    // component, whatever component started the run.
                    TransformRunItem runItem = getTransformRunItem(transform, "run-view");
                    runItem.addChild(runnable);
                    childrenChanged = true;
                } else if ("transform.done".equals(evt.getPropertyName())) {
                    TransformRunItem runItem = getTransformRunItem(transform, "run-view");
                    runItem.removeChild(runnable);
                    childrenChanged = true;
                }

                // Property names other than started and done change nothing and fire no event.
                if (childrenChanged) {
                    fireItemsChanged();
                }
            });
        }
    }

    private class TransformFavoritesListener implements PropertyChangeListener {

        /**
         * Any favorites change rebuilds at once, unlike repository changes, which go through the
         * debounced update.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            updateItems();
        }
    }

    private class RepositoriesListener implements RepositoryListener {

        @Override
        public void onItemAdded(RepositoryEvent evt) {
            updateItemsDebounced();
        }

        @Override
        public void onItemChanged(RepositoryEvent evt) {
            updateItemsDebounced();
        }

        @Override
        public void onItemRemoved(RepositoryEvent evt) {
            updateItemsDebounced();
        }
    }

    /**
     * Named function types let method and constructor references such as this::getSets and
     * LocalTransformsItem::new be passed to groupTransforms.
     */
    private interface CategoryItemFunction extends Function<List<? extends RunProviderItem>, TransformCategoryItem> {}

    private interface SetsFunction extends Function<Set<TransformDefinition>, TransformSets> {}
}
