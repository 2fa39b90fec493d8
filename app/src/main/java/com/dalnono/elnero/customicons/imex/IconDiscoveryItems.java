/*
 * Presents a CategorizedIcons map as discovery items labelled "Icons". The map is keyed by
 * category, then icon name, then size. size and getItemNames count differently: size counts names
 * per category, so a name used in two categories counts twice. getItemNames collects names into a
 * set, so that name appears once.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.discovery.DiscoveryContext;
import com.dalnono.elnero.discovery.DiscoveryItems;
import com.dalnono.elnero.discovery.DiscoveryProvider;
import com.dalnono.elnero.util.IconSize;

import java.awt.Image;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class IconDiscoveryItems extends DiscoveryItems {
    private final CategorizedIcons _icons;

    public IconDiscoveryItems(DiscoveryProvider provider, CategorizedIcons icons, DiscoveryContext context) {
        super(provider, context);
        _icons = icons;
    }

    @Override
    public String getDescription() {
        return "Icons";
    }

    public CategorizedIcons getIcons() {
        return _icons;
    }

    @Override
    public int size() {
        // Adds up the number of icon names in each category, skipping null category maps; the
        // number of sizes per icon does not affect the count.
        return _icons.entrySet().stream().map(s -> s.getValue()).filter(Objects::nonNull).mapToInt(f -> f.size()).sum();
    }

    @Override
    public Set<String> getItemNames() {
        Set<String> names = new HashSet<>();
        // Without an icon map, an empty set is returned.
        if (null != _icons) {
            for (Map.Entry<String, Map<String, Map<IconSize, Image>>> categoryEntry : _icons.entrySet()) {
                Map<String, Map<IconSize, Image>> catMap = categoryEntry.getValue();
                for (Map.Entry<String, Map<IconSize, Image>> iconNameEntry : catMap.entrySet()) {
                    names.add(iconNameEntry.getKey());
                }
            }
        }
        return names;
    }
}
