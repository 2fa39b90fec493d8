/*
 * A mutable holder for one image of one icon at one size, with its category and name. Lists of
 * these are grouped by CategorizedIcons.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.util.IconSize;

import java.awt.Image;

public class IconRegistryIcon {
    
    private String _category;
    private String _name;
    private IconSize _size;
    private Image _icon;
    
    public IconRegistryIcon(String category, String name, IconSize size, Image icon) {
        _category = category;
        _name = name;
        _size = size;
        _icon = icon;
    }
    
    /**
     * The name is followed by the size's postfix and ".png". The extension is always png, whatever
     * format the image came from.
     */
    public String getFileName() {
        return String.format("%s%s.png", getName(), getSize().getPostfix());
    }
    
    public String getCategory() {
        return _category;
    }

    public void setCategory(String category) {
        _category = category;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public IconSize getSize() {
        return _size;
    }

    public void setSize(IconSize size) {
        _size = size;
    }

    public Image getIcon() {
        return _icon;
    }

    public void setIcon(Image icon) {
        _icon = icon;
    }

}
