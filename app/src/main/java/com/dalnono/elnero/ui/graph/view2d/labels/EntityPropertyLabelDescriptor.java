/*
 * Holds the five strings read for one custom property label: the property name plus the model,
 * position, font and colour names that EntityPropertyLabelTranslator turns into a label. Mutable
 * bean with no checks of its own.
 */
package com.dalnono.elnero.ui.graph.view2d.labels;

/**
 * Descriptor of a custom entity property label.
 *
 */
class EntityPropertyLabelDescriptor {
    /**
     * Values arrive as read; font and color stay null when the reader found them absent.
     */
    private String _property;
    private String _model;
    private String _position;
    private String _font;
    private String _color;
    
    public String getProperty() {
        return _property;
    }
    
    public void setProperty(String property) {
        _property = property;
    }
    
    public String getModel() {
        return _model;
    }
    
    public void setModel(String model) {
        _model = model;
    }
    
    public String getPosition() {
        return _position;
    }
    
    public void setPosition(String position) {
        _position = position;
    }
    
    public String getColor() {
        return _color;
    }
    
    public void setColor(String color) {
        _color = color;
    }
    
    public String getFont() {
        return _font;
    }
    
    public void setFont(String font) {
        _font = font;
    }
}
