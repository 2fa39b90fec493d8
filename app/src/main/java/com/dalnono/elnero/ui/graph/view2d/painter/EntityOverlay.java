package com.dalnono.elnero.ui.graph.view2d.painter;

import com.dalnono.elnero.core.OverlayDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.awt.Rectangle;

/**
 * Simple class that holds information on a drawn overlay.
 */
public class EntityOverlay {
    private OverlayDescriptor overlay;
    private Rectangle rectangle;
    private PropertyDescriptor property;
    private Object value;

    public EntityOverlay(OverlayDescriptor overlay, Rectangle rectangle, PropertyDescriptor property, Object value) {
        this.overlay = overlay;
        this.rectangle = rectangle;
        this.property = property;
        this.value = value;
    }

    /**
     * @return the overlay
     */
    public OverlayDescriptor getOverlay() {
        return overlay;
    }

    /**
     * @param overlay the overlay to set
     */
    public void setOverlay(OverlayDescriptor overlay) {
        this.overlay = overlay;
    }

    /**
     * @return the rectangle
     */
    public Rectangle getRectangle() {
        return rectangle;
    }

    /**
     * @param rectangle the rectangle to set
     */
    public void setRectangle(Rectangle rectangle) {
        this.rectangle = rectangle;
    }

    /**
     * @return the property
     */
    public PropertyDescriptor getProperty() {
        return property;
    }

    /**
     * @param property the property to set
     */
    public void setProperty(PropertyDescriptor property) {
        this.property = property;
    }

    /**
     * @return the value
     */
    public Object getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(Object value) {
        this.value = value;
    }
}
