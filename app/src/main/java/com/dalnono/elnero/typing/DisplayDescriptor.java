/*
 * Extends a property descriptor with display metadata: sort order, popup and highlight flags,
 * description, group, format, validator and editor. Its default and sample values start from the
 * registry type descriptor for the property type, and that type descriptor is looked up lazily and
 * cached. When an evaluator is set and the default value is a String, the string acts as a
 * formula, and the evaluator supplies both the linked properties and the computed value. Otherwise
 * the superclass behaviour applies.
 */
package com.dalnono.elnero.typing;

import java.text.Format;
import java.util.List;
import java.util.Objects;

/**
 * Describes a property that will be displayed in the graph or node sheet.
 */
public class DisplayDescriptor extends PropertyDescriptor {
    private int _sortOrder;
    private boolean _popup;
    private HighlightStyle _highlight;
    private String _description = "";
    private Object _defaultValue;
    private Object _sampleValue;
    private String _groupName;
    private Format _format;
    private Evaluator _evaluator;
    private ValidationDescriptor _validator;
    private EditorDescriptor _editor;
    /**
     * Filled by getTypeDescriptor. It stays null when the registry has no descriptor for the type,
     * and then each call repeats the lookup.
     */
    private TypeDescriptor _typeDescriptor; //cache the type descriptor

    public DisplayDescriptor(Class type, String name) {
        this(type, name, name);
    }

    public DisplayDescriptor(Class type, String name, String displayName) {
        super(type, name, displayName);
        
        // Default and sample both start as the type's default value, and they stay null when no
        // type descriptor is registered.
        TypeDescriptor typeDescr = TypeRegistry.getDefault().getType(type);
        if (typeDescr != null) {
            _defaultValue = typeDescr.getDefaultValue();
            _sampleValue = typeDescr.getDefaultValue();
        }
    }
    
    /**
     * Copies only what the superclass copies, so the display fields keep their initial values:
     * description is "" and the rest are null, zero or false.
     */
    public DisplayDescriptor(PropertyDescriptor descriptor) {
        super(descriptor);        
    }

    /**
     * Copies every display field by reference, so mutable values such as the format are shared
     * with the source. Calling getTypeDescriptor on the source may make the source resolve and
     * cache its own descriptor.
     */
    public DisplayDescriptor(DisplayDescriptor descriptor) {
        this((PropertyDescriptor) descriptor);
        
        _defaultValue = descriptor.getDefaultValue();
        _sampleValue = descriptor.getSampleValue();
        _editor = descriptor.getEditor();
        _sortOrder = descriptor.getSortOrder();
        _description = descriptor.getDescription();
        _popup = descriptor.isPopup();
        _highlight = descriptor.getHighlight();
        _typeDescriptor = descriptor.getTypeDescriptor();
        _groupName = descriptor.getGroupName();
        _evaluator = descriptor.getEvaluator();
        _format = descriptor.getFormat();
        _validator = descriptor.getValidator();
    }
    
    public TypeDescriptor getTypeDescriptor() {
        if (_typeDescriptor == null) {
            _typeDescriptor = TypeRegistry.getDefault().getType(getType());
        }
        return _typeDescriptor;
    }
    
    public Object getDefaultValue() {
        return _defaultValue;
    }
    
    public void setDefaultValue(Object defaultValue) {
        // A null default falls back to the type's default value when one exists; otherwise null is
        // stored.
        if(defaultValue == null) {
            TypeDescriptor td = getTypeDescriptor();
            if (td != null && td.getDefaultValue() != null)
                defaultValue = td.getDefaultValue();
        }
        _defaultValue = defaultValue;
    }
    
    public Object getSampleValue() {
        return _sampleValue;
    }
    
    public void setSampleValue(Object sampleValue) {
        _sampleValue = sampleValue;
    }
    
    public ValidationDescriptor getValidator() {
        return _validator;
    }
    
    public void setValidator(ValidationDescriptor validator) {
        _validator = validator;
    }
    
    public EditorDescriptor getEditor() {
        return _editor;
    }
    
    public void setEditor(EditorDescriptor editor) {
        _editor = editor;
    }

    public int getSortOrder() {
        return _sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        _sortOrder = sortOrder;
    }

    public boolean isPopup() {
        return _popup;
    }

    public void setPopup(boolean popup) {
        _popup = popup;
    }

    public HighlightStyle getHighlight() {
        return _highlight;
    }

    public void setHighlight(HighlightStyle highlight) {
        _highlight = highlight;
    }

    @Override
    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        // Null is turned into an empty string, so a cleared description reads back as "".
        _description = description == null ? "" : description;
    }
    
    public String getGroupName() {
        return _groupName;
    }
    
    public void setGroupName(String groupName) {
        _groupName = groupName;
    }
    
    public Format getFormat() {
        return _format;
    }
    
    public void setFormat(Format format) {
        _format = format;
    }

    public void setEvaluator(Evaluator evaluator) {
        _evaluator = evaluator;
    }

    public Evaluator getEvaluator() {
        return _evaluator;
    }

    @Override
    public List<PropertyDescriptor> getLinkedProperties() {
        Evaluator evaluator = getEvaluator();
        Object defaultValue = getDefaultValue();
        // For example, a default of "$property(a)" with a Replacement evaluator links one String
        // property named a.
        if(evaluator != null && defaultValue instanceof String) {
            return evaluator.getLinkedProperties((String)defaultValue);
        }
        return super.getLinkedProperties();
    }

    @Override
    protected Object evaluate(Object oldValue, DataSource inputs) {
        Evaluator evaluator = getEvaluator();
        Object defaultValue = getDefaultValue();
        // In the formula case oldValue is ignored and the result comes from evaluating the default
        // string against inputs.
        if(evaluator != null && defaultValue instanceof String) {
            return evaluator.evaluate((String)defaultValue, inputs);
        }
        return super.evaluate(oldValue, inputs);
    }

    @Override
    public boolean deepEquals(PropertyDescriptor other) {
        if(!(other instanceof DisplayDescriptor)) {
            return false;
        }
        DisplayDescriptor that = (DisplayDescriptor) other;

        // Sort order, popup, highlight, format, evaluator, validator and editor are not compared,
        // so descriptors that differ only in these count as equal.
        return super.deepEquals(that) &&
                Objects.equals(getTypeDescriptor(), that.getTypeDescriptor()) &&
                Objects.equals(_description, that._description) &&
                Objects.equals(_sampleValue, that._sampleValue) &&
                Objects.equals(_defaultValue, that._defaultValue) &&
                Objects.equals(_groupName, that._groupName)
                ;
    }

    /**
     * not as deep as 'deepEquals(...)', provides half-way check
     * 
     * @param other other property descriptor
     * @return boolean
     */
    public boolean semiDeepEquals(PropertyDescriptor other) {
        if(!(other instanceof DisplayDescriptor)) {
            return false;
        }
        DisplayDescriptor that = (DisplayDescriptor) other;

        // Compares only the superclass state, the default value and the group name.
        return super.deepEquals(that) &&
                Objects.equals(_defaultValue, that._defaultValue) &&
                Objects.equals(_groupName, that._groupName)
                ;
    }
}
