package com.dalnono.elnero.imgfactoryapi;

import com.dalnono.elnero.util.Args;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * An icon in the IconRegistry. It's basically a pointer to an icon in the 
 * IconRegistry.
 */
public class RegistryIcon
  implements Comparable<RegistryIcon> {

    private final String category;
    private final String name;
    private final Set<String> aliases;
    private final Set<String> hubItems;
    
    /**
     * The only mutable field; it is left out of equals and hashCode here, so icons with different
     * cached images still compare equal.
     */
    private BufferedImage cachedImage = null;
    
    /**
     * Package-private so only this package creates icons; category and name must not be blank.
     */
    RegistryIcon(final String category, final String name, final Set<String> aliases, final Set<String> hubItems) {
        Args.notNullOrBlank(category, "category");
        Args.notNullOrBlank(name, "name");
        Args.notNull(aliases, "aliases");
        Args.notNull(hubItems, "hubItems");
        
        this.category = category;
        this.name = name;
        // Defensive copies keep the given insertion order and cannot be changed through the
        // caller's sets.
        this.aliases = Collections.unmodifiableSet(new LinkedHashSet<>(aliases));
        this.hubItems = Collections.unmodifiableSet(new LinkedHashSet<>(hubItems));
    }

    public String getCategory() {
        return this.category;
    }

    public String getName() {
        return this.name;
    }
    
    /** Returns the unmodifiable set of aliases. Cannot be null. */
    public Set<String> getAliases() {
        return this.aliases;
    }

    /** Returns the set of hubs that this icon is associated with. */
    public Set<String> getHubItems() {
        return this.hubItems;
    }
    
    BufferedImage getCachedImage() {
        return this.cachedImage;
    }
    
    void setCachedImage(final BufferedImage cacheImage){
        this.cachedImage = cacheImage;
    }

    /**
     * Converts this RegistryIcon pointer to a VirualIcon.
     * 
     * @return a VirualIcon representing this RegistryIcon.
     */
    public VirtualIcon toVirualIcon() {
        return new VirtualIcon(category, name);
    }
    
    /** Compares only the RegistryIcons category and name in an ascending manner. */
    @Override
    public int compareTo(final RegistryIcon o){
        if(o == null) {
            return 1;
        }

        // Ordering ignores case while equals is case-sensitive, so "Foo" and "foo" sort as equal
        // but are not equal objects.
        int result = this.getCategory().compareToIgnoreCase(o.getCategory());
        if(result != 0) {
            return result;
        }

        return this.getName().compareToIgnoreCase(o.getName());        
    }
    
    @Override
    public int hashCode(){
        // Built from category and name only, matching equals.
        return Objects.hashCode(this.category) + Objects.hashCode(this.name);
    }
    
    @Override
    public boolean equals(final Object obj){
        if(this == obj){
            return true;
        }
        
        if(obj == null || this.getClass() != obj.getClass()){
            return false;
        }
        
        final RegistryIcon other = (RegistryIcon)obj;
        return Objects.equals(this.category, other.category)
            && Objects.equals(this.name, other.name);
    }
}
