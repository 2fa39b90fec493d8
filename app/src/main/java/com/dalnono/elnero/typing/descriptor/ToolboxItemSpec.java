/*
 * Extends a type spec with what a toolbox entry needs: description, help text and link, the class
 * that instances are built from, a flag for being offered as a toolbox item, a color and icons.
 * Each icon is held either as an Image or as a resource string loaded through ImageFactory.
 * Setting one form clears the other, and getIcon picks the small or large icon by the requested
 * height. The display value expression defaults to the name of the special property stored under
 * "value". isCopy adds these fields to the base comparison.
 */
package com.dalnono.elnero.typing.descriptor;

import com.dalnono.elnero.imgfactoryapi.ImageFactory;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.typing.PropertyConfiguration;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Color;
import java.awt.Image;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class ToolboxItemSpec<TInstance> extends TypeSpec implements ToolboxItem {
    private String _description;
    private String _helpUrl;
    private String _helpText;
    private Class<? extends TInstance> _class;
    /**
     * Exposed as isToolboxItem and setToolboxItem; defaults to true.
     */
    private boolean _canBeRoot = true;
    private Image _smallIcon;
    private Image _largeIcon;
    private String _smallIconResource;
    private String _largeIconResource;
    private Color _color;
    /**
     * Key in the base class's special-property map that holds the value descriptor.
     */
    private static final String VALUE_PROPERTY = "value";
    private String _displayValueExpression;

    public ToolboxItemSpec() {
    }

    public ToolboxItemSpec(String name, DisplayDescriptorCollection properties) {
        super(name, properties);
    }

    public ToolboxItemSpec(String name, DisplayDescriptorCollection properties, GroupDefinitions groups) {
        super(name, properties, groups);
    }

    public ToolboxItemSpec(String name, PropertyConfiguration properties) {
        super(name, properties);
    }

    /**
     * Copies the base state through TypeSpec's copy constructor, then copies this class's fields
     * by reference, so the Image, Color and Class objects are shared with other.
     */
    public ToolboxItemSpec(ToolboxItemSpec other) {
        super(other);
        this._description = other._description;
        this._helpUrl = other._helpUrl;
        this._helpText = other._helpText;
        this._class = other._class;
        this._canBeRoot = other._canBeRoot;
        this._smallIcon = other._smallIcon;
        this._largeIcon = other._largeIcon;
        this._smallIconResource = other._smallIconResource;
        this._largeIconResource = other._largeIconResource;
        this._color = other._color;
        this._displayValueExpression = other._displayValueExpression;
    }

    /**
     * Compares every field of this class, strings and objects with equals and the flag by value,
     * then defers to TypeSpec.isCopy for name, visibility, category and properties.
     */
    public boolean isCopy(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof ToolboxItemSpec)) {
            return false;
        } else {
            ToolboxItemSpec other = (ToolboxItemSpec)obj;
            if (this._description == null ? other._description != null : !this._description.equals(other._description)) {
                return false;
            } else if (this._helpUrl == null ? other._helpUrl != null : !this._helpUrl.equals(other._helpUrl)) {
                return false;
            } else if (this._helpText == null ? other._helpText != null : !this._helpText.equals(other._helpText)) {
                return false;
            } else if (this._class != other._class && (this._class == null || !this._class.equals(other._class))) {
                return false;
            } else if (this._canBeRoot != other._canBeRoot) {
                return false;
            } else if (this._smallIcon != other._smallIcon && (this._smallIcon == null || !this._smallIcon.equals(other._smallIcon))) {
                return false;
            } else if (this._largeIcon != other._largeIcon && (this._largeIcon == null || !this._largeIcon.equals(other._largeIcon))) {
                return false;
            } else {
                // The small resource is compared through its getter, which falls back to the large
                // resource. Example: a spec with no small resource and large resource "x" matches
                // one whose small and large resources are both "x".
                String smallResourceThis = this.getSmallIconResource();
                String smallResourceOther = other.getSmallIconResource();
                if (smallResourceThis == null ? smallResourceOther != null : !smallResourceThis.equals(smallResourceOther)) {
                    return false;
                } else if (this._largeIconResource == null ? other._largeIconResource != null : !this._largeIconResource.equals(other._largeIconResource)) {
                    return false;
                } else if (this._color != other._color && (this._color == null || !this._color.equals(other._color))) {
                    return false;
                } else if (!Objects.equals(this._displayValueExpression, other._displayValueExpression)) {
                    return false;
                } else {
                    return super.isCopy(other);
                }
            }
        }
    }

    /**
     * Blank input, including whitespace only, is stored as null so that the getter's fallback
     * applies.
     */
    public void setDisplayValueExpression(String displayExpr) {
        if (StringUtils.isBlank(displayExpr)) {
            displayExpr = null;
        }

        this._displayValueExpression = displayExpr;
    }

    /**
     * With no expression set, returns the value property's name. If that property is also absent,
     * returns an empty string rather than null.
     */
    public String getDisplayValueExpression() {
        if (StringUtils.isBlank(this._displayValueExpression)) {
            DisplayDescriptor valueProperty = this.getValueProperty();
            if (valueProperty != null) {
                return valueProperty.getName();
            }
        }

        return this._displayValueExpression != null ? this._displayValueExpression : "";
    }

    /**
     * Passing null removes the entry, as setSpecialProperty does.
     */
    public void setValueProperty(DisplayDescriptor value) {
        this.setSpecialProperty("value", value);
    }

    public DisplayDescriptor getValueProperty() {
        return this.getSpecialProperty("value");
    }

    public String getHelpUrl() {
        return this._helpUrl;
    }

    public void setHelpUrl(String url) {
        this._helpUrl = url;
    }

    public void setInstanceClass(Class<? extends TInstance> clazz) {
        this._class = clazz;
    }

    public Class<? extends TInstance> getInstanceClass() {
        return this._class;
    }

    public boolean isToolboxItem() {
        return this._canBeRoot;
    }

    public void setToolboxItem(boolean value) {
        this._canBeRoot = value;
    }

    public String getDescription() {
        return this._description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public String toString() {
        return this.getDisplayName();
    }

    public String getHelpText() {
        return this._helpText;
    }

    public void setHelpText(String helpText) {
        this._helpText = helpText;
    }

    public Image getSmallIcon() {
        return this._smallIcon;
    }

    public Image getLargeIcon() {
        return this._largeIcon;
    }

    /**
     * A non-null image clears the small resource so getIcon uses the image. Passing null leaves
     * any resource in place.
     */
    public void setSmallIcon(Image image) {
        if (image != null) {
            this._smallIconResource = null;
        }

        this._smallIcon = image;
    }

    public void setLargeIcon(Image image) {
        if (image != null) {
            this._largeIconResource = null;
        }

        this._largeIcon = image;
    }

    /**
     * Alias for getHelpText and setHelpText; both pairs read and write _helpText.
     */
    public String getHelp() {
        return this._helpText;
    }

    public void setHelp(String help) {
        this._helpText = help;
    }

    public Color getColor() {
        return this._color;
    }

    public void setColor(Color color) {
        this._color = color;
    }

    /**
     * Falls back to the large resource when no small one is set, so a spec with only a large
     * resource still yields a resource for small icons.
     */
    public String getSmallIconResource() {
        return StringUtilities.isNullOrEmpty(this._smallIconResource) ? this.getLargeIconResource() : this._smallIconResource;
    }

    /**
     * Null or empty input is ignored and keeps the current resource. Otherwise the URL replaces
     * any Image set earlier.
     */
    public void setSmallIconResource(String url) {
        if (!StringUtilities.isNullOrEmpty(url)) {
            this._smallIconResource = url;
            this._smallIcon = null;
        }

    }

    public String getLargeIconResource() {
        return this._largeIconResource;
    }

    public void setLargeIconResource(String url) {
        if (!StringUtilities.isNullOrEmpty(url)) {
            this._largeIconResource = url;
            this._largeIcon = null;
        }

    }

    public Image getIcon(int size) {
        return this.getIcon(size, size);
    }

    /**
     * A resource, when present, wins over an Image and is loaded at the requested width and
     * height. Negative heights take the large path. Example: getIcon(16) with only a large
     * resource loads that resource at 16x16.
     */
    public Image getIcon(int width, int height) {
        // heights up to 20 use the small icon, larger ones the large icon
        if (height >= 0 && height <= 20) {
            if (!StringUtilities.isNullOrEmpty(this.getSmallIconResource())) {
                return getImageFromResource(this.getSmallIconResource(), width, height);
            } else {
                return this._smallIcon;
            }
        } else if (!StringUtilities.isNullOrEmpty(this.getLargeIconResource())) {
            return getImageFromResource(this.getLargeIconResource(), width, height);
        } else {
            return this._largeIcon;
        }
    }

    private static Image getImageFromResource(String resource, int width, int height) {
        return ImageFactory.getDefault().getImage(resource, width, height, null);
    }
}
