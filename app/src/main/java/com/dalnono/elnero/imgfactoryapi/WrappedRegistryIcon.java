/*
 * Copies a RegistryIcon's category, name, aliases and hub items into a new instance that also
 * keeps a reference to the source icon and, optionally, an image; the registry passes these as
 * event values. Its equality also compares aliases, hub items and the cached image, whereas
 * RegistryIcon compares only category and name.
 */
package com.dalnono.elnero.imgfactoryapi;

import java.awt.image.BufferedImage;
import java.util.Objects;

/**
 * A wrapped RegistryIcon used when firing events allowing the associted icon
 * to be included in the RegistryIcon object.
 * 
 */
public class WrappedRegistryIcon extends RegistryIcon {
    
    private RegistryIcon _registryIcon = null;
    
    /**
     * The image is set on both the copy and the source icon, so the caller's RegistryIcon
     * afterwards also returns it from getCachedImage.
     */
    public WrappedRegistryIcon(final RegistryIcon registryIcon, final BufferedImage image){
        this(registryIcon);
        
        this.setCachedImage(image);
        _registryIcon.setCachedImage(image);
    }
    
    public WrappedRegistryIcon(final RegistryIcon registryIcon){
        super(registryIcon.getCategory(), registryIcon.getName(), registryIcon.getAliases(), registryIcon.getHubItems());
        
        // Carries over whatever image the source already caches, possibly null.
        this.setCachedImage(registryIcon.getCachedImage());
        
        _registryIcon = registryIcon;
    }
    
    public RegistryIcon getRegistryIcon(){
        return _registryIcon;
    }
    
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 83 * hash + Objects.hashCode(this.getCategory());
        hash = 83 * hash + Objects.hashCode(this.getName());
        hash = 83 * hash + Objects.hashCode(this.getAliases());
        hash = 83 * hash + Objects.hashCode(this.getHubItems());
        hash = 83 * hash + Objects.hashCode(this.getCachedImage());
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (obj == null) {
            return false;
        }
        
        // Because the classes must match exactly, a wrapper never equals a plain RegistryIcon
        // here, and RegistryIcon.equals applies the same rule.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        
        final WrappedRegistryIcon other = (WrappedRegistryIcon) obj;
        
        if (!Objects.equals(this.getCategory(), other.getCategory())) {
            return false;
        }
        
        if (!Objects.equals(this.getName(), other.getName())) {
            return false;
        }
        
        if (!Objects.equals(this.getAliases(), other.getAliases())) {
            return false;
        }
        
        if (!Objects.equals(this.getHubItems(), other.getHubItems())) {
            return false;
        }
        
        // BufferedImage keeps Object's equals, so two wrappers match only when they hold the same
        // image instance or both hold none.
        if (!Objects.equals(this.getCachedImage(), other.getCachedImage())) {
            return false;
        }
        
        return true;
    }
}
