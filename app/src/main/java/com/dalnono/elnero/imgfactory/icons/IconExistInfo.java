/*
 * Answers existence and editability questions about icons by querying the shared default
 * IconRegistry and IconResourceRegistry. An icon counts as read-only when it is built in, meaning
 * the resource registry contains it, or discovered, meaning it has at least one hub item.
 */
package com.dalnono.elnero.imgfactory.icons;

import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.imgfactoryapi.VirtualIcon;

public class IconExistInfo {

    public boolean exist(String category, String id) {
        return IconRegistry.getDefault().existsCaseInsensitive(category, id);
    }

    /**
     * Returns the stored name of the icon that matches, or null when none matches.
     */
    public String getExistingName(String category, String id) {
        return IconRegistry.getDefault().findRegistryIcon(new VirtualIcon(category, id))
                .map(RegistryIcon::getName).orElse(null);
    }

    public boolean isBuiltIn(String category, String id) {
        return IconRegistry.getDefault().findRegistryIcon(new VirtualIcon(category, id))
                .map(this::isBuiltIn)
                .orElse(false);
    }

    public boolean isBuiltIn(RegistryIcon icon) {
        return
                IconResourceRegistry.getDefault().contains(icon);
    }

    public boolean isDiscovered(RegistryIcon icon){
        return !icon.getHubItems().isEmpty();
    }

    public boolean isReadOnly(RegistryIcon icon) {
        return isDiscovered(icon) || isBuiltIn(icon);
    }
}
