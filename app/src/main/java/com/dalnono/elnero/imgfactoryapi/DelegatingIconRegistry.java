/*
 * Wraps another IconRegistry and passes each overridden call, public or protected, straight to it
 * with the same arguments, returning its result and letting any IOException propagate. The wrapper
 * adds no state beyond the delegate reference, so icons, categories, aliases, hub items, listeners
 * and loaded images live in the delegate. No call order is required beyond construction, because
 * each method is one independent forward. The class and its methods are not final, so a subclass
 * can override single methods to intercept them while the rest still pass through.
 */
package com.dalnono.elnero.imgfactoryapi;

import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageCallback;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.openide.filesystems.FileObject;

/**
 * Icon registry that forwards every call to a delegate registry.
 */
public class DelegatingIconRegistry extends IconRegistry {

    /**
     * Every overridden member, including the protected helpers, forwards here unchanged.
     * Base-class logic therefore never runs on this instance.
     */
    private final IconRegistry delegate;

    public DelegatingIconRegistry(IconRegistry delegate) {
        // No null check is made here, so a null delegate is accepted and fails with a
        // NullPointerException only on the first forwarded call. Several wrappers may share one
        // delegate and then see the same contents.
        this.delegate = delegate;
    }

    @Override
    public RegistryIcon addFromImages(String category, String iconName, Map<IconSize, Image> iconImages) throws IOException {
        // The RegistryIcon returned is the delegate's own object, so later calls such as contains,
        // rename or remove recognise it because they reach the same delegate.
        return delegate.addFromImages(category, iconName, iconImages);
    }

    @Override
    public RegistryIcon addFromFiles(String category, String iconName, Map<IconSize, FileObject> iconFiles) throws IOException {
        return delegate.addFromFiles(category, iconName, iconFiles);
    }

    /**
     * This forwards to the delegate's removeIcon directly. The public remove path is not taken,
     * unlike in CompositeIconRegistry.
     */
    @Override
    protected void removeIcon(RegistryIcon icon) throws IOException {
        // Calling a protected method on another IconRegistry instance compiles only because this
        // class is in the same package as IconRegistry. Moving the class to another package would
        // break this forward and the other protected forwards.
        delegate.removeIcon(icon);
    }

    @Override
    public void removeCategory(String category) throws IOException {
        delegate.removeCategory(category);
    }

    @Override
    public List<RegistryIcon> getIcons() {
        return delegate.getIcons();
    }

    @Override
    public List<RegistryIcon> getIcons(String category) {
        return delegate.getIcons(category);
    }

    @Override
    public boolean contains(RegistryIcon icon) {
        return delegate.contains(icon);
    }

    @Override
    public Set<String> getCategories() {
        return delegate.getCategories();
    }

    @Override
    public Set<String> getIconNames(String category) {
        return delegate.getIconNames(category);
    }

    @Override
    public RegistryIcon rename(RegistryIcon icon, String newName) throws IOException {
        // The icon the delegate returns is passed back as is, and this wrapper keeps no mapping
        // from the old icon to the new one that it would need to update.
        return delegate.rename(icon, newName);
    }

    @Override
    public void replace(RegistryIcon icon, IconSize size, BufferedImage image) throws IOException {
        delegate.replace(icon, size, image);
    }

    @Override
    public void setAliases(RegistryIcon icon, Set<String> aliases) throws IOException {
        delegate.setAliases(icon, aliases);
    }

    @Override
    public void addAlias(RegistryIcon icon, String alias) throws IOException {
        delegate.addAlias(icon, alias);
    }

    @Override
    public void removeAlias(RegistryIcon icon, String alias) throws IOException {
        delegate.removeAlias(icon, alias);
    }

    @Override
    public void setHubItems(RegistryIcon icon, Set<String> hubItems) throws IOException {
        delegate.setHubItems(icon, hubItems);
    }

    @Override
    public void addHubItem(RegistryIcon icon, String hubItem) throws IOException {
        delegate.addHubItem(icon, hubItem);
    }

    @Override
    public void removeHubItem(RegistryIcon icon, String hubItem) throws IOException {
        delegate.removeHubItem(icon, hubItem);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Registration happens on the delegate, so this wrapper holds no listener list of its own,
        // and removing a listener through the wrapper reaches the same delegate.
        delegate.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        delegate.removePropertyChangeListener(listener);
    }

    @Override
    public Optional<Image> loadImage(RegistryIcon icon, IconSize size) {
        // Each loadImage overload maps to the delegate's overload with the same signature. If the
        // delegate's overloads call one another, that dispatch stays inside the delegate, so
        // overriding one overload in a subclass of this wrapper does not change the others.
        return delegate.loadImage(icon, size);
    }

    @Override
    public Optional<Image> loadImage(RegistryIcon icon, IconSize size, ImageCallback cb) {
        return delegate.loadImage(icon, size, cb);
    }

    @Override
    public Optional<Image> loadImage(String imageKey, IconSize size, ImageCallback cb) {
        return delegate.loadImage(imageKey, size, cb);
    }

    @Override
    public Optional<Image> loadImage(String iconCategory, String iconName, IconSize size, ImageCallback cb) {
        return delegate.loadImage(iconCategory, iconName, size, cb);
    }

    @Override
    public Optional<Image> loadImage(VirtualIcon virtualIcon, IconSize size, ImageCallback cb) {
        return delegate.loadImage(virtualIcon, size, cb);
    }

    @Override
    public void remove(RegistryIcon icon) throws IOException {
        // Any further calls the delegate's remove makes, such as calls to its own protected
        // helpers, are dispatched on the delegate and never come back to this wrapper's overrides.
        delegate.remove(icon);
    }

    @Override
    public List<RegistryIcon> getSortedIcons() {
        return delegate.getSortedIcons();
    }

    @Override
    public Optional<RegistryIcon> findRegistryIcon(String imageString) {
        return delegate.findRegistryIcon(imageString);
    }

    @Override
    public Optional<RegistryIcon> findRegistryIcon(VirtualIcon virtualIcon) {
        return delegate.findRegistryIcon(virtualIcon);
    }

    /**
     * These protected hooks forward too, so helper logic comes from the delegate's class, not from
     * IconRegistry defaults.
     */
    @Override
    protected Optional<RegistryIcon> getRegistryIcon(Set<String> searchCategories, String nameOrAlias) {
        return delegate.getRegistryIcon(searchCategories, nameOrAlias);
    }

    @Override
    public Optional<String> getCorrectCaseCategory(String category) {
        return delegate.getCorrectCaseCategory(category);
    }

    @Override
    protected Optional<RegistryIcon> getCorrectCaseRegistryIcon(String category, String name) {
        return delegate.getCorrectCaseRegistryIcon(category, name);
    }

    @Override
    public Map<IconSize, Image> loadImages(RegistryIcon icon) throws IOException {
        // Failures while reading images surface unchanged as IOException, because nothing is
        // caught, wrapped or retried here.
        return delegate.loadImages(icon);
    }

    @Override
    public boolean existsCaseInsensitive(String iconCategory, String iconNameOrAlias) {
        return delegate.existsCaseInsensitive(iconCategory, iconNameOrAlias);
    }

    @Override
    protected String[] getSizeNames(String iconName) {
        return delegate.getSizeNames(iconName);
    }

    @Override
    protected Optional<String> getCorrectCase(Collection<String> names, String name) {
        return delegate.getCorrectCase(names, name);
    }

    @Override
    protected RegistryIcon toRegistryIcon(String category, String name, Set<String> aliases, Set<String> hubItems) {
        return delegate.toRegistryIcon(category, name, aliases, hubItems);
    }

    @Override
    protected Optional<Image> loadImageAsync(RegistryIcon icon, IconSize size, ImageCallback cb) {
        return delegate.loadImageAsync(icon, size, cb);
    }

    /**
     * Identity is borrowed from the delegate, so hashCode matches the delegate's.
     */
    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    /**
     * This compares the delegate with obj. The wrapper is equal to its delegate, but not
     * necessarily to another wrapper around the same delegate, so equality is not symmetric.
     */
    @Override
    public boolean equals(Object obj) {
        return delegate.equals(obj);
    }

    @Override
    public String toString() {
        // Printing the wrapper shows the delegate's text, so logs and debuggers do not reveal that
        // a wrapper sits in between.
        return delegate.toString();
    }
}
