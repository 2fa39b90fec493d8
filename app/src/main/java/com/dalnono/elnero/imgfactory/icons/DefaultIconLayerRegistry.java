/*
 * Keeps an index of icon image files found under Elnero/Icons in a NetBeans config file system,
 * alongside an IconCatalog of icon names, aliases and hub items, and changes the files and both
 * in-memory views together. The constructor runs init once. init scans each category folder,
 * records each image file's path under its base name plus size digits, and reads each XML metadata
 * file into the catalog. Unless read-only, it then renders any absent size from an existing image.
 * Mutating methods write to the file system first, then update the path index and catalog, then
 * fire a PropertyChangeSupport event. Removal, rename and replace are synchronized on the
 * instance, as are the private add helpers; the public add and alias or hub-item methods are not.
 */
package com.dalnono.elnero.imgfactory.icons;

import com.dalnono.elnero.imgfactoryapi.IconCatalog;
import com.dalnono.elnero.imgfactoryapi.IconUtils;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.imgfactoryapi.WrappedRegistryIcon;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

/**
 * Registry of icons stored as files under "Elnero/Icons/<category>" in a config file system. Each
 * icon has one image file per size plus an optional "<name>.xml" file holding its aliases and hub
 * items.
 */
public class DefaultIconLayerRegistry extends IconLayerRegistry {
    private static final Logger LOG = Logger.getLogger(DefaultIconLayerRegistry.class.getName());
    /**
     * Category name mapped to a map from file key (icon name followed by its size digits, e.g.
     * "folder16") to that file's path inside the config root; filled by init and kept in step by
     * the add, remove and rename methods.
     */
    private Map<String, Map<String, String>> _icons;
    /**
     * Source of the names, categories, aliases and hub items the public getters return; rebuilt
     * from scratch by init.
     */
    private IconCatalog _catalog;
    private final PropertyChangeSupport _support = new PropertyChangeSupport(this);
    private final FileObject _configRoot;
    /**
     * When true, init and the add methods skip generating missing sizes; writes that callers
     * request explicitly still happen.
     */
    private final boolean _readonly;

    public DefaultIconLayerRegistry() {
        this(FileUtil.getConfigRoot(), false);
    }

    /**
     * The constructor scans the given root immediately, so the Elnero/Icons tree must already be
     * in place for its icons to be seen.
     */
    public DefaultIconLayerRegistry(FileObject configRoot, boolean readonly) {
        Args.notNull(configRoot, "configRoot");
        _configRoot = configRoot;
        _readonly = readonly;
        init();
    }

    public List<RegistryIcon> getIcons() {
        return _catalog.getIcons();
    }

    @Override
    public List<RegistryIcon> getIcons(String category) {
        Args.notNullOrBlank(category, "category");
        return _catalog.getIcons(category);
    }

    public boolean contains(RegistryIcon icon) {
        Args.notNull(icon, "icon");
        return _catalog.contains(icon);
    }

    public Set<String> getCategories() {
        return _catalog.getCategories();
    }

    public Set<String> getIconNames(String category) {
        Args.notNullOrBlank(category, "category");
        return _catalog.getIconNames(category);
    }

    /**
     * Creates and stores an empty map the first time a category is asked for, so lookups and puts
     * for a category with no folder still get a map instead of null.
     */
    private Map<String, String> getCategoryIconsMap(String iconCategory) {
        Args.notNullOrBlank(iconCategory, "iconCategory");

        Map<String, String> categoryIcons = _icons.get(iconCategory);
        if (categoryIcons == null && !StringUtilities.isNullOrEmpty(iconCategory)) {
            categoryIcons = new HashMap<>();
            _icons.put(iconCategory, categoryIcons);
        }

        return categoryIcons;
    }

    private synchronized void init() {
        _icons = new HashMap<>();
        _catalog = new IconCatalog();

        // Without an Elnero/Icons folder the registry stays empty and no missing sizes are
        // generated.
        FileObject iconsFileObject = _configRoot.getFileObject("Elnero/Icons");
        if (iconsFileObject != null) {
            for (FileObject categoryFileObject : iconsFileObject.getChildren()) {
                if (categoryFileObject.isFolder()) {
                    // The folder's full name, extension included, becomes the category.
                    String category = categoryFileObject.getNameExt();
                    Map<String, String> categoryIconsMap = getCategoryIconsMap(category);
                    for (FileObject iconFileObject : categoryFileObject.getChildren()) {
                        try {
                            String name = iconFileObject.getNameExt();
                            // For "folder16.png" the parts are "folder", "16", "png"; a name that
                            // splitName rejects throws, and the catch below logs it and moves on
                            // to the next file.
                            String[] splitName = splitName(name);
                            if (splitName != null) {
                                String iconName = splitName[0];
                                String size = splitName[1];
                                String extension = splitName[2];
                                if (!extension.toLowerCase().equals("xml")) {
                                    categoryIconsMap.put(iconName + size, iconFileObject.getPath());

                                    // Only the size-less file (e.g. "folder.png") adds the icon to
                                    // the catalog; a sized file alone is indexed but creates no
                                    // catalog entry.
                                    if (size.isEmpty()) {
                                        _catalog.addOrReplaceIcon(category, iconName);
                                    }
                                } else {
                                    // "<name>.xml" registers the icon together with the aliases
                                    // and hub items stored in it.
                                    LayerIconSerializer serializer = new LayerIconSerializer();
                                    LayerIconStub stub = serializer.read(iconFileObject);
                                    _catalog.addOrReplaceIcon(category, iconName, stub.getAliases(), stub.getHubItems());
                                }
                            }
                        } catch (Exception ex) {
                            // A failure on one file is logged and the scan continues, so one bad
                            // file doesn't stop the rest of the category from loading.
                            NormalException.logStackTrace(ex);
                        }
                    }
                }
            }

            // Runs only after the whole scan, so every icon's indexed sizes are known before gaps
            // are filled.
            if (!_readonly) {
                createMissingIcons();
            }
        }
    }

    /**
     * Resolves through the path index; null when the size has no indexed path or the indexed file
     * no longer exists under the config root.
     */
    @Override
    public synchronized FileObject getFileObject(RegistryIcon registryIcon, IconSize size) {
        Args.notNull(registryIcon, "registryIcon");
        Args.notNull(size, "size");
        String layerPath = getLayerPath(registryIcon, size);
        if (layerPath != null) {
            return _configRoot.getFileObject(layerPath);
        }
        return null;
    }

    /**
     * The key is the name plus the size's postfix and has to match the name-plus-digits keys init
     * stores; asking for an unknown category leaves an empty map for it in _icons.
     */
    private String getLayerPath(RegistryIcon registryIcon, IconSize size) {
        String category = registryIcon.getCategory();
        String iconName = registryIcon.getName();
        String name = iconName + size.getPostfix();
        Map<String, String> categoryIconsMap = getCategoryIconsMap(category);
        return categoryIconsMap.get(name);
    }

    @Override
    public synchronized Optional<Image> loadImage(RegistryIcon registryIcon, IconSize size) {
        Args.notNull(registryIcon, "registryIcon");
        Args.notNull(size, "size");

        FileObject fileObject = getFileObject(registryIcon, size);
        // The identity map only widens Optional<BufferedImage> to Optional<Image>; a missing file
        // gives an empty result.
        return loadImage(fileObject, size.getSize())
                .map(img -> img);
    }

    /**
     * Empty for a null file, a null stream, a format ImageIO can't decode (read returns null), or
     * an IOException, which is logged.
     */
    private Optional<BufferedImage> loadImage(FileObject fileObject, int size) {
        if(fileObject != null) {
            try(InputStream is = fileObject.getInputStream()){
                if (is != null) {
                    BufferedImage img = ImageIO.read(is);
                    // Only SVG files are resized to the requested pixel size; raster files come
                    // back at whatever size they were stored.
                    if (img != null && ImageUtils.isSVGFile(fileObject)) {
                        img = ImageUtils.smartSize(img, size);
                    }

                    return Optional.ofNullable(img);
                }
            } catch (IOException ex) {
                NormalException.logStackTrace(ex);
            }
        }

        return Optional.empty();
    }

    /**
     * Each entry is written as a PNG, and entries with a null image are skipped by add. The icon
     * is then registered under its bare name, and the sizes that were not supplied are derived
     * from the ones that were. The event's old value is null.
     */
    public RegistryIcon addFromImages(String category, String iconName,
            Map<IconSize, Image> iconImages) throws IOException {
        Args.notNullOrBlank(category, "category");
        Args.notNullOrBlank(iconName, "iconName");
        Args.notNull(iconImages, "iconImages");
        for (Map.Entry<IconSize, Image> entry : iconImages.entrySet()) {
            IconSize size = entry.getKey();
            Image image = entry.getValue();
            add(category, iconName + size.getPostfix(), image);
        }

        RegistryIcon icon = _catalog.addOrReplaceIcon(category, iconName);
        if (!_readonly) {
            createMissingIcons(icon);
        }

        _support.firePropertyChange("addedIcon", null, icon);
        return icon;
    }

    /**
     * Stores the image as "<nameAndSize>.png" in the category folder and creates the folder if
     * needed; a null image does nothing.
     */
    private synchronized void add(String category, String nameAndSize, Image image) throws IOException {
        Args.notNullOrBlank(category, "category");
        Args.notNullOrBlank(nameAndSize, "nameAndSize");

        if (image == null) {
            return;
        }

        String categoryPath = "Elnero/Icons/" + category;
        FileObject categoryFO = _configRoot.getFileObject(categoryPath);
        if (categoryFO == null) {
            categoryFO = FileUtil.createFolder(_configRoot, categoryPath);
        }

        // PNG:
        String ext = "png";
        FileObject iconFO = FileUtil.createData(categoryFO, nameAndSize + "." + ext);
        // Up to ten attempts, with a 100 ms pause after each failure; the tenth failure rethrows.
        // The index is updated only after a successful write, so a thrown exception leaves no
        // entry for this key.
        int retries = 10;
        while (retries != 0) {
            try {
                ImageUtils.write(image, ext, iconFO);
                retries = 0;
            } catch (IOException ex) {
                if (retries == 1) {
                    throw ex;
                } else {
                    retries--;
                    System.out.println("Could not write file, retrying: " + iconFO.getPath());
                    sleep();
                }
            }
        }

        Map<String, String> categoryIconsMap = getCategoryIconsMap(category);
        categoryIconsMap.put(nameAndSize, iconFO.getPath());
    }

    /**
     * Same flow as addFromImages, but the source files are copied byte for byte rather than
     * re-encoded as PNG.
     */
    public RegistryIcon addFromFiles(String category, String iconName,
            Map<IconSize, FileObject> iconFiles) throws IOException {
        Args.notNullOrBlank(category, "category");
        Args.notNullOrBlank(iconName, "iconName");
        Args.notNull(iconFiles, "iconFiles");
        for (Map.Entry<IconSize, FileObject> entry : iconFiles.entrySet()) {
            IconSize size = entry.getKey();
            FileObject imageFile = entry.getValue();
            add(category, iconName + size.getPostfix(), imageFile);
        }
        
        RegistryIcon icon = _catalog.addOrReplaceIcon(category, iconName);
        if (!_readonly) {
            createMissingIcons(icon);
        }
        
        _support.firePropertyChange("addedIcon", null, icon);
        return icon;
    }

    /**
     * A null source is ignored; otherwise the file is copied into the category folder and indexed
     * under nameAndSize.
     */
    private synchronized void add(String category, String nameAndSize, FileObject sourceFO) throws IOException {
        Args.notNullOrBlank(category, "category");
        Args.notNullOrBlank(nameAndSize, "nameAndSize");

        if (sourceFO == null) {
            return;
        }

        Map<String, String> categoryIconsMap = getCategoryIconsMap(category);
        String categoryPath = "Elnero/Icons/" + category;
        FileObject categoryFO = _configRoot.getFileObject(categoryPath);
        if (categoryFO == null) {
            categoryFO = FileUtil.createFolder(_configRoot, categoryPath);
        }
        // FileUtil.copyFile keeps the source's extension, so an SVG source stays SVG under the new
        // base name.
        FileObject iconFO = FileUtil.copyFile(sourceFO, categoryFO, nameAndSize);
        categoryIconsMap.put(nameAndSize, iconFO.getPath());
    }

    public synchronized void removeIcon(RegistryIcon icon) throws IOException {
        Args.notNull(icon, "icon");
        String iconCategory = icon.getCategory();
        String iconName = icon.getName();
        Map<String, String> categoryIconsMap = getCategoryIconsMap(iconCategory);
        if (categoryIconsMap != null) {
            // Each key is dropped from the index even when no file exists for it, so stale entries
            // are cleared too.
            String[] names = getSizeNames(iconName);
            for (String name : names) {
                String layerPath = categoryIconsMap.get(name);
                if (layerPath != null) {
                    FileObject iconFileObject = _configRoot.getFileObject(layerPath);
                    if (iconFileObject != null) {
                        iconFileObject.delete();
                    }
                }
                categoryIconsMap.remove(name);
            }
            String categoryPath = "Elnero/Icons/" + iconCategory;
            FileObject categoryFO = _configRoot.getFileObject(categoryPath);
            if (categoryFO != null) {
                // The metadata file is deleted separately, because the path index holds only image
                // files.
                FileObject fileObject = categoryFO.getFileObject(iconName, "xml");
                if (fileObject != null) {
                    fileObject.delete();
                }
            }

            _catalog.removeIcon(icon);
            _support.firePropertyChange("removedIcon", icon, null);
        }
    }

    /**
     * Deleting the folder removes every image and XML file in it at once; the loop below then
     * clears the matching keys from the index.
     */
    public synchronized void removeCategory(String category) throws IOException {
        Args.notNullOrBlank(category, "category");

        Map<String, String> categoryIconsMap = getCategoryIconsMap(category);
        String categoryPath = "Elnero/Icons/" + category;
        FileObject categoryFO = _configRoot.getFileObject(categoryPath);
        if (categoryFO != null) {
            categoryFO.delete();
        }

        // The names come from the catalog, so this has to happen before _catalog.removeCategory
        // below.
        Set<String> iconNames = getIconNames(category);
        if (iconNames != null) {
            for (String iconName : iconNames) {
                for (IconSize iconSize : IconSize.values()) {
                    categoryIconsMap.remove(iconName + iconSize.getPostfix());
                }
            }
        }

        _catalog.removeCategory(category);
        _support.firePropertyChange("removedCategory", category, null);
    }

    /**
     * Sizes that have no file are skipped; every size that has a file is moved to the new name.
     */
    public synchronized RegistryIcon rename(RegistryIcon icon, String newName) throws IOException {
        Args.notNull(icon, "icon");
        Args.notNullOrBlank(newName, "newName");

        String category = icon.getCategory();
        String oldName = icon.getName();
        Map<String, String> categoryIconsMap = getCategoryIconsMap(category);
        for (IconSize size : IconSize.values()) {
            // The lookup goes through the old icon's key, so it must run before that key is
            // removed a few lines down.
            FileObject oldFO = getFileObject(icon, size);
            if (oldFO == null) {
                continue;
            }
            String newNameAndSize = newName + size.getPostfix();
            // Stays in the same folder under the new base name; FileUtil.moveFile keeps the file's
            // extension.
            FileObject newFO = FileUtil.moveFile(oldFO, oldFO.getParent(), newNameAndSize);
            categoryIconsMap.remove(oldName + size.getPostfix());
            categoryIconsMap.put(newNameAndSize, newFO.getPath());
        }

        // Looked up by the old name without creating anything; when it is absent, only the image
        // files are moved.
        Optional<FileObject> oldMetadataFileOpt = getMetadataFileObject(icon, false);
        RegistryIcon newIcon = _catalog.rename(icon, newName);

        if (oldMetadataFileOpt.isPresent()) {
            FileObject oldMetadataFile = oldMetadataFileOpt.get();
            // The XML file takes the name the catalog assigned to the renamed icon.
            FileUtil.moveFile(oldMetadataFile, oldMetadataFile.getParent(), newIcon.getName());
        }

        _support.firePropertyChange("renamedIcon", icon, newIcon);
        return newIcon;
    }

    public synchronized void replace(RegistryIcon icon, IconSize size, BufferedImage image) throws IOException {
        Args.notNull(icon, "icon");
        Args.notNull(size, "size");
        Args.notNull(image, "image");

        // Any image that isn't exactly size by size is rescaled first, e.g. a 48×48 image
        // replacing the 32 size is shrunk to 32×32.
        if (image.getWidth() != size.getSize() || image.getHeight() != size.getSize()) {
            image = ImageUtils.smartSize(image, size.getSize());
        }

        FileObject fileObject = getFileObject(icon, size);
        // Overwrites the file already indexed for that size as PNG bytes; the index and path stay
        // unchanged.
        ImageUtils.write(image, "png", fileObject);
        _support.firePropertyChange("replacedIconSize", null, new WrappedRegistryIcon(icon, image));
    }

    /**
     * Replaces the whole alias set and keeps the hub items; listeners get wrapped old and new
     * icons.
     */
    public void setAliases(RegistryIcon icon, Set<String> aliases) throws IOException {
        Args.notNull(icon, "icon");
        Args.notNull(aliases, "aliases");
        RegistryIcon newIcon = storeIcon(icon, aliases, icon.getHubItems());
        _support.firePropertyChange("aliasesChanged", new WrappedRegistryIcon(icon), new WrappedRegistryIcon(newIcon));
    }

    public void addAlias(RegistryIcon icon, String alias) throws IOException {
        Args.notNull(icon, "icon");
        Args.notNullOrBlank(alias, "alias");
        // Copying into a LinkedHashSet keeps the existing order; adding an alias that is already
        // present leaves the set as it was, but the XML is still rewritten and the event still
        // fires.
        Set<String> aliases = new LinkedHashSet<>(icon.getAliases());
        aliases.add(alias);
        RegistryIcon newIcon = storeIcon(icon, aliases, icon.getHubItems());
        _support.firePropertyChange("aliasAdded", new WrappedRegistryIcon(icon), new WrappedRegistryIcon(newIcon));
    }

    public void removeAlias(RegistryIcon icon, String alias) throws IOException {
        Args.notNull(icon, "icon");
        Args.notNullOrBlank(alias, "alias");
        Set<String> aliases = new LinkedHashSet<>(icon.getAliases());
        aliases.remove(alias);
        RegistryIcon newIcon = storeIcon(icon, aliases, icon.getHubItems());
        _support.firePropertyChange("aliasRemoved", new WrappedRegistryIcon(icon), new WrappedRegistryIcon(newIcon));
    }

    /**
     * PropertyChangeSupport fires nothing when the old and new values are equal and non-null, so
     * passing the same set rewrites the file without notifying listeners.
     */
    public void setHubItems(RegistryIcon icon, Set<String> hubitems) throws IOException {
        Args.notNull(icon, "icon");
        Args.notNull(hubitems, "hubitems");
        storeIcon(icon, icon.getAliases(), hubitems);
        _support.firePropertyChange("hubItemsChanged", icon.getHubItems(), hubitems);
    }

    public void addHubItem(RegistryIcon icon, String hubitem) throws IOException {
        Args.notNull(icon, "icon");
        Args.notNullOrBlank(hubitem, "hubitem");
        Set<String> hubitems = new LinkedHashSet<>(icon.getHubItems());
        hubitems.add(hubitem);
        storeIcon(icon, icon.getAliases(), hubitems);
        // Unlike the alias methods, the hub-item events carry only the item string, not the icon.
        _support.firePropertyChange("hubItemAdded", null, hubitem);
    }

    public void removeHubItem(RegistryIcon icon, String hubitem) throws IOException {
        Args.notNull(icon, "icon");
        Args.notNullOrBlank(hubitem, "hubitem");
        Set<String> hubitems = new LinkedHashSet<>(icon.getHubItems());
        hubitems.remove(hubitem);
        storeIcon(icon, icon.getAliases(), hubitems);
        _support.firePropertyChange("hubItemRemoved", hubitem, null);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _support.removePropertyChangeListener(listener);
    }

    /**
     * Fixed 100 ms pause between write retries in add.
     */
    private void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Writes both sets to the icon's XML file, then replaces the catalog entry; the returned icon
     * is the new state that callers report in their events.
     */
    private RegistryIcon storeIcon(RegistryIcon icon, Set<String> aliases, Set<String> hubItems) throws IOException {
        Args.notNull(icon, "icon");
        Args.notNull(aliases, "aliases");
        Args.notNull(hubItems, "hubItems");

        // With createIfMissing set, the Optional is filled, or createFolder or createData throws
        // IOException first.
        FileObject fileObject = getMetadataFileObject(icon, true).get();

        LayerIconStub stub = new LayerIconStub();
        stub.setAliases(aliases);
        stub.setHubItems(hubItems);
        LayerIconSerializer serializer = new LayerIconSerializer();
        serializer.write(stub, fileObject);

        return _catalog.addOrReplaceIcon(icon.getCategory(), icon.getName(), aliases, hubItems);
    }

    /**
     * With createIfMissing false, returns empty when either the category folder or "<name>.xml" is
     * absent; with true, creates whichever is missing.
     */
    private Optional<FileObject> getMetadataFileObject(RegistryIcon icon, boolean createIfMissing) throws IOException {
        Args.notNull(icon, "icon");

        String category = icon.getCategory();
        String iconName = icon.getName();
        String categoryPath = "Elnero/Icons/" + category;
        FileObject categoryFO = _configRoot.getFileObject(categoryPath);
        if (createIfMissing && categoryFO == null) {
            categoryFO = FileUtil.createFolder(_configRoot, categoryPath);
        }

        FileObject fileObject = null;
        if (categoryFO != null) {
            fileObject = categoryFO.getFileObject(iconName, "xml");
            if (createIfMissing && fileObject == null) {
                fileObject = categoryFO.createData(iconName, "xml");
            }
        }
        return Optional.ofNullable(fileObject);
    }

    private void createMissingIcons() {
        for (RegistryIcon icon : _catalog.getIcons()) {
            createMissingIcons(icon);
        }
    }

    /**
     * Each IconSize without an existing file is derived from the files that were present when this
     * method started.
     */
    private void createMissingIcons(RegistryIcon icon) {
        EnumMap<IconSize, FileObject> availableSizes = getAvailableSizes(icon);
        for (IconSize size : IconSize.values()) {
            if (availableSizes.get(size) == null) {
                createMissingIconForSize(availableSizes, icon, size);
            }
        }
    }

    /**
     * Holds only sizes whose path is indexed and whose file still exists; it serves both to find
     * gaps and as the pool of source images.
     */
    private EnumMap<IconSize, FileObject> getAvailableSizes(RegistryIcon icon) {
        EnumMap<IconSize, FileObject> sizes = new EnumMap<>(IconSize.class);
        for (IconSize size : IconSize.values()) {
            String layerPath = getLayerPath(icon, size);
            if (layerPath != null) {
                FileObject fo = _configRoot.getFileObject(layerPath);
                if (fo != null) {
                    sizes.put(size, fo);
                }
            }
        }
        return sizes;
    }

    private void createMissingIconForSize(EnumMap<IconSize, FileObject> availableSizes, RegistryIcon icon, IconSize size) {
        
        // IconSize.getBiggestForIconType chooses the source from the available files; when it
        // returns null, this size is left missing.
        FileObject largestImgFileObject = IconSize.getBiggestForIconType(size, availableSizes);
        
        if (largestImgFileObject != null) {
            try {
                // An SVG source is rendered at the target size by loadImage; a raster source is
                // rescaled only when IconUtils.mustResize says so, otherwise it is used as it is.
                Optional img = loadImage(largestImgFileObject, size.getSize())
                        .map(otherImg -> IconUtils.mustResize(otherImg, size)
                                        ? ImageUtils.smartSize(otherImg, size.getSize())
                                        : otherImg);
                if (img.isPresent()) {
                    String category = icon.getCategory();
                    String iconName = icon.getName();
                    String nameAndSize = iconName + size.getPostfix();
                    // Saved as PNG through add, which also indexes the new file.
                    add(category, nameAndSize, (Image) img.get());
                    LOG.log(Level.WARNING, "Created missing icon: {0}\\{1}", new Object[]{category, nameAndSize});
                }
            } catch (IOException ex) {
                // A write failure is printed, and the remaining sizes and icons are still
                // processed.
                Exceptions.printStackTrace(ex);
            }
        }
    }
}
