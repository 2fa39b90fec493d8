package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.IconSize;

import java.awt.Image;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A HashMap containing all icons separated by category and name. Additionally,
 * it contains a List of icon metadata via {@link #getMetadatas()}.
 */
public class CategorizedIcons extends HashMap<String, Map<String, Map<IconSize, Image>>> {

    /**
     * Stored as given, not copied, so later changes the caller makes to the list show through
     * getMetadatas().
     */
    private final List<IconMetadata> metadatas;

    /**
     * Create a new {@code CategorizedIcons} object with the given icon
     * metadata.
     *
     * @param metadatas the icon metadata
     */
    public CategorizedIcons(List<IconMetadata> metadatas) {
        Args.notNull(metadatas, "metadatas");
        this.metadatas = metadatas;
    }

    /**
     * Get the List of icon metadata objects.
     *
     * @return the metadatas
     */
    public List<IconMetadata> getMetadatas() {
        return metadatas;
    }

    /**
     * Create a new {@code CategorizedIcons} object from the given {@code icons}
     * and {@code metadatas}. The metadatas are simply added as a list in the
     * new object, while the icons are categorized by their category and name.
     * <p>
     * Metadatas for icons will <b>not</b> be added to the returned object, only
     * separately as a list.
     *
     * @param icons the icons
     * @param metadatas the metadatas
     *
     * @return a new {@code CategorizedIcons} object from the given parameters.
     */
    public static CategorizedIcons fromList(List<IconRegistryIcon> icons, List<IconMetadata> metadatas) {
        Args.notNull(icons, "iconRegistryIcons");
        Args.notNull(metadatas, "metadatas");

        CategorizedIcons catIcons = new CategorizedIcons(metadatas);
        for (IconRegistryIcon icon : icons) {
            String category = icon.getCategory();
            String name = icon.getName();
            // Category and name levels are created only when an icon needs them, so no category or
            // name is left with an empty map.
            Map<String, Map<IconSize, Image>> catMap = catIcons.get(category);
            if (catMap == null) {
                catMap = new HashMap<>();
                catIcons.put(category, catMap);
            }
            Map<IconSize, Image> sizeMap = catMap.get(name);
            if (sizeMap == null) {
                // EnumMap keyed by IconSize, so toList() walks each icon's sizes in enum order.
                sizeMap = new EnumMap<>(IconSize.class);
                catMap.put(name, sizeMap);
            }
            // A later icon with the same category, name and size replaces the earlier image; only
            // the last one is kept.
            sizeMap.put(icon.getSize(), icon.getIcon());
        }
        return catIcons;
    }

    /**
     * Convert this object into a simple list of {@link IconRegistryIcon}.
     *
     * @return the list
     */
    public List<IconRegistryIcon> toList() {
        // Gives one entry per category, name and size. Category and name order follows HashMap
        // iteration and is not stable between runs.
        List<IconRegistryIcon> icons = new ArrayList<>();
        for (Map.Entry<String, Map<String, Map<IconSize, Image>>> catMapEntry : entrySet()) {
            String category = catMapEntry.getKey();
            Map<String, Map<IconSize, Image>> catMap = catMapEntry.getValue();
            for (Map.Entry<String, Map<IconSize, Image>> sizeMapEntry : catMap.entrySet()) {
                String name = sizeMapEntry.getKey();
                Map<IconSize, Image> sizeMap = sizeMapEntry.getValue();
                for (Map.Entry<IconSize, Image> imgEntry : sizeMap.entrySet()) {
                    IconSize size = imgEntry.getKey();
                    Image img = imgEntry.getValue();
                    icons.add(new IconRegistryIcon(category, name, size, img));
                }
            }
        }
        return icons;
    }
}
