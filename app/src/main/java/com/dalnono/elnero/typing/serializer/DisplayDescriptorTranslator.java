/*
 * Maps display descriptors to Simple field stubs for writing, and maps stubs back to descriptors
 * after reading. Writing fills a FieldStub in two passes, plain property data first and display
 * data second, and leaves out values that reading restores by default. Reading looks the type name
 * up in the default TypeRegistry and uses that TypeDescriptor to convert the string values.
 * Editors and validators are handed to translators that are created lazily per instance, and
 * evaluators come from EvaluatorFactory by name.
 */
package com.dalnono.elnero.typing.serializer;

import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorEnumeration;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.Evaluator;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts DisplayDescriptors to stubs or vice versa.
 * 
 */
public class DisplayDescriptorTranslator {
    private EditorTranslator _editorTranslator;
    private ValidatorTranslator _validatorTranslator;
    
    public List<FieldStub> translate(DisplayDescriptorEnumeration properties) 
        throws UnresolvedReferenceException{
        // Stubs are appended in the enumeration's iteration order, with one fresh FieldStub per
        // descriptor.
        List fields = new LinkedList();
        for (DisplayDescriptor displayDescriptor : properties) {
            FieldStub stub = new FieldStub();
            stub = translate(displayDescriptor, stub);
            fields.add(stub);
        }
        return fields;
    }
    
    public FieldStub translate(DisplayDescriptor from, FieldStub to)
        throws UnresolvedReferenceException {
        // The cast picks the PropertyDescriptor overload, which fills name, type and flags; the
        // DisplayDescriptor overload then adds evaluator, format, values, validator and editor.
        update(to, (PropertyDescriptor)from);
        update(to, from);
        return to;
    }

    private void update(FieldStub to, PropertyDescriptor from) {
        to.setName(from.getName());
        to.setDisplayName(from.getDisplayName());
        // The description is written only when it differs from the display name, so a field whose
        // description repeats its display name gets no description attribute.
        if(!from.getDisplayName().equals(from.getDescription()))
            to.setDescription(from.getDescription());
        // Stores the registry's name for the class, which translate(FieldStub) later resolves back
        // through TypeRegistry.getType(String).
        to.setType(getType(from.getType()).getTypeName());
        to.setHidden(from.isHidden());
        to.setNullable(from.isNullable());
        to.setReadonly(from.isReadonly());
    }
    
    private void update(FieldStub to, DisplayDescriptor from)
        throws UnresolvedReferenceException {
        to.setDisplayName(from.getDisplayName());
        to.setEvaluator(from.getEvaluator() == null ? null : from.getEvaluator().getName().toString());
        to.getDisplayDescriptor().setGroup(from.getGroupName());
        // The type descriptor renders the Format object as the string kept in the format
        // attribute.
        to.getDisplayDescriptor().setFormat(getType(from.getType()).getFormatString(from.getFormat()));
        // A default equal to the type's default is left out; on read, a missing DefaultValue is
        // replaced by td.getDefaultValue(), so the same value comes back.
        if(from.getDefaultValue() != null && !from.getDefaultValue().equals(from.getTypeDescriptor().getDefaultValue())){
            to.setDefaultValue(Converter.convertTo(from.getDefaultValue(), from.getType()));
        }
        to.setSampleValue(Converter.convertTo(from.getSampleValue(), from.getType()));
        to.setValidator(validatorTranslator().translate(from.getValidator()));
        to.getDisplayDescriptor().setEditor(editorTranslator().translate(from.getEditor()));
    }
    
    private static TypeDescriptor getType(Class type) {
        return TypeRegistry.getDefault().getType(type);
    }
    
    public DisplayDescriptorCollection translate(List<FieldStub> fields) 
        throws UnresolvedReferenceException{
        DisplayDescriptorCollection c = new DisplayDescriptorList();
        if (fields != null) {
            for (FieldStub field : fields) {
                c.add(translate(field));
            }
        }
        return c;
    }
    
    public DisplayDescriptor translate(FieldStub field) 
            throws UnresolvedReferenceException{
        String type = field.getType();
        TypeDescriptor td = TypeRegistry.getDefault().getType(type);
        // An unknown type name aborts the whole list, because translate(List) lets the exception
        // propagate.
        if(td == null)
            throw new UnresolvedReferenceException("The data type \"" + type + "\" is not known.");
        
        DisplayDescriptor descriptor =
                new DisplayDescriptor(td.getType(), field.getName(), field.getDisplayName());
        
        if(field.getDefaultValue() == null)
            descriptor.setDefaultValue(td.getDefaultValue());
        else
            descriptor.setDefaultValue(td.convert(field.getDefaultValue()));
        
        descriptor.setSampleValue(td.convert(field.getSampleValue()));
        
        descriptor.setHidden(field.isHidden());
        descriptor.setNullable(field.isNullable());
        descriptor.setReadonly(field.isReadonly());

        descriptor.setDescription(field.getDescription());
        
        // Only a RangeValidator element is read back into a validator; when there is none, the
        // descriptor's validator is not set.
        if(field.getRangeValidator() != null)
            descriptor.setValidator(validatorTranslator().translate(td, field.getRangeValidator()));
        
        // A null or unrecognised evaluator name gives null here, which leads to the fallback
        // below.
        Evaluator evaluator = EvaluatorFactory.create(field.getEvaluator());
        if (evaluator == null) {
            // fall back to an evaluator derived from a non-blank string default value
            Object defaultValue = descriptor.getDefaultValue();
            if (defaultValue instanceof String) {
                String defaultValueStr = (String) defaultValue;
                if(StringUtils.isNotBlank(defaultValueStr)) {
                    evaluator = EvaluatorFactory.createForDefaultValue(defaultValueStr);
                }
            }
        }
        descriptor.setEvaluator(evaluator);
        // When the XML had no DisplayDescriptor element, getDisplayDescriptor supplies an empty
        // stub, so this block then runs with format null, sort index 0 and group null.
        if(field.getDisplayDescriptor() != null){
            DisplayDescriptorStub dds = field.getDisplayDescriptor();
            // The format must be set before the editor is translated, because the option editor
            // copies parent.getFormat() from this descriptor.
            descriptor.setFormat(td.getFormat(dds.getFormat()));
            descriptor.setSortOrder(dds.getSortIndex());
            descriptor.setGroupName(dds.getGroup());
            if(dds.getEditor() != null)
                descriptor.setEditor(editorTranslator().translate(td, dds.getEditor(), descriptor));
        }
        
        return descriptor;
    }

    /**
     * Created on the first call and reused by later calls on this instance.
     */
    private EditorTranslator editorTranslator() {
        if(_editorTranslator == null)
            _editorTranslator = new EditorTranslator();
        return _editorTranslator;
    }

    private ValidatorTranslator validatorTranslator() {
        if(_validatorTranslator == null)
            _validatorTranslator = new ValidatorTranslator();
        return _validatorTranslator;        
    }
}
