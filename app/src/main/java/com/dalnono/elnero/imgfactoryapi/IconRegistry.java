package com.dalnono.elnero.imgfactoryapi;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.NamedThreadFactory;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ThreadUtil;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;

/**
 * Registry of images. Each image has a name, icon category, and can be used by
 * multiple graphs. To get the registry for your graph, use the forGraphID
 * static method.
 */
public abstract class IconRegistry {

    public static final String PROP_ADDED = "addedIcon";
    public static final String PROP_REMOVED_ICON = "removedIcon";
    public static final String PROP_REMOVED_CATEGORY = "removedCategory";
    public static final String PROP_RENAMED = "renamedIcon";
    public static final String PROP_REPLACED_ICONSIZE = "replacedIconSize";
    public static final String PROP_ALIASES_CHANGED = "aliasesChanged";
    public static final String PROP_ALIAS_ADDED = "aliasAdded";
    public static final String PROP_ALIAS_REMOVED = "aliasRemoved";
    public static final String PROP_HUB_ITEMS_CHANGED = "hubItemsChanged";
    public static final String PROP_HUB_ITEM_ADDED = "hubItemAdded";
    public static final String PROP_HUB_ITEM_REMOVED = "hubItemRemoved";

    /**
     * A single worker thread means asynchronous loads run one at a time, in submission order.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory("Resource Icons"));
    private static IconRegistry _default = null;

    /**
     * Records which sizes of each icon have already loaded successfully, so later callback
     * requests for them can be answered on the calling thread. Guarded by synchronizing on the map
     * itself.
     */
    private final Map<RegistryIcon, Set<IconSize>> cachedIcons = new HashMap<>();
    
    /**
     * Looked up once from the global Lookup and kept for the life of the class. Throws
     * IllegalStateException if no implementation is registered.
     */
    public static synchronized IconRegistry getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(IconRegistry.class);
            if (_default == null) {
                throw new IllegalStateException("No icon registries found.");
            }
        }
        
        return _default;
    }

    /**
     * Passing false to forGraph means no user data is created for a graph that has none. Graphs
     * without an associated registry fall back to the default one.
     */
    public static synchronized IconRegistry forGraphID(GraphID graphID) {
        IconRegistry registry = null;
        GraphUserData gud = GraphUserData.forGraph(graphID, false);
        if (gud != null) {
            String key = IconRegistry.class.getName();
            registry = (IconRegistry) gud.get(key);
        }

        return registry != null ? registry : getDefault();
    }

    /**
     * The registry is stored in the graph's user data under this class's name, the same key that
     * forGraphID reads.
     */
    public static synchronized void associate(GraphID graphID, IconRegistry registry) {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = IconRegistry.class.getName();
        gud.put(key, registry);
    }

    /**
     * Add the image with all its sizes.
     * @param category The icon category
     * @param name The icon name
     * @param imgs The sized images
     * @return The created registry icon
     * @throws IOException 
     */
    public abstract RegistryIcon addFromImages(String category, String name, Map<IconSize, Image> imgs) throws IOException;    
    
    /**
     * Add the image with all its sizes.
     * @param category The icon category
     * @param name The icon name
     * @param icons The sized images
     * @return The created registry icon
     * @throws IOException 
     */
    public abstract RegistryIcon addFromFiles(String category, String name, Map<IconSize, FileObject> icons) throws IOException;
    
    /**
     * Remove the icon with all its sizes.
     * @param icon The icon to remove
     * @throws IOException 
     */
    protected abstract void removeIcon(RegistryIcon icon) throws IOException;
    
    /**
     * Remove all icons with the given category.
     * @param category The icon category
     * @throws IOException 
     */
    public abstract void removeCategory(String category) throws IOException;
    
    public abstract List<RegistryIcon> getIcons();
    
    /**
     * Get all icons with the given category.
     * @param category The icon category
     * @return The icons in the category
     */
    public abstract List<RegistryIcon> getIcons(String category);

    public abstract boolean contains(RegistryIcon icon);
    
    /**
     * Get all categories in the registry.
     * @return The categories
     */
    public abstract Set<String> getCategories();

    /**
     * Get all icon names for the given category
     * @param category The icon category
     * @return The icon names in the category
     */
    public abstract Set<String> getIconNames(String category);
  
    
    /**
     * Renames the icon with all of its sizes.
     * @param icon The icon to rename.
     * @param newName The new name.
     * @return The new icon
     * @throws IOException if renaming fails
     */
    public abstract RegistryIcon rename(RegistryIcon icon, String newName) throws IOException;

    /**
     * Add or replace the given size in this icon's group.
     * @param icon The icon
     * @param size The size to add or replace
     * @param image The new image
     * @throws IOException if the icon could not be written
     */
    public abstract void replace(RegistryIcon icon, IconSize size, BufferedImage image) throws IOException;

    public abstract void setAliases(RegistryIcon icon, Set<String> newAliases) throws IOException;
    public abstract void addAlias(RegistryIcon icon, String alias) throws IOException;
    public abstract void removeAlias(RegistryIcon icon, String alias) throws IOException;

    public abstract void setHubItems(RegistryIcon icon, Set<String> hubItems) throws IOException;
    public abstract void addHubItem(RegistryIcon icon, String hubItem) throws IOException;
    public abstract void removeHubItem(RegistryIcon icon, String hubItem) throws IOException;

    public abstract void addPropertyChangeListener(PropertyChangeListener listener);
    public abstract void removePropertyChangeListener(PropertyChangeListener listener);

    public abstract Optional<Image> loadImage(RegistryIcon icon, IconSize size);

    /**
     * Overloads that take a callback go through loadImageAsync; a null callback loads
     * synchronously.
     */
    public Optional<Image> loadImage(RegistryIcon icon, IconSize size, ImageCallback cb) {
        return loadImageAsync(icon, size, cb);
    }
    
    public Optional<Image> loadImage(String imageKey, IconSize size, ImageCallback cb) {
		Args.notNullOrBlank(imageKey, "iconString");
		Args.notNull(size, "size");
		// An image key that VirtualIcon cannot parse yields an empty result instead of an
		// exception.
		return VirtualIcon.parse(imageKey).flatMap(virtualIcon -> loadImage(virtualIcon, size, cb));
    }

    public Optional<Image> loadImage(String iconCategory, String iconName, IconSize size, ImageCallback cb) {
        Args.notNullOrBlank(iconName, "iconName");
        Args.notNull(size, "size");

		VirtualIcon virtualIcon = new VirtualIcon(iconCategory, iconName);
		return loadImage(virtualIcon, size, cb);
    }

    /**
     * Loads the requested image or returns an empty optional if the image does not exist.
     *
     * @param virtualIcon The icon to load
     * @param size The requested size
     * @param cb Callback for asynchronous loading, or null to load synchronously
     * @return The image if it was loaded immediately
     */
    public Optional<Image> loadImage(VirtualIcon virtualIcon, IconSize size, ImageCallback cb) {
        Args.notNull(virtualIcon, "virtualIcon");
        Args.notNull(size, "size");
		Optional<Image> ret = findRegistryIcon(virtualIcon).flatMap(registryIcon -> loadImage(registryIcon, size, cb));

        return ret;
    }
    
    /**
     * The cache entry is dropped before removeIcon runs, so it is gone even if removeIcon throws
     * IOException.
     */
    public void remove(RegistryIcon icon) throws IOException {
        synchronized (cachedIcons) {
            cachedIcons.remove(icon);
        }
        removeIcon(icon);
    }

    public Set<String> getSortedCategories() {
        // Sorting is case-insensitive, so two categories that differ only in case are merged into
        // one entry.
        Set<String> categories = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        categories.addAll(getCategories());
        return categories;
    }
    
    public List<RegistryIcon> getSortedIcons() {
        ArrayList<RegistryIcon> icons = new ArrayList<RegistryIcon>(this.getIcons());
        Collections.sort(icons);
        return icons;
    }

    public Optional<RegistryIcon> findRegistryIcon(String imageString) {
        Args.notNullOrBlank(imageString, "imageString");

        return VirtualIcon.parse(imageString).flatMap(this::findRegistryIcon);
    }

    /**
     * Tries to find the registry icon belonging to the given virtual icon.
     * Only the virtual icon's category is searched if it has one, otherwise all
     * categories are searched. The name is first mapped to its new icon name.
     * Both names and aliases are case-insensitive.
     *
     * @param virtualIcon The icon to find.
     * @return Empty if not found.
     */
    public Optional<RegistryIcon> findRegistryIcon(VirtualIcon virtualIcon) {
        Args.notNull(virtualIcon, "virtualIcon");

        // If the category is given, it is resolved to the stored casing before searching. If it is
        // absent, every category is searched.
        Set<String> searchCategories = virtualIcon.getCategory()
                .flatMap(this::getCorrectCaseCategory)
				.<Set<String>>map(category -> new LinkedHashSet<>(Collections.singleton(category)))
				.orElse(getCategories());

        String nameOrAlias = virtualIcon.getNameOrAlias();
        nameOrAlias = IconNameMapping.getNewIconName(nameOrAlias);

        return getRegistryIcon(searchCategories, nameOrAlias);
    }

    /**
     * Exact name matches in all searched categories take priority over alias matches. The first
     * hit in category iteration order wins.
     */
    protected Optional<RegistryIcon> getRegistryIcon(Set<String> searchCategories, String nameOrAlias) {
        Args.notNull(searchCategories, "searchCategories");
        Args.notNullOrBlank(nameOrAlias, "nameOrAlias");

        List<RegistryIcon> icons = searchCategories.stream()
                .map(this::getIcons)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        for (RegistryIcon icon : icons) {
            String iconName = icon.getName();
            if (StringUtilities.equalsIgnoreCase(iconName, nameOrAlias)) {
                return Optional.of(icon);
            }
        }
        for (RegistryIcon icon : icons) {
            for (String iconAlias : icon.getAliases()) {
                if (StringUtilities.equalsIgnoreCase(iconAlias, nameOrAlias)) {
                    return Optional.of(icon);
                }
            }
        }
        return Optional.empty();
    }
	
	public Optional<String> getCorrectCaseCategory(String category) {
		return getCorrectCase(getCategories(), category);
	}
	
    protected Optional<RegistryIcon> getCorrectCaseRegistryIcon(String category, String name) {
        return getIcons().stream()
                .filter(icon -> StringUtilities.equalsIgnoreCase(category, icon.getCategory()))
                .filter(icon -> StringUtilities.equalsIgnoreCase(name, icon.getName()))
                .findAny();
    }

    /**
     * Sizes that fail to load are simply left out of the map, so it can hold fewer entries than
     * IconSize.values().
     */
    public Map<IconSize, Image> loadImages(RegistryIcon icon) throws IOException {
        Map<IconSize, Image> images = new EnumMap<>(IconSize.class);
        for (IconSize size : IconSize.values()) {
            loadImage(icon, size).ifPresent(image -> images.put(size, image));
        }
        
        return images;
    }
    
    public boolean existsCaseInsensitive(String iconCategory, String iconNameOrAlias) {
        Args.notNullOrBlank(iconNameOrAlias, "iconNameOrAlias");

        Optional<RegistryIcon> registryIcon = findRegistryIcon(new VirtualIcon(iconCategory, iconNameOrAlias));
        return registryIcon.isPresent();
    }
    
    /**
     * One name per IconSize, in enum order, e.g. "foo" plus each size's postfix.
     */
    protected String[] getSizeNames(String iconName) {
        Args.notNullOrBlank(iconName, "iconName");

        String[] names = new String[IconSize.values().length];
        int num = 0;
        for (IconSize iconSize : IconSize.values()) {
            names[num++] = iconName + iconSize.getPostfix();
        }
        return names;
    }

    /**
     * If no case-insensitive match exists, the input string is returned unchanged instead of an
     * empty result. The result is empty only when either argument is null.
     */
    protected Optional<String> getCorrectCase(Collection<String> names, String name) {
        if (names != null && name != null) {
            Optional<String> existingCategory = names.stream()
                    .filter(str -> StringUtilities.equalsIgnoreCase(name, str))
                    .findFirst();

            return Optional.of(existingCategory.orElse(name));
        }
        else {
            return Optional.empty();
        }
    }

    protected RegistryIcon toRegistryIcon(String category, String name, Set<String> aliases, Set<String> hubItems) {
        Args.notNullOrBlank(category, "category");
        Args.notNullOrBlank(name, "name");
        Args.notNull(aliases, "aliases");
        Args.notNull(hubItems, "hubItems");

        return new RegistryIcon(category, name, aliases, hubItems);
    }

    protected Optional<Image> loadImageAsync(final RegistryIcon icon, final IconSize size, final ImageCallback cb) {
        Args.notNull(icon, "icon");
        Args.notNull(size, "size");

        // With no callback, the image is loaded on the caller's thread.
        if (cb == null) {
            return loadImage(icon, size);
        }
        else {
            synchronized (cachedIcons) {
                Set<IconSize> sizes = cachedIcons.get(icon);
                // A size already loaded once is reloaded on the caller's thread, and the callback
                // fires before returning.
                if (sizes != null && sizes.contains(size)) {
                    Optional<Image> imgOpt = loadImage(icon, size);
                    ThreadUtil.safeRun(cb.needAwtThread(), () -> cb.imageReady(imgOpt.orElse(null)));
                    return imgOpt;
                }
            }

            // Otherwise the image loads on the executor and this method returns empty at once. The
            // callback always fires once, with imageReady (possibly null) or imageFailed.
            EXECUTOR.execute(() -> {
                    Runnable runnable;
                    try {
                        Optional<Image> imgOpt = loadImage(icon, size);

                        if (imgOpt.isPresent()) {
                            // Only successful loads are marked, so misses and failures are retried
                            // on the executor next time.
                            markCached(icon, size);
                        }

                        runnable = () -> cb.imageReady(imgOpt.orElse(null));
                    }
                    catch (Exception ex) {
                        runnable = () -> cb.imageFailed(ex);
                    }
                    ThreadUtil.safeRun(cb.needAwtThread(), runnable);
            });

            return Optional.empty();
        }
    }

    private void markCached(RegistryIcon icon, IconSize size) {
        synchronized (cachedIcons) {
            Set<IconSize> cachedSizes = cachedIcons.get(icon);
            if (cachedSizes == null) {
                cachedSizes = new HashSet<>();
                cachedIcons.put(icon, cachedSizes);
            }
            cachedSizes.add(size);
        }
    }
}
