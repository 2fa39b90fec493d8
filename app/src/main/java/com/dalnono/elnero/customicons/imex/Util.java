/*
 * Turns registry icons into per-size icon descriptors and metadata records, then groups the
 * descriptors into sorted categories and icons for selection. createDescriptors asks the registry
 * for a file per icon and size, getIconMetadatas wraps every registry icon, and createSelectables
 * joins the two lists by category and icon name. getCategory derives a category name from a
 * directory path relative to a base directory.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.imgfactory.icons.IconLayerRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.IconSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.openide.filesystems.FileObject;

class Util {

    /**
     * Each distinct category gets one SelectableCategory, and each distinct name within it gets
     * one SelectableIcon that collects all its descriptors, such as several sizes of the same
     * icon. Both are created selected, and the result is sorted by their natural ordering.
     */
    public static List<SelectableCategory> createSelectables(List<IconDescriptor> icons, List<IconMetadata> metadatas) {
        Args.notNull(icons, "icons");
        Args.notNull(metadatas, "metadatas");

        Map<String, SelectableCategory> allCats = new HashMap<>();
        for (IconDescriptor icon : icons) {
            String category = icon.getCategory();
            String iconName = icon.getIconName();
            SelectableCategory cat = allCats.get(category);
            if (cat == null) {
                cat = new SelectableCategory(category, true);
                allCats.put(category, cat);
            }

            List<SelectableIcon> selectableIcons = cat.getIcons();
            SelectableIcon selectedIcon = null;
            // A linear scan of the icons already in this category, so the cost grows with icons
            // per category.
            for (SelectableIcon selectableIcon : selectableIcons) {
                if (iconName.equals(selectableIcon.getIconName())) {
                    selectedIcon = selectableIcon;
                    break;
                }
            }

            if (selectedIcon == null) {
                selectedIcon = new SelectableIcon(category, iconName, true);
                selectableIcons.add(selectedIcon);
            }
            selectedIcon.getIcons().add(icon);
            // Metadata is set only when a match exists. Because the lookup runs once per
            // descriptor, the same icon may be assigned again. The lookup requires a non-blank
            // category and name.
            getIconMetadata(metadatas, category, iconName)
                    .ifPresent(selectedIcon::setMetadata);
        }

        List<SelectableCategory> retVal = new ArrayList<>(allCats.values());
        Collections.sort(retVal);
        for (SelectableCategory selectableCategory : retVal) {
            Collections.sort(selectableCategory.getIcons());
        }

        return retVal;
    }
    
    /**
     * Strips baseDir plus one separator character, so baseDir "/icons" and iconDir "/icons/arrows"
     * give "arrows". When iconDir is not longer than that, for example equal to baseDir, the
     * category is "Custom". The prefix itself is not checked.
     */
    public static String getCategory(String baseDir, String iconDir) {
        String category;
        if (iconDir.length() > baseDir.length() + 1) {
            category = iconDir.substring(baseDir.length() + 1);
        } else {
            category = "Custom";
        }
        return category;
    }
    
    public static List<IconDescriptor> createDescriptors(IconLayerRegistry iconRegistry){
        // Yields at most one descriptor per icon and IconSize, and drops sizes for which the
        // registry has no file.
        return iconRegistry.getIcons().stream()
                .flatMap(icon -> Stream.of(IconSize.values()).map(s -> createDescriptor(iconRegistry, icon, s)))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }
    
    public static List<IconMetadata> getIconMetadatas(IconLayerRegistry iconRegistry) {
        Args.notNull(iconRegistry, "iconRegistry");
        return iconRegistry.getIcons().stream().map(IconMetadata::new).collect(Collectors.toList());
    }
    
    public static Optional<IconMetadata> getIconMetadata(List<IconMetadata> metadatas, RegistryIcon icon) {
        Args.notNull(metadatas, "metadatas");
        Args.notNull(icon, "icon");
        
        return getIconMetadata(metadatas, icon.getCategory(), icon.getName());
    }
    
    public static Optional<IconMetadata> getIconMetadata(List<IconMetadata> metadatas, String category, String iconName) {
        Args.notNull(metadatas, "metadatas");
        Args.notNullOrBlank(category, "category");
        Args.notNullOrBlank(iconName, "iconName");

        // Both category and name must match exactly; with duplicates, findAny may return any of
        // them.
        return metadatas.stream()
                .filter(m -> m.getCategory().equals(category))
                .filter(m -> m.getIconName().equals(iconName))
                .findAny();
    }
    
    /**
     * Returns null when the registry has no file for this size; createDescriptors filters these
     * nulls out.
     */
    private static IconDescriptor createDescriptor(IconLayerRegistry iconRegistry, RegistryIcon icon, IconSize size) {
        FileObject fileObject = iconRegistry.getFileObject(icon, size);
        if(fileObject == null) {
            return null;
        } else {
            return new IconDescriptor(fileObject, icon.getCategory(), icon.getName(), size);
        }
    }
}
