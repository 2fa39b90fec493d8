/*
 * Pairs a type name and a Java class with a StringConverter, an optional default value and an
 * optional FormatAdapter. Conversion in both directions goes through the converter. When a value
 * is turned into a string, the default value stands in for null. Formats are available only after
 * a FormatAdapter has been set.
 */
package com.dalnono.elnero.typing;

import com.dalnono.elnero.typing.convert.DefaultStringConverter;
import com.dalnono.elnero.typing.convert.StringConverter;
import com.dalnono.elnero.util.StringUtilities;

import java.text.Format;

public class TypeDescriptor {
    private String _typeName;
    private Class _class;
    private StringConverter _converter;
    private Object _defaultValue;
    private FormatAdapter _formatAdapter;

    public TypeDescriptor(String typeName, Class clazz) {
        // The cast makes the StringConverter overload explicit, so the default value stays null.
        this(typeName, clazz, (StringConverter)null);
    }

    public TypeDescriptor(String typeName, Class clazz, Object defaultValue) {
        this(typeName, clazz, null, defaultValue);
    }

    public TypeDescriptor(String typeName, Class clazz, StringConverter converter) {
        this(typeName, clazz, converter, null);
    }

    /**
     * A null converter is replaced by DefaultStringConverter.instance(), so getConverter never
     * returns null.
     */
    public TypeDescriptor(String typeName, Class clazz, StringConverter converter, Object defaultValue) {
        _typeName = typeName;
        _class = clazz;
        if(converter != null)
            _converter = converter;
        else
            _converter = DefaultStringConverter.instance();
        _defaultValue = defaultValue;
    }

    public String getTypeName() {
        return _typeName;
    }

    public Class getType() {
        return _class;
    }

    public StringConverter getConverter() {
        return _converter;
    }
    
    public Object getDefaultValue() {
        return _defaultValue;
    }
    
    public boolean isArrayType() {
        return _class.isArray();
    }
    
    /**
     * Gives the element type for array classes and the class itself otherwise: String[] gives
     * String, and Integer gives Integer.
     */
    public Class getComponentType() {
        if(isArrayType())
            return _class.getComponentType();
        else
            return getType();
    }
    
    /**
     * Parses text into the described class through the converter.
     */
    public Object convert(String value) throws IllegalArgumentException {
        return getConverter().convertFrom(value, getType());
    }

    /**
     * Converts the value to a string using this type's converter.
     * A null value is replaced by the default value first.
     *
     * @param value The property value
     * @return A converted string version of the value, or null if there is no value.
     */
    public String convert(Object value) {
        if (value == null) {
            // The default value is used only when the caller passes null; if both are null, the
            // result is null and the converter is never called.
            value = getDefaultValue();
        }
        if (value == null) {
            return null;
        }
        
        String converted = getConverter().convertTo(value, getType());
        // The converted text goes through StringUtilities.escapeRTLBidiText before it is returned.
        converted = StringUtilities.escapeRTLBidiText(converted);
        return converted;
    }

    public Format getFormat(String formatString){
        // Without a FormatAdapter both format lookups return null, and FormattedConverter then
        // falls back to plain Converter conversion.
        if(_formatAdapter != null)
            return getFormatAdapter().getFormat(formatString);
        return null;
    }

    public String getFormatString(Format format){
        if(_formatAdapter != null)
            return getFormatAdapter().getFormatString(format);
        return null;
    }

    public FormatAdapter getFormatAdapter() {
        return _formatAdapter;
    }

    public void setFormatAdapter(FormatAdapter formatAdapter) {
        _formatAdapter = formatAdapter;
    }
    
    
    
    @Override
    public String toString() {
        return getTypeName();
    }
}
