/*
 * Builds a read-only icon catalog from XML files in the Elnero/IconBrowser folder of a config
 * filesystem, loading it lazily, and serves icon lists, membership checks and resized images from
 * it. getDefault takes an implementation from the global Lookup and falls back to the built-in
 * Default. In Default, each public query goes through categories(), which runs a one-time
 * synchronized load. That load turns each subfolder into a category and parses each data file in
 * it, through the stub classes, into a case-insensitive map from name to path. loadImage looks up
 * an icon's path in that map, then loads the image and resizes it.
 */
package com.dalnono.elnero.imgfactory.icons;

import com.dalnono.elnero.imgfactoryapi.IconUtils;
import com.dalnono.elnero.imgfactoryapi.ReadOnlyIconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.XmlSerializer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Registry of icons listed under Elnero/IconBrowser in the config filesystem, grouped by category
 * and keyed by icon name.
 */
public abstract class IconResourceRegistry extends ReadOnlyIconRegistry {
    
    /**
     * Cached instance, filled on the first getDefault call and reused after that.
     */
    private static IconResourceRegistry _default;
    
    /**
     * Synchronized so that racing first calls settle on one instance; a Lookup registration takes
     * priority over Default, and later Lookup changes are not seen because the result is cached.
     */
    public static synchronized IconResourceRegistry getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(IconResourceRegistry.class);
            if (_default == null) {
                _default = new Default();
            }
        }
        return _default;
    }
    
    /**
     * Default reads its categories from the given config root the first time any query runs.
     */
    public static class Default extends IconResourceRegistry {
        private final FileObject _configRoot;
        /**
         * Maps category to (icon name to path and aliases); it stays null until init runs. It is
         * filled from a TreeMap, so categories iterate in case-sensitive sorted order, and each
         * inner map compares names case-insensitively.
         */
        private LinkedHashMap<String, TreeMap<String, IconPathAndAliases>> _categories;

        public Default() {
            // Uses the application's config filesystem root.
            this(FileUtil.getConfigRoot());
        }

        public Default(FileObject configRoot) {
            _configRoot = configRoot;
        }

        /**
         * Anchor point to make sure that {@link #init()} is called before
         * accessing {@link #_categories}.
         *
         * @return categories
         */
        private LinkedHashMap<String, TreeMap<String, IconPathAndAliases>> categories() {
            init();
            return _categories;
        }

        /**
         * Loads the icon categories from the config filesystem on first use.
         */
        private synchronized void init() {
            // Loading happens once; an empty map is kept when the Elnero or IconBrowser folders
            // are absent, so a missing folder is not retried later.
            if (_categories == null) {
                // The map is assigned before the folders are read, so any later call skips loading
                // even when nothing is found.
                _categories = new LinkedHashMap<>();

                FileObject elnero = _configRoot.getFileObject("Elnero");
                if (elnero != null) {
                    FileObject icons = elnero.getFileObject("IconBrowser");
                    if (icons != null) {
                        // Sorting here and then copying into the LinkedHashMap keeps the
                        // categories in alphabetical order, e.g. "Arrows" before "General".
                        TreeMap<String, TreeMap<String, IconPathAndAliases>> tempCategories = new TreeMap<>();
                        for (FileObject category : icons.getChildren()) {
                            Enumeration<? extends FileObject> iconFileEnum = category.getData(false);
                            // Names are compared case-insensitively, so "Phrase" and "phrase"
                            // share one entry.
                            TreeMap<String, IconPathAndAliases> namePathMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                            while (iconFileEnum.hasMoreElements()) {
                                // When several files in one category define the same name, the
                                // file enumerated last wins.
                                namePathMap.putAll(loadFile(iconFileEnum.nextElement()));
                            }
                            // Folder names are trimmed, so two folders that differ only in
                            // surrounding whitespace collide and the later one replaces the
                            // earlier.
                            tempCategories.put(category.getName().trim(), namePathMap);
                        }
                        // And add them to the main categories:
                        _categories.putAll(tempCategories);
                    }
                }
            }
        }

        /**
         * Parses one XML file into a name-to-path-and-aliases map; on IOException the error is
         * reported and whatever entries were gathered so far are returned, which is none if
         * reading fails before the loop.
         */
        private TreeMap<String, IconPathAndAliases> loadFile(FileObject fo) {
            Args.notNull(fo, "fo");
            TreeMap<String, IconPathAndAliases> nameMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            try (InputStream in = fo.getInputStream()) {
                XmlSerializer serializer = new XmlSerializer();
                IconsStub stub = serializer.read(IconsStub.class, in);

                for (IconStub icon : stub.icons()) {
                    String name = icon.getName().trim();
                    // Joins the icon path onto the file's optional basedir (see
                    // IconsStub.getAbsolutePath).
                    String path = stub.getAbsolutePath(icon.getPath());
                    Set<String> aliases = icon.getAliases();
                    if (aliases == null) {
                        aliases = Collections.emptySet();
                    }
                    nameMap.put(name, new IconPathAndAliases(path, aliases));
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            return nameMap;
        }

        /**
         * The category is matched exactly (case-sensitive) and the name case-insensitively; if
         * either is unknown the result is empty.
         */
        private Optional<String> getPath(RegistryIcon icon) {
            Args.notNull(icon, "icon");

            LinkedHashMap<String, TreeMap<String, IconPathAndAliases>> categories = categories();
            TreeMap<String, IconPathAndAliases> namePathMap = categories.get(icon.getCategory());
            if (namePathMap != null) {
                IconPathAndAliases pathAndAliases = namePathMap.get(icon.getName());
                if (pathAndAliases != null) {
                    return Optional.ofNullable(pathAndAliases.getPath());
                }
            }
            return Optional.empty();
        }

        public List<RegistryIcon> getIcons() {
            // Returns all categories, in sorted category order.
            return getIcons(ignore -> true);
        }

        @Override
        public List<RegistryIcon> getIcons(final String category) {
            // The category must match exactly, including case; an unknown category gives an empty
            // list.
            return getIcons(cat -> cat.equals(category));
        }

        /**
         * Joins the per-category lists in category order; within a category, icons follow the
         * case-insensitive order of their names.
         */
        private List<RegistryIcon> getIcons(Predicate<String> categoryFilter) {
            return categories().entrySet().stream()
                    .filter(entry -> categoryFilter.test(entry.getKey()))
                    .map(entry -> toRegistryIcons(entry.getKey(), entry.getValue()))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
        }

        private List<RegistryIcon> toRegistryIcons(String category, Map<String, IconPathAndAliases> nameMap) {
            Args.notNullOrBlank(category, "category");
            Args.notNull(nameMap, "nameMap");
            // Each entry becomes a RegistryIcon that carries the stored aliases and an empty set
            // as the last argument.
            return nameMap.entrySet().stream()
                    .map(entry -> toRegistryIcon(category, entry.getKey(), entry.getValue().getAliases(), Collections.<String>emptySet()))
                    .collect(Collectors.toList());
        }

        @Override
        public boolean contains(RegistryIcon icon) {
            Args.notNull(icon, "icon");
            TreeMap<String, IconPathAndAliases> namesMap = categories().get(icon.getCategory());
            // The category lookup is case-sensitive but the name lookup is not:
            // ("General","phrase") matches a stored "Phrase", while ("general","Phrase") does not.
            return (namesMap != null && namesMap.containsKey(icon.getName()));
        }

        public Set<String> getCategories() {
            Set<String> set = categories().keySet();
            // A read-only view over the live key set, in sorted category order.
            return Collections.unmodifiableSet(set);
        }

        public Set<String> getIconNames(String category) {
            Args.notNullOrBlank(category, "category");
            TreeMap<String, IconPathAndAliases> nameMap = categories().get(category);
            // An unknown category yields an empty set instead of null.
            return nameMap != null ? nameMap.keySet() : Collections.<String>emptySet();
        }

        /**
         * Resolves the registry path, tries a size-specific resource, falls back to the biggest
         * available version, then scales it unless it already fits; an unknown icon or a failed
         * load gives an empty Optional.
         */
        @Override
        public Optional<Image> loadImage(RegistryIcon icon, IconSize resourceSize) {
            Args.notNull(icon, "icon");
            Args.notNull(resourceSize, "resourceSize");

            Optional<String> resourcePathOpt = getPath(icon);

            if (!resourcePathOpt.isPresent()) {
                return Optional.empty();
            }

            final String resourcePath = resourcePathOpt.get();
            // The first attempt uses the path with the size postfix that addPostfix adds for the
            // requested size.
            Image img = ImageUtilities.loadImage(resourceSize.addPostfix(resourcePath));
            if (img == null) { //try to load the biggest possible and resize it.
                // The fallback takes the biggest variant that IconSize finds for this path, which
                // the resize step below then scales down.
                img = IconSize.getBiggestForIconType(resourcePath, resourceSize);
            }
            if (img != null) {
                boolean mustResize = true;

                // mustResize stays true for SVG, so SVG images are always scaled; raster images
                // are scaled only when IconUtils says so.
                final boolean svg = ImageUtils.isSVGFile(resourcePath);
                if (!svg) {
                    // Non-SVG images are cast to BufferedImage here and again before smartSize.
                    BufferedImage bImg = (BufferedImage) img;
                    // For MASSIVE, an image that already fits LARGE is kept at its own size; only
                    // images that fit neither LARGE nor MASSIVE are resized.
                    if (resourceSize == IconSize.MASSIVE) {
                        // trying to scale up some bigger icons
                        mustResize = IconUtils.mustResize(bImg, IconSize.LARGE)
                                && IconUtils.mustResize(bImg, IconSize.MASSIVE);
                    } else {
                        mustResize = IconUtils.mustResize(bImg, resourceSize);
                    }
                }
                if (mustResize) {
                    // Scales to the pixel size of the requested IconSize.
                    img = ImageUtils.smartSize((BufferedImage) img, resourceSize.getSize());
                }
            }
            return Optional.ofNullable(img);
        }
    }

    /**
     * Simple XML mapping of a file's root Icons element, with an optional basedir attribute and
     * inline Icon children; strict=false lets unknown elements through.
     */
    @Root(name = "Icons", strict = false)
    private static class IconsStub {

        @Attribute(name = "basedir", required = false)
        private String _baseDir;
        @ElementList(name = "Icons", type = IconStub.class, required = true, inline = true)
        private List<IconStub> _icons;

        /**
         * Replaces a null list with an empty one, so a file with no entries still iterates.
         */
        public List<IconStub> icons() {
            if (_icons == null) {
                _icons = new ArrayList<>();
            }
            return _icons;
        }

        public String getBaseDir() {
            return _baseDir;
        }

        /**
         * Example: basedir " com/x/icons/ " with path "/a.png" gives "com/x/icons/a.png"; a
         * missing or blank basedir returns the path unchanged.
         */
        public String getAbsolutePath(String path) {
            if (_baseDir != null) {
                String basedir = _baseDir.trim();
                if (basedir.length() > 0) {
                    if (basedir.endsWith("/")) {
                        basedir = basedir.substring(0, basedir.length() - 1);
                    }
                    if (path.startsWith("/")) {
                        path = path.substring(1);
                    }
                    return basedir + "/" + path;
                }
            }
            return path;
        }
    }

    /**
     * Maps one Icon element, with required name and path attributes and an optional Aliases list
     * of Alias entries.
     */
    @Root(name = "Icon", strict = false)
    private static class IconStub {

        @Attribute(name = "name", required = true)
        private String _name;
        @Attribute(name = "path", required = true)
        private String _path;
        @ElementList(name = "Aliases", entry = "Alias", required = false)
        private List<String> _aliases;

        public String getName() {
            return _name;
        }

        public String getPath() {
            return _path;
        }

        public Set<String> getAliases() {
            // Copies the aliases into a LinkedHashSet, dropping duplicates and keeping document
            // order.
            return _aliases != null ? new LinkedHashSet<>(_aliases) : Collections.<String>emptySet();
        }
    }

    /**
     * Immutable value stored per icon name; the constructor checks the path with
     * Args.notNullOrBlank and the aliases with Args.notNull.
     */
    private static class IconPathAndAliases {
        private final String _path;
        private final Set<String> _aliases;

        public IconPathAndAliases(String path, Set<String> aliases) {
            Args.notNullOrBlank(path, "path");
            Args.notNull(aliases, "aliases");

            _path = path;
            _aliases = aliases;
        }

        /**
         * Resource path of the icon
         *
         * @return _path
         */
        public String getPath() {
            return _path;
        }

        /**
         * Aliases of the icon
         *
         * @return _aliases
         */
        public Set<String> getAliases() {
            return _aliases;
        }
    }
}
