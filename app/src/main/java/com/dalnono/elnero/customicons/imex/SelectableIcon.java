/*
 * A selectable icon identified by category and name. It holds one descriptor per size, optional
 * alias metadata and a selection flag.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.IconSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

class SelectableIcon implements Comparable<SelectableIcon> {
    private final String _iconCategory;
    private final String _iconName;
    private List<IconDescriptor> _icons;
    private IconMetadata _metadata;
    private boolean _selected;

    /**
     * Category and name must be non-null and non-blank. The icon list and metadata start empty.
     */
    public SelectableIcon(String iconCategory, String iconName, boolean isSelected) {
        Args.notNullOrBlank(iconCategory, "iconCategory");
        Args.notNullOrBlank(iconName, "iconName");
        
        _iconCategory = iconCategory;
        _iconName = iconName;
        _selected = isSelected;
    }

    public String getIconCategory() {
        return _iconCategory;
    }

    public String getIconName() {
        return _iconName;
    }

    /**
     * Created on first call and returned live, so descriptors are added through this list.
     */
    public synchronized List<IconDescriptor> getIcons() {
        if (_icons == null) {
            _icons = new ArrayList<>();
        }
        return _icons;
    }

    /**
     * A linear scan returns the first descriptor of the given size, or null when there is none.
     * With duplicate sizes the earliest entry wins.
     */
    public IconDescriptor getIcon(IconSize size) {
        for (IconDescriptor icon : getIcons()) {
            if (icon.getSize() == size)
                return icon;
        }
        return null;
    }
    
    public Optional<IconMetadata> getMetadata() {
        // Metadata is absent until setMetadata is called with a non-null value.
        return Optional.ofNullable(_metadata);
    }

    public void setMetadata(IconMetadata metadata) {
        _metadata = metadata;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean isSelected) {
        _selected = isSelected;
    }

    /**
     * Compares icon names only, ignoring category, so same-named icons in different categories
     * compare as 0. The class does not override equals.
     */
    @Override
    public int compareTo(SelectableIcon o) {
        return _iconName.compareTo(o._iconName);
    }
}
