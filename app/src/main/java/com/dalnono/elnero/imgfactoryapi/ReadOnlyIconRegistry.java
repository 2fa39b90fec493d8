/*
 * Gives icon registries a read-only base: each add, remove, rename, replace, alias and hub-item
 * mutator overridden here rejects the call by throwing UnsupportedOperationException from one
 * shared helper. Listener registration is accepted but ignored. Concrete subclasses are left to
 * supply only the lookup side of IconRegistry.
 */
package com.dalnono.elnero.imgfactoryapi;

import com.dalnono.elnero.util.IconSize;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.openide.filesystems.FileObject;

/**
 * Base class for read-only icon registries.
 *
 */
public abstract class ReadOnlyIconRegistry extends IconRegistry {
    
    @Override
    public RegistryIcon addFromImages(final String category, final String iconName, final Map<IconSize, Image> iconImages) throws IOException {
        // Every mutator throws UnsupportedOperationException, so the null return after it is never
        // reached.
        readOnlyError();
        
        return null;
    }
    
    @Override
    public RegistryIcon addFromFiles(final String category, final String iconName, final Map<IconSize, FileObject> iconFiles) throws IOException {
        // No file is read and no IOException is raised here; the failure is the unchecked
        // exception from the helper.
        readOnlyError();

        return null;
    }
    
    @Override
    public void removeIcon(final RegistryIcon icon) throws IOException {
        readOnlyError();
    }

    @Override
    public void removeCategory(final String category) throws IOException {
        readOnlyError();
    }
    
    @Override
    public RegistryIcon rename(final RegistryIcon icon, final String newName) throws IOException {
        // A caller expecting the renamed icon gets the exception instead, so it never sees a null
        // result.
        readOnlyError();

        return null;
    }
    
    @Override
    public void replace(final RegistryIcon icon, final IconSize size, final BufferedImage image) throws IOException {
        // The image is not inspected, so even a null or same-size replacement is rejected.
        readOnlyError();
    }

    @Override
    public void setAliases(final RegistryIcon icon, final Set<String> aliases) throws IOException {
        // Whole-set replacement, single additions and removals of aliases are rejected alike, so
        // the alias set stays as the subclass reports it.
        readOnlyError();
    }
    
    @Override
    public void addAlias(final RegistryIcon icon, final String alias) throws IOException {
        readOnlyError();
    }

    @Override
    public void removeAlias(final RegistryIcon icon, final String alias) throws IOException {
        readOnlyError();
    }
    
    @Override
    public void setHubItems(final RegistryIcon icon, final Set<String> hubItems) throws IOException {
        // Hub-item edits follow the same rule as aliases: all three forms throw before touching
        // the icon.
        readOnlyError();
    }
    
    @Override
    public void addHubItem(final RegistryIcon icon, final String hubItem) throws IOException {
        readOnlyError();
    }

    @Override
    public void removeHubItem(final RegistryIcon icon, final String hubItem) throws IOException {
        readOnlyError();
    }
    
    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        // Listening is not a modification: a read-only registry never changes, so it keeps no
        // listeners and fires no events.
    }

    /**
     * Since add keeps nothing, removing any listener, even one never added or null, does nothing
     * and cannot fail.
     */
    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
    }
    
    /**
     * Declared to throw so each override stops at this call; subclasses provide only the query
     * methods.
     */
    private void readOnlyError()
    throws UnsupportedOperationException {
        // The exception is unchecked, so callers that only catch IOException from these methods
        // will not catch it.
        throw new UnsupportedOperationException("Attempted to modify a read-only icon registry.");
    }
}
