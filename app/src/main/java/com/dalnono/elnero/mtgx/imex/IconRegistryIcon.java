package com.dalnono.elnero.mtgx.imex;

import com.dalnono.elnero.util.IconSize;

import java.awt.Image;

/**
 * An icon in the icon registry.
 */
public class IconRegistryIcon {
    /**
     * A single size of one named icon; the registry only accepts an icon once every IconSize is
     * present.
     */
    private String _category;
    private String _name;
    private IconSize _size;
    private Image _icon;
    
    /**
     * Create icon registry icon.
     * @param category The icon category.
     * @param name The icon name.
     * @param size The icon size.
     * @param icon The icon image.
     */
    public IconRegistryIcon(String category, String name, IconSize size, Image icon) {
        // No argument is checked here; a null size makes getFileName fail with a
        // NullPointerException.
        _category = category;
        _name = name;
        _size = size;
        _icon = icon;
    }
    
    /**
     * Get the file name for this icon.
     * @return The file name.
     */
    public String getFileName(){
        // The size postfix is appended straight after the name, so the reader splits on the first
        // digit; a name containing digits will not round-trip.
        return String.format("%s%s.png", getName(), getSize().getPostfix());
    }
    
    /**
     * The icon category.
     * @return The category.
     */
    public String getCategory() {
        return _category;
    }

    /**
     * Set the icon category.
     * @param category The category.
     */
    public void setCategory(String category) {
        this._category = category;
    }

    /**
     * Get the icon name.
     * @return The name.
     */
    public String getName() {
        return _name;
    }

    /**
     * Set the icon name.
     * @param name The name.
     */
    public void setName(String name) {
        this._name = name;
    }

    /**
     * The icon size.
     * @return The icon size.
     */
    public IconSize getSize() {
        return _size;
    }

    /**
     * Set the icon size.
     * @param size The icon size.
     */
    public void setSize(IconSize size) {
        this._size = size;
    }

    /**
     * Get the icon image.
     * @return The icon image.
     */
    public Image getIcon() {
        return _icon;
    }

    /**
     * Set the icon image.
     * @param icon The icon image.
     */
    public void setIcon(Image icon) {
        this._icon = icon;
    }
}
