/*
 * Keeps icon images in memory in a two-level map (category, then icon name with a size postfix),
 * while an IconCatalog holds each icon's metadata and produces the RegistryIcon values. Each
 * mutating method updates the image map first, then the catalog, then fires a property change
 * event to the listeners registered at the end of the class. Queries about icons, names and
 * categories go only to the catalog, and loadImage reads only the image map. Because each image
 * key is the name plus an IconSize postfix, renaming or removing an icon has to visit each size.
 */
package com.dalnono.elnero.imgfactoryapi;

import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.imageio.ImageIO;

import org.openide.filesystems.FileObject;

/**
 * Registry that is stored in memory.
 *
 */
public class MemoryIconRegistry extends IconRegistry {

    /**
     * Maps a category to its images, keyed by icon name with the IconSize postfix appended, so one
     * icon owns at most one entry per IconSize.
     */
    private final Map<String, Map<String, Image>> _icons;
    /**
     * Holds names, aliases and hub items and returns the RegistryIcon values; each mutating method
     * keeps it in step with the image map.
     */
    private final IconCatalog _catalog;

    /**
     * Fires every change event of this registry; listeners are added and removed through the two
     * methods at the end.
     */
    private final PropertyChangeSupport _support = new PropertyChangeSupport(this);

    /**
     * Create a new instance of MemoryIconRegistry.
     */
    public MemoryIconRegistry() {
        _icons = new HashMap<>();
        _catalog = new IconCatalog();
    }

    @Override
    public RegistryIcon addFromImages(final String category, final String iconName, final Map<IconSize, Image> iconImages) throws IOException {

        // Each supplied size is stored under name plus postfix; sizes missing from the argument
        // keep any image stored before.
        final Map<String, Image> categoryIconsMap = this.getCategoryIconsMap(category);
        iconImages.forEach((IconSize size, Image image) ->
                categoryIconsMap.put(iconName + size.getPostfix(), image)
        );

        // The catalog entry is written with empty alias and hub-item sets, and the event fires
        // only after both stores are updated, so a listener calling loadImage finds the images.
        final RegistryIcon icon = this._catalog.addOrReplaceIcon(category, iconName, Collections.emptySet(), Collections.emptySet());

        _support.firePropertyChange("addedIcon", null, icon);

        return icon;
    }

    @Override
    public RegistryIcon addFromFiles(final String category, final String iconName, final Map<IconSize, FileObject> iconFiles) throws IOException {
        final Map<String, Image> categoryIconsMap = this.getCategoryIconsMap(category);

        // If reading any file throws, the sizes read before it stay in the map, while the catalog
        // is not updated and no event fires.
        for(Map.Entry<IconSize, FileObject> e : iconFiles.entrySet()) {
            IconSize size = e.getKey();
            FileObject imageFile = e.getValue();
            add(categoryIconsMap, iconName + size.getPostfix(), imageFile);
        }

        final RegistryIcon icon = this._catalog.addOrReplaceIcon(category, iconName, Collections.emptySet(), Collections.emptySet());

        _support.firePropertyChange("addedIcon", null, icon);

        return icon;
    }


    private void add(Map<String, Image> categoryIcons, String nameAndSize, FileObject iconFile) throws IOException {

        // try-with-resources closes the stream even when decoding fails, and the IOException
        // reaches the caller.
        try(InputStream is = iconFile.getInputStream()) {
            final BufferedImage image = ImageIO.read(is);
            categoryIcons.put(nameAndSize, image);
        }
    }

    @Override
    protected void removeIcon(final RegistryIcon icon) throws IOException {

        final Map<String, Image> categoryIconsMap = this.getCategoryIconsMap(icon.getCategory());
        // remove the images of every size from memory
        final String[] names = getSizeNames(icon.getName());
        for (final String name : names) {
            categoryIconsMap.remove(name);
        }

        // remove the icon from the internal _catalog
        this._catalog.removeIcon(icon);

        // The old value is the icon and the new value null, the reverse of addedIcon.
        _support.firePropertyChange("removedIcon", icon, null);
    }

    @Override
    public void removeCategory(final String category) throws IOException {
        final Map<String, Image> categoryIconsMap = this.getCategoryIconsMap(category);

        // Names are read from the catalog before it drops the category, since afterwards it would
        // no longer list them.
        final Set<String> iconNames = this.getIconNames(category);
        if(iconNames != null) {
            for (final String iconName : iconNames) {
                for (final IconSize iconSize : IconSize.values()) {
                    categoryIconsMap.remove(iconName + iconSize.getPostfix());
                }
            }
        }

        // The emptied per-category map stays in _icons and is reused if the category is added
        // again.
        this._catalog.removeCategory(category);

        _support.firePropertyChange("removedCategory", category, null);
    }

    @Override
    public List<RegistryIcon> getIcons() {
        return this._catalog.getIcons();
    }

    @Override
    public List<RegistryIcon> getIcons(final String category) {
        return this._catalog.getIcons(category);
    }

    @Override
    public boolean contains(final RegistryIcon icon) {
        return this._catalog.contains(icon);
    }

    @Override
    public Set<String> getCategories() {
        return this._catalog.getCategories();
    }

    @Override
    public Set<String> getIconNames(final String category) {
        return this._catalog.getIconNames(category);
    }

    @Override
    public RegistryIcon rename(final RegistryIcon icon, final String newName) throws IOException {
        final String category = icon.getCategory();
        final Map<String, Image> categoryIconsMap = this.getCategoryIconsMap(category);

        // Every IconSize is visited, and sizes with no stored image are skipped, so an icon with
        // only some sizes keeps exactly those under the new name.
        for(final IconSize size : IconSize.values()){
            final String oldNameAndSize = icon.getName() + size.getPostfix();
            final String newNameAndSize = newName + size.getPostfix();

            final Image image = categoryIconsMap.remove(oldNameAndSize);
            if(image != null){
                categoryIconsMap.put(newNameAndSize, image);
            }
        }

        // The catalog returns a new RegistryIcon for the new name; the passed icon keeps its old
        // name and is sent as the event's old value.
        final RegistryIcon newIcon = this._catalog.rename(icon, newName);

        _support.firePropertyChange("renamedIcon", icon, newIcon);

        return newIcon;
    }

    @Override
    public void replace(final RegistryIcon icon, final IconSize size, BufferedImage image) throws IOException {
        final Map<String, Image> categoryIconsMap = this.getCategoryIconsMap(icon.getCategory());

        // An image is stored as given only if its width and height both equal size.getSize(); any
        // other, e.g. a 64x64 image for a size of 32, is replaced first by
        // ImageUtils.smartSize(image, 32).
        if(image.getWidth() != size.getSize() || image.getHeight() != size.getSize()){
            image = ImageUtils.smartSize(image, size.getSize());
        }
        categoryIconsMap.put(icon.getName() + size.getPostfix(), image);

        // Only the image map changes, not the catalog; the wrapper built for the event also sets
        // the image as the cached image of the passed icon.
        _support.firePropertyChange("replacedIconSize", null, new WrappedRegistryIcon(icon, image));
    }



    /**
     * Returns the category's map, creating and storing an empty one on first use; for a null or
     * empty category with no entry it returns null and creates nothing.
     */
    private Map<String, Image> getCategoryIconsMap(final String iconCategory) {
        Map<String, Image> categoryIcons = this._icons.get(iconCategory);
        if((categoryIcons == null) && !StringUtilities.isNullOrEmpty(iconCategory)) {
            categoryIcons = new HashMap<>();
            this._icons.put(iconCategory, categoryIcons);
        }
        return categoryIcons;
    }

    /**
     * Loads and returns the image for a given icon of a given size.
     *
     * @param registryIcon the icon to load the image for
     * @param size the size to load the image for
     * @return the icon as an image of the provided size if it exists;
     *             empty otherwise
     */
    @Override
    public Optional<Image> loadImage(final RegistryIcon registryIcon, final IconSize size) {
        Args.notNull(registryIcon, "registryIcon");
        Args.notNull(size, "size");
        final String iconCategory = registryIcon.getCategory();
        final String iconName = registryIcon.getName();

        final Map<String, Image> categoryIconsMap = this.getCategoryIconsMap(iconCategory);

        // A null map (null or empty category) and a missing name-plus-postfix key both give an
        // empty Optional.
        return Optional.ofNullable(categoryIconsMap == null ? null : categoryIconsMap.get(iconName + size.getPostfix()));
    }

    //<editor-fold defaultstate="collapsed" desc="Aliases">
    @Override
    public void setAliases(RegistryIcon icon, Set<String> aliases) throws IOException {
        // Rewrites the catalog entry with the given aliases and keeps its hub items; both icons
        // are wrapped so the event also carries their cached images.
        final RegistryIcon newIcon = this._catalog.addOrReplaceIcon(icon.getCategory(), icon.getName(), aliases, icon.getHubItems());
        
        _support.firePropertyChange("aliasesChanged", new WrappedRegistryIcon(icon), new WrappedRegistryIcon(newIcon));
    }

    @Override
    public void addAlias(RegistryIcon icon, String alias) throws IOException {
        
        // Copied into a LinkedHashSet because getAliases is unmodifiable; insertion order is kept
        // and a duplicate alias leaves the set unchanged.
        final LinkedHashSet<String> entryAliases = new LinkedHashSet<>(icon.getAliases());
        entryAliases.add(alias);
        final RegistryIcon newIcon = this._catalog.addOrReplaceIcon(icon.getCategory(), icon.getName(), entryAliases, icon.getHubItems());
        
        _support.firePropertyChange("aliasAdded", new WrappedRegistryIcon(icon), new WrappedRegistryIcon(newIcon));
    }

    @Override
    public void removeAlias(RegistryIcon icon, String alias) throws IOException {
        // Removing an alias that is not in the set leaves it unchanged, but the catalog entry is
        // still rewritten and the event still fires.
        final LinkedHashSet<String> entryAliases = new LinkedHashSet<>(icon.getAliases());
        entryAliases.remove(alias);
        final RegistryIcon newIcon = this._catalog.addOrReplaceIcon(icon.getCategory(), icon.getName(), entryAliases, icon.getHubItems());
        
        _support.firePropertyChange("aliasRemoved", new WrappedRegistryIcon(icon), new WrappedRegistryIcon(newIcon));
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Hub items">
    @Override
    public void setHubItems(RegistryIcon icon, Set<String> hubItems) throws IOException {
        // Unlike the alias methods, the hub-item events carry the set or the single item rather
        // than the icon.
        this._catalog.addOrReplaceIcon(icon.getCategory(), icon.getName(), icon.getAliases(), hubItems);
        
        _support.firePropertyChange("hubItemsChanged", null, hubItems);
    }

    @Override
    public void addHubItem(RegistryIcon icon, String hubItem) throws IOException {
        // Copied for the same reason as in addAlias, since getHubItems is unmodifiable.
        final LinkedHashSet<String> catComps = new LinkedHashSet<>(icon.getHubItems());
        catComps.add(hubItem);
        this._catalog.addOrReplaceIcon(icon.getCategory(), icon.getName(), icon.getAliases(), catComps);
        
        _support.firePropertyChange("hubItemAdded", null, hubItem);
    }

    @Override
    public void removeHubItem(RegistryIcon icon, String hubItem) throws IOException {
        final LinkedHashSet<String> catComps = new LinkedHashSet<>(icon.getHubItems());
        catComps.remove(hubItem);
        this._catalog.addOrReplaceIcon(icon.getCategory(), icon.getName(), icon.getAliases(), catComps);
        
        _support.firePropertyChange("hubItemRemoved", hubItem, null);
    }
    //</editor-fold>

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        _support.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        _support.removePropertyChangeListener(listener);
    }
    
}
