/*
 * Combines several IconRegistry instances into one: reads go across the registries in array order,
 * while writes and listener registrations go to a single write delegate, initially the first
 * registry passed in. Listing methods merge results, with icons deduplicated and categories kept
 * in first-seen order. contains is true if any registry holds the icon, and loadImage uses the
 * first registry that yields an image. The write delegate can be swapped at any time and need not
 * be one of the read registries.
 */
package com.dalnono.elnero.imgfactoryapi;

import com.dalnono.elnero.util.IconSize;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.openide.filesystems.FileObject;

/**
 * Composite icon registry, has a list of registries to read from and a registry to write to by default.
 */
public class CompositeIconRegistry extends IconRegistry {

    /**
     * Read order for every query; the first entry also becomes the initial write delegate.
     */
    private final IconRegistry[] _iconRegistries;
    private IconRegistry _writeDelegate;

    /**
     * At least one registry is required: with none, reading index 0 throws
     * ArrayIndexOutOfBoundsException. The varargs array is kept as is, not copied.
     */
    public CompositeIconRegistry(IconRegistry... iconRegistries){
        _iconRegistries = iconRegistries;
        _writeDelegate = _iconRegistries[0];
    }

    /**
     * Returns the array held internally, so changing its entries changes which registries later
     * reads consult.
     */
    public IconRegistry[] getRegistries(){
        return _iconRegistries;
    }

    /**
     * Redirects only later writes: icons already added stay in the old delegate, and listeners
     * added earlier stay attached to it.
     */
    public void setWriteDelegate(IconRegistry writeDelegate){
        _writeDelegate = writeDelegate;
    }

    public IconRegistry getWriteDelegate(){
        return _writeDelegate;
    }

    @Override
    public RegistryIcon addFromImages(String category, String iconName, Map<IconSize, Image> iconImages) throws IOException {
        return _writeDelegate.addFromImages(category, iconName, iconImages);
    }

    @Override
    public RegistryIcon addFromFiles(String category, String iconName, Map<IconSize, FileObject> iconFiles) throws IOException {
        return _writeDelegate.addFromFiles(category, iconName, iconFiles);
    }

    @Override
    protected void removeIcon(RegistryIcon icon) throws IOException {
        _writeDelegate.remove(icon);
    }

    @Override
    public void removeCategory(String category) throws IOException {
        _writeDelegate.removeCategory(category);
    }

    /**
     * Icon-changing calls go to the write delegate alone, even when the icon was read from another
     * registry in the list.
     */
    @Override
    public RegistryIcon rename(RegistryIcon icon, String newName) throws IOException {
        return _writeDelegate.rename(icon, newName);
    }

    @Override
    public void replace(RegistryIcon icon, IconSize size, BufferedImage image) throws IOException {
        _writeDelegate.replace(icon, size, image);
    }

    @Override
    public void setAliases(RegistryIcon icon, Set<String> aliases) throws IOException {
        _writeDelegate.setAliases(icon, aliases);
    }

    @Override
    public void addAlias(RegistryIcon icon, String alias) throws IOException {
        _writeDelegate.addAlias(icon, alias);
    }

    @Override
    public void removeAlias(RegistryIcon icon, String alias) throws IOException {
        _writeDelegate.removeAlias(icon, alias);
    }

    @Override
    public void setHubItems(RegistryIcon icon, Set<String> hubItems) throws IOException {
        _writeDelegate.setHubItems(icon, hubItems);
    }

    @Override
    public void addHubItem(RegistryIcon icon, String hubItem) throws IOException {
        _writeDelegate.addHubItem(icon, hubItem);
    }

    @Override
    public void removeHubItem(RegistryIcon icon, String hubItem) throws IOException {
        _writeDelegate.removeHubItem(icon, hubItem);
    }

    @Override
    public List<RegistryIcon> getIcons() {
        return getIcons(IconRegistry::getIcons);
    }

    @Override
    public List<RegistryIcon> getIcons(String category) {
        return getIcons(registry -> registry.getIcons(category));
    }

    /**
     * Applies the given query to each registry in array order and flattens the lists. distinct()
     * keeps only the first of equal icons, so an icon found in both registry A and registry B
     * appears once, at A's position.
     */
    private List<RegistryIcon> getIcons(Function<IconRegistry, List<RegistryIcon>> registryIcons) {
        return Arrays.stream(_iconRegistries)
                .map(registryIcons::apply)
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
    }

    @Override
    public boolean contains(RegistryIcon icon) {
        for (IconRegistry registry : _iconRegistries) {
            if(registry.contains(icon)){
                return true;
            }
        }
        return false;
    }

    @Override
    public Set<String> getCategories() {
        // LinkedHashSet keeps categories in first-seen order; for example, A with [x, y] and B
        // with [y, z] gives [x, y, z].
        Set<String> categories = new LinkedHashSet<>();
        for (IconRegistry iconRegistry : _iconRegistries) {
            categories.addAll(iconRegistry.getCategories());
        }
        return categories;
    }

    @Override
    public Set<String> getIconNames(String category) {
        // HashSet gives no order, and a registry returning null for a category is skipped instead
        // of failing addAll.
        Set<String> names = new HashSet<>();
        for (IconRegistry iconRegistry : _iconRegistries) {
            Set<String> iconNames = iconRegistry.getIconNames(category);
            if(iconNames != null) {
                names.addAll(iconNames);
            }
        }
        return names;
    }

    @Override
    public Optional<Image> loadImage(RegistryIcon icon, IconSize size) {
        // The stream is lazy, so registries are asked in order only until one returns a present
        // image. With A empty and B holding the image, B's image is returned and later registries
        // are not called. The result is empty when no registry has the image.
        return Arrays.stream(_iconRegistries)
                .map(registry -> registry.loadImage(icon, size))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findFirst();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Listeners attach to whichever registry is the write delegate at this moment. A later
        // setWriteDelegate does not move them, and the other read registries never receive them.
        _writeDelegate.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _writeDelegate.removePropertyChangeListener(listener);
    }
}
