/*
 * Helpers for getting icons ready for an IconRegistry: they make names valid and unique within the
 * registry, and scale images to the square pixel size of each IconSize, either to fill gaps in a
 * size map or to build a full map from one image.
 */
package com.dalnono.elnero.imgfactoryapi;

import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;

public class IconUtils {
    
    public static String createUniqueIconName(IconRegistry registry, String iconCategory, String iconName) {
        iconName = makeValidIconName(iconName);

        // Appends underscores until no icon in that category matches by name or alias, ignoring
        // case; if "Car" exists, the result is "Car_".
        while (registry.existsCaseInsensitive(iconCategory, iconName)) {
            iconName += "_";
        }
        return iconName;
    }

    public static String makeValidIconName(String name) {
        // Digits become words first so they are not lost; any other character that is not an ASCII
        // letter, space or underscore becomes "_", so "a-b" gives "a_b".
        return StringUtilities.replaceDigitsWithWords(name).replaceAll("[^a-zA-Z _]", "_");
    }
    
    public static Image fixSize(Image icon, IconSize size) {
        BufferedImage bImg = ImageUtils.createBufferedImage(icon);
        if (mustResize(bImg, size))
            icon = ImageUtils.smartSize(bImg, size.getSize(), size.getSize());
        return icon;
    }

    public static boolean mustResize(BufferedImage icon, IconSize size) {
        return (icon.getWidth() != size.getSize()) || (icon.getHeight() != size.getSize());
    }

    public static boolean mustResize(BufferedImage icon, IconSize size, int leeway) {
        // Differences of up to leeway pixels are allowed; for a size of 16 and a leeway of 2, a
        // width of 18 passes but 19 forces a resize.
        return (Math.abs(icon.getWidth() - size.getSize()) > leeway) || (Math.abs(icon.getHeight() - size.getSize()) > leeway);
    }

    public static void resizeAndAddIcon(Map<IconSize, Image> icons, Image icon, IconSize size) {
        icons.put(size, fixSize(icon, size));
    }

    public static void createMissingIcons(Map<IconSize, Image> icons) {
        Image largestIcon = getLargest(icons);
        for (IconSize size : IconSize.values()) {
            Image icon = icons.get(size);
            if (icon == null) {
                icons.put(size, fixSize(largestIcon, size));
            }
        }
    }

    public static Image getLargest(Map<IconSize, Image> icons) {
        IconSize[] iconSizes = IconSize.values();
        // Scans IconSize constants from last to first, so the result is the present entry with the
        // highest ordinal, or null if the map has none.
        for (int i = iconSizes.length - 1; i >= 0; i--) {
            Image icon = icons.get(iconSizes[i]);
            if (icon != null)
                return icon;
        }
        return null;
    }

    public static Map<IconSize, Image> createSizedIcons(Image image) {
        Map<IconSize, Image> icons = new EnumMap<>(IconSize.class);
        for(IconSize size : IconSize.values()) {
            icons.put(size, fixSize(image, size));
        }
        return icons;
    }
}
