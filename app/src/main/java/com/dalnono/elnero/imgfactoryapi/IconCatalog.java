/*
 * Keeps icons in memory as a two-level map from category to name to RegistryIcon; both levels are
 * LinkedHashMaps, so listings follow insertion order. Icons are replaced rather than changed:
 * adding under an existing name and renaming both build a new RegistryIcon and store it in place
 * of the old one. A category appears when its first icon is added and stays until removeCategory,
 * even after its last icon is removed. Read methods return unmodifiable lists or sets.
 */
package com.dalnono.elnero.imgfactoryapi;

import com.dalnono.elnero.util.Args;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * In-memory catalog of registry icons, grouped by category and name.
 */
public class IconCatalog {

    /**
     * Outer key is the category and inner key is the icon name; an inner map may be empty after
     * removals.
     */
    private final Map<String, Map<String, RegistryIcon>> icons = new LinkedHashMap<>();

    public RegistryIcon addOrReplaceIcon(String category, String name) {
        return addOrReplaceIcon(category, name, Collections.emptySet(), Collections.emptySet());
    }

    /**
     * All four arguments are checked through Args before anything is stored. Putting an existing
     * name replaces the icon but keeps its original position in the category, since LinkedHashMap
     * put on a present key does not reorder.
     */
    public RegistryIcon addOrReplaceIcon(String category, String name, Set<String> aliases, Set<String> hubItems) {
        Args.notNullOrBlank(category, "category");
        Args.notNullOrBlank(name, "name");
        Args.notNull(aliases, "aliases");
        Args.notNull(hubItems, "hubItems");

        Map<String, RegistryIcon> namesMap = icons.get(category);

        if (namesMap == null) {
            namesMap = new LinkedHashMap<>();
            icons.put(category, namesMap);
        }

        RegistryIcon icon = new RegistryIcon(category, name, aliases, hubItems);

        namesMap.put(name, icon);
        return icon;
    }

    public List<RegistryIcon> getIcons() {
        return getIcons(__ -> true);
    }

    /**
     * Scans every category and keeps those equal to the argument, so an unknown category yields an
     * empty list.
     */
    public List<RegistryIcon> getIcons(String category) {
        Args.notNullOrBlank(category, "category");
        return getIcons(cat -> cat.equals(category));
    }

    /**
     * Matches by category and name only; the given icon's aliases and hub items are not compared.
     */
    public boolean contains(RegistryIcon icon) {
        Args.notNull(icon, "icon");

        Map<String, RegistryIcon> namesMap = icons.get(icon.getCategory());
        return namesMap != null && namesMap.containsKey(icon.getName());
    }

    private List<RegistryIcon> getIcons(Predicate<String> categoryFilter) {
        Args.notNull(categoryFilter, "categoryFilter");

        // Copies into a new list, so the result is a snapshot that later adds or removals do not
        // change.
        List<RegistryIcon> icns = icons.entrySet().stream()
                .filter(entry -> categoryFilter.test(entry.getKey()))
                .map(entry -> entry.getValue().values())
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        return Collections.unmodifiableList(icns);
    }

    public Set<String> getCategories() {
        // An unmodifiable view of the live key set, so it reflects categories added or removed
        // afterwards.
        return Collections.unmodifiableSet(icons.keySet());
    }

    public Set<String> getIconNames(String category) {
        Args.notNullOrBlank(category, "category");

        Map<String, RegistryIcon> namesMap = getNamesMap(category);

        // An unknown category gives an empty set through getNamesMap; for a known one, the view
        // tracks later changes.
        return Collections.unmodifiableSet(namesMap.keySet());
    }

    /**
     * Only the given icon's name is used to find the stored icon; aliases and hub items come from
     * the stored one. The new icon goes to the end of the category order, and any icon already
     * named newName is overwritten.
     */
    public RegistryIcon rename(RegistryIcon icon, String newName) {
        Args.notNull(icon, "icon");
        Args.notNullOrBlank(newName, "newName");

        String category = icon.getCategory();
        Map<String, RegistryIcon> namesMap = icons.get(category);

        if (namesMap == null) {
            throw new IllegalArgumentException("Category does not exist: " + category);
        }

        // remove old mapping
        String oldName = icon.getName();
        // Removing first means a missing name throws with the map unchanged, since remove found
        // nothing to take out.
        RegistryIcon oldIcon = namesMap.remove(oldName);
        if (oldIcon == null) {
            throw new IllegalArgumentException("Old icon does not exist: " + oldName);
        }

        // and add new mapping
        RegistryIcon newIcon = new RegistryIcon(category, newName, oldIcon.getAliases(), oldIcon.getHubItems());
        namesMap.put(newName, newIcon);

        return newIcon;
    }

    /**
     * An unknown category is ignored; all icons under a removed category go with it.
     */
    public void removeCategory(String category) {
        Args.notNullOrBlank(category, "category");

        icons.remove(category);
    }

    public void removeIcon(RegistryIcon icon) {
        Args.notNull(icon, "icon");

        Map<String, RegistryIcon> namesMap = icons.get(icon.getCategory());
        if (namesMap == null) {
            throw new IllegalArgumentException("Category does not exist: " + icon.getCategory());
        }

        // A name not in the category is silently ignored, and only a missing category throws. The
        // category stays listed even when this empties it.
        namesMap.remove(icon.getName());
    }

    private Map<String, RegistryIcon> getNamesMap(String category) {
        Args.notNullOrBlank(category, "category");
        Map<String, RegistryIcon> namesMap = icons.get(category);
        // Returns an empty map for an unknown category so callers need no null check.
        return namesMap != null ? namesMap : Collections.emptyMap();
    }
}
