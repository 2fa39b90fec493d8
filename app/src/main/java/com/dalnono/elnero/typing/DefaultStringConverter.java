/*
 * Converts strings to objects of a requested class and back by delegating to a Simple XML
 * Transformer built from the given Matcher. A lazily created shared instance uses
 * TransformMatcher. Null or empty strings read as null, and null objects write as null.
 */
package com.dalnono.elnero.typing;

import com.dalnono.elnero.typing.transforms.TransformMatcher;
import com.dalnono.elnero.util.StringUtilities;

import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transformer;

public class DefaultStringConverter implements StringConverter {
    private Transformer _transformer;    
    private static DefaultStringConverter _default;
    
    public DefaultStringConverter(Matcher matcher) {
        _transformer = new Transformer(matcher);
    }
    
    public static DefaultStringConverter instance() {
        // The shared instance is built on the first call and reused afterward.
        if(_default == null) {
            _default = new DefaultStringConverter(new TransformMatcher());
        }
        return _default;
    }
    
    @Override
    public Object convertFrom(String string, Class clazz)  throws IllegalArgumentException {
        if(StringUtilities.isNullOrEmpty(string))
            return null;
        
        try {
            return _transformer.read(string, clazz);         
        }
        catch(Exception ex) {
            // Any transformer failure becomes an IllegalArgumentException naming the value and
            // class, with the original exception kept as the cause.
            throw new IllegalArgumentException ("Cannot convert " + string + " to " + clazz, ex);
        }
    }

    @Override
    public String convertTo(Object object, Class clazz)  throws IllegalArgumentException  {
        if(object == null)
            return null;
        
        try {
            return _transformer.write(object, clazz);         
        }
        catch(Exception ex) {
            throw new IllegalArgumentException ("Cannot convert " + object + " of " + clazz + " to string", ex);
        }
    }
}
