/*
 * Simple XML form of one field. Name and type are required attributes, flags and texts are
 * optional attributes, and the default and sample values are child elements. Display name,
 * validator and display descriptor go through annotated method pairs that turn redundant values
 * into null, so Simple omits them. DisplayDescriptorTranslator fills it when writing and reads it
 * back into a DisplayDescriptor.
 */
package com.dalnono.elnero.typing.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Stub class for persisting.
 * 
 */
@Root(name="Field", strict=false)
public class FieldStub {
    /**
     * Required, so Simple fails to read XML that has no name attribute.
     */
    @Attribute(name="name")
    private String _name;
    private String _displayName;
    @Attribute(name="type")
    private String _type;
    /**
     * A missing nullable attribute leaves this at true, while hidden and readonly stay false.
     */
    @Attribute(required=false, name="nullable")
    private boolean _nullable = true;
    @Attribute(required=false, name="hidden")
    private boolean _hidden = false;
    @Attribute(required=false, name="readonly")
    private boolean _readonly = false;
    @Attribute(required=false, name="description")
    private String _description;
    @Attribute(required=false, name="evaluator")
    private String _evaluator;
    /**
     * These two fields have no annotations; they are serialized through the method pairs further
     * down.
     */
    private ValidatorStub _validator;
    private DisplayDescriptorStub _displayDescriptor;
    @Element(name="DefaultValue", required=false)
    private String _defaultValue;
    @Element(name="SampleValue", required=false)
    private String _sampleValue;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    @Attribute(name="displayName", required=false)
    public String getDisplayName() {
        // Returning null when the display name equals the name drops the displayName attribute;
        // for example, name "age" with display name "age" writes no attribute, and on read the
        // display name stays null.
        if(getName().equals(_displayName))
            return null;
        return _displayName;
    }
    
    @Attribute(name="displayName", required=false)
    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public boolean isNullable() {
        return _nullable;
    }

    public void setNullable(boolean nullable) {
        this._nullable = nullable;
    }

    public boolean isHidden() {
        return _hidden;
    }

    public void setHidden(boolean hidden) {
        this._hidden = hidden;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public boolean isReadonly() {
        return _readonly;
    }

    public void setReadonly(boolean readonly) {
        _readonly = readonly;
    }
    
    @Element(name="RangeValidator", required=false)
    public RangeValidatorStub getRangeValidator(){
        // Only a RangeValidator is exposed to XML; any other ValidatorStub held here is not
        // written.
        if(getValidator() instanceof RangeValidatorStub)
            return (RangeValidatorStub)getValidator();
        return null;
    }
    
    @Element(name="RangeValidator", required=false)
    public void setRangeValidator(RangeValidatorStub validator){
        _validator = validator;
    }

    public ValidatorStub getValidator() {
        return _validator;
    }

    public void setValidator(ValidatorStub validator) {
        _validator = validator;
    }
    
    /**
     * Never returns null, because it creates an empty stub on demand, which lets translators set
     * group, format and editor without checks.
     */
    public DisplayDescriptorStub getDisplayDescriptor(){
        if(_displayDescriptor == null)
            _displayDescriptor = new DisplayDescriptorStub();
        return _displayDescriptor;
    }
    
    @Element(name="DisplayDescriptor", required=false)
    public DisplayDescriptorStub getDisplayDescriptorInternal(){
        // Returns null both for a stub whose isDefault holds and for one never created.
        if (_displayDescriptor != null && _displayDescriptor.isDefault())
            return null;
        return _displayDescriptor;
    }
    
    @Element(name="DisplayDescriptor", required=false)
    public void setDisplayDescriptorInternal(DisplayDescriptorStub displayDescriptor){
        _displayDescriptor = displayDescriptor;
    }

    public String getDefaultValue() {
        return _defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this._defaultValue = defaultValue;
    }

    public String getSampleValue() {
        return _sampleValue;
    }

    public void setSampleValue(String sampleValue) {
        this._sampleValue = sampleValue;
    }

    public String getEvaluator() {
        return _evaluator;
    }

    public void setEvaluator(String calculation) {
        this._evaluator = calculation;
    }
}
