/*
 * Narrows the default IconLayerRegistry to either the icons that have hub items or the icons that
 * have none, as chosen by the discovered flag. It also hides categories that this filter leaves
 * empty.
 */
package com.dalnono.elnero.customicons.nodes;

import com.dalnono.elnero.imgfactory.icons.IconLayerRegistry;
import com.dalnono.elnero.imgfactoryapi.DelegatingIconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class IconLayerRegistryWrapper extends DelegatingIconRegistry {

    private final boolean discovered;

    public IconLayerRegistryWrapper(boolean discovered) {
        super(IconLayerRegistry.getDefault());
        this.discovered = discovered;
    }

    public boolean isDiscovered() {
        return discovered;
    }

    @Override
    public List<RegistryIcon> getIcons(String category) {
        // An icon is kept when its hub-item emptiness differs from the flag: with discovered true,
        // an icon with items ["a"] gives isEmpty false, and true != false, so it stays, while an
        // icon with no items is dropped.
        return super.getIcons(category).stream()
                .filter(id -> discovered != id.getHubItems().isEmpty())
                .collect(Collectors.toList());
    }

    @Override
    public Set<String> getCategories() {
        // Runs the filtered getIcons once per category, so a category whose icons all belong to
        // the other wrapper is left out.
        return super.getCategories().stream()
                .filter(category -> !getIcons(category).isEmpty())
                .collect(Collectors.toSet());
    }
}
