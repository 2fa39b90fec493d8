/*
 * Exposes a PropertyDescriptor, read and written through a DataSource, as a NetBeans Node.Property
 * for a property sheet. Values pass through StringUtilities.trimIfNotBlank on both read and write,
 * and each read or write then calls the updateDisplay hook. The HTML display name flags required
 * properties in red and greys hidden ones. refresh, also run by the constructor, sets the nameIcon
 * attribute from the descriptor's image.
 */
package com.dalnono.elnero.typing.editing.propertygrid;

import com.dalnono.elnero.core.GenericPart;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Image;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ImageIcon;

import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;

public class PropertyDescriptorProperty extends Node.Property {

    private DataSource _data;
    private PropertyDescriptor _descriptor;
    /**
     * Shared fallback icon, so nameIcon is set even when no image loads.
     */
    private static final ImageIcon EMPTY_ICON = new ImageIcon();

    public PropertyDescriptorProperty(PropertyDescriptor descriptor, DataSource data) {
        this(descriptor.getType(), descriptor, data);
    }

    public PropertyDescriptorProperty(Class type, PropertyDescriptor descriptor, DataSource data) {
        super(type);
        if (descriptor == null) {
            throw new IllegalArgumentException("Descriptor cannot be null");
        }
        _data = data;
        _descriptor = descriptor;
        setName(descriptor.getName());
        setShortDescription(descriptor.getDescription());
        setDisplayName(descriptor.getDisplayName());

        // Runs last because it reads _descriptor, which must already be assigned.
        refresh();
    }

    public DataSource getDataSource() {
        return _data;
    }

    public void setDataSource(DataSource dataSource) {
        _data = dataSource;
    }

    protected PropertyDescriptor getPropertyDescriptor() {
        return _descriptor;
    }

    @Override
    public String getHtmlDisplayName() {
        // A preset or previously cached HTML name is returned as is, skipping all styling below.
        if (_descriptor.getHtmlDisplayName() != null) {
            return _descriptor.getHtmlDisplayName();
        } else {
            String colorPrefix = "";
            String colorSuffix = "";
            // For a required property with value "abc", the result is the name followed by a red "
            // *"; with a null or empty value, the name and asterisk are both red.
            if (!getPropertyDescriptor().isNullable()) {
                try {
                    // This read also triggers updateDisplay as a side effect.
                    Object value = getValue();
                    if (value != null && !value.toString().isEmpty()) {
                        colorSuffix = "<font color=\"#FF0000\"> *</font> ";
                    } else {
                        colorPrefix = "<font color=\"#FF0000\">";
                        colorSuffix = " *</font>";
                    }
                } catch (IllegalAccessException | InvocationTargetException e) {
                }
            } else if (getPropertyDescriptor().isHidden()) {
                // Only nullable properties reach this branch, so a hidden required property gets
                // red marking, not grey.
                colorPrefix += "<font color=\"#808080\">";
                colorSuffix = "</font>" + colorSuffix;
            }

            String htmlDisplayName = colorPrefix + getDisplayName() + colorSuffix;

            // Caches the result on the descriptor for nullable properties only; a required
            // property's marker depends on the value and is rebuilt on each call.
            if (getPropertyDescriptor().isNullable()) {
                _descriptor.setHtmlDisplayName(htmlDisplayName);
            }

            return htmlDisplayName;
        }
    }

    @Override
    public Object getValue() throws IllegalAccessException, InvocationTargetException {
        Object value = _data.getValue(_descriptor);
        value = StringUtilities.trimIfNotBlank(value);

        updateDisplay(value);

        return value;
    }

    public void setValue(Object value) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        value = StringUtilities.trimIfNotBlank(value);

        // A GenericPart is written through its own four-argument setValue rather than the
        // DataSource one.
        if (_data instanceof GenericPart) {
            GenericPart part = (GenericPart) _data;
            part.setValue(_descriptor, value, true, true);
        } else {
            _data.setValue(_descriptor, value);
        }
        updateDisplay(value);
    }

    /**
     * No-op hook for subclasses, given the trimmed value after each getValue and setValue.
     */
    protected void updateDisplay(Object value) {
    }

    public boolean isHidden() {
        return _descriptor.isHidden();
    }

    @Override
    public boolean canWrite() {
        return !_descriptor.isReadonly();
    }

    @Override
    public boolean canRead() {
        // Reading is always allowed; writability depends only on the readonly flag.
        return true;
    }

    public void refresh() {
        Image image = null;
        if (_descriptor.getImage() != null) {
            // If loadImage finds nothing it returns null, and the empty icon is used instead.
            image = ImageUtilities.loadImage(_descriptor.getImage());
        }

        if (image != null) {
            // This is the attribute setter inherited from the feature descriptor, not the
            // property's value setter.
            setValue("nameIcon", new ImageIcon(image));
        } else {
            setValue("nameIcon", EMPTY_ICON);
        }
    }
}
