/*
 * Holds an icon's category, name and alias set, which carry aliases between archives and the
 * registry. The fields are final, and the alias set is stored as given, not copied.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.util.Args;

import java.util.Set;

public class IconMetadata {
    private final String category;
    private final String iconName;
    private final Set<String> aliases;

    public IconMetadata(RegistryIcon icon) {
        this(icon.getCategory(), icon.getName(), icon.getAliases());
    }

    /**
     * Category and name must be non-null and non-blank, and aliases must be non-null. All three
     * are checked before any field is set. An empty alias set is accepted.
     */
    public IconMetadata(String category, String iconName, Set<String> aliases) {
        Args.notNullOrBlank(category, "category");
        Args.notNullOrBlank(iconName, "iconName");
        Args.notNull(aliases, "aliases");
        
        this.category = category;
        this.iconName = iconName;
        this.aliases = aliases;
    }

    public String getCategory() {
        return category;
    }

    public String getIconName() {
        return iconName;
    }

    public Set<String> getAliases() {
        return aliases;
    }
}
