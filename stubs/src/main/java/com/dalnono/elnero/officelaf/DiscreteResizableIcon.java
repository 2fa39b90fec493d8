/*
 * Stand-in for com.dalnono.elnero.officelaf.DiscreteResizableIcon of the officelaf module (not served by
 * any registry, not among the parts): a ribbon icon loaded from a resource.
 */
package com.dalnono.elnero.officelaf;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import org.openide.util.ImageUtilities;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

/**
 * Ribbon icon loaded from a resource path. For a requested size it uses the sized variant of the
 * image when one exists (NetBeans naming: "Clock.png" -> "Clock24.png", "Clock32.png"), else the
 * base image, drawn scaled to the requested size.
 */
public class DiscreteResizableIcon implements ResizableIcon {
    private final String _resource;
    private Image _image;
    private int _width;
    private int _height;

    public DiscreteResizableIcon(String resource) {
        _resource = resource;
        _image = ImageUtilities.loadImage(resource);
        _width = _image != null ? _image.getWidth(null) : 16;
        _height = _image != null ? _image.getHeight(null) : 16;
    }

    @Override
    public void setDimension(Dimension newDimension) {
        _width = newDimension.width;
        _height = newDimension.height;
        int dot = _resource.lastIndexOf('.');
        Image sized = dot < 0 ? null : ImageUtilities.loadImage(_resource.substring(0, dot) + _height + _resource.substring(dot));
        _image = sized != null ? sized : ImageUtilities.loadImage(_resource);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (_image != null) {
            g.drawImage(_image, x, y, _width, _height, null);
        }
    }

    @Override
    public int getIconWidth() {
        return _width;
    }

    @Override
    public int getIconHeight() {
        return _height;
    }
}
