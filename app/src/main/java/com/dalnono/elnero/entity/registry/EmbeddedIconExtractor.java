package com.dalnono.elnero.entity.registry;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.util.IconSize;

import java.awt.Image;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Moves icon images embedded in an entity spec (read from Base64 in its XML) into an icon
 * registry, under the category "Embedded" and the spec's type name, and points the spec at the
 * registry icon instead.
 */
public class EmbeddedIconExtractor {
    private static final Logger LOG = Logger.getLogger(EmbeddedIconExtractor.class.getName());
    private static final String CATEGORY = "Embedded";

    /**
     * Returns true when the spec was changed, so the caller can save it.
     */
    public static boolean extract(ElneroEntitySpec spec, IconRegistry registry) {
        // Without embedded images there is nothing to move, and the spec is left as it is.
        Image small = spec.getSmallIcon();
        Image large = spec.getLargeIcon();
        if (small == null && large == null) {
            return false;
        }
        // The spec's small image becomes the registry's TINY size and its large image the SMALL
        // size.
        Map<IconSize, Image> images = new EnumMap<>(IconSize.class);
        if (small != null) {
            images.put(IconSize.TINY, small);
        }
        if (large != null) {
            images.put(IconSize.SMALL, large);
        }
        try {
            RegistryIcon icon = registry.addFromImages(CATEGORY, spec.getTypeName(), images);
            // Both icon resources point at the same registry key, since that one registry icon
            // holds both sizes.
            String key = icon.toVirualIcon().toString();
            spec.setLargeIconResource(key);
            spec.setSmallIconResource(key);
            return true;
        } catch (IOException ex) {
            // On failure the spec keeps its embedded images and false is returned, so nothing is
            // saved.
            LOG.log(Level.WARNING, "Could not extract the icon of " + spec.getTypeName(), ex);
            return false;
        }
    }
}
