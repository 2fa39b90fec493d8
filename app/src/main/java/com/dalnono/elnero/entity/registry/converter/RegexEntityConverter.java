/*
 * Turns a string into an entity by matching it against a regular expression. init compiles the
 * pattern, and the setters supply either an ordered list of property names, one per capture group,
 * or a single main property; convertFrom then writes into the template entity it is given.
 * canConvertFrom accepts only strings that the whole pattern matches. When a group list is
 * present, each group fills its named property; otherwise the whole string goes into the main
 * property, or into the caller's value descriptor if the template has no such property.
 */
package com.dalnono.elnero.entity.registry.converter;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.ExceptionUtilities;
import com.dalnono.elnero.util.StringUtilities;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Entity converter that uses groups in a regex to create its
 * instances.
 *
 */
public class RegexEntityConverter extends AbstractEntityConverter {
    private static final Logger LOG = Logger.getLogger(RegexEntityConverter.class.getName());
    
    // The regex pattern for this entity.
    private Pattern _pattern;
    /**
     * Source text of _pattern, returned by toString so EntitySpecTranslator can write the regex
     * back out unchanged.
     */
    private String _patternString;

    //Used by entities that only have a single value property...
    private String _mainProperty;
    
    //The property names, in the order of the group, corresponding to the regex
    //groups that will be used to extract each property from.
    private List<String> _properties;
    

    /**
     * Init this instance.
     *
     * @param value The regex.
     * @throws PatternSyntaxException If the regex was invalid.
     */
    public void init(String value) throws PatternSyntaxException {
        _patternString = value;
        // DOTALL lets '.' match line breaks, so multi-line input can still match the whole
        // pattern.
        _pattern = Pattern.compile(value, Pattern.DOTALL);
    }
    
    public List<String> getProperties() {
        return _properties;
    }

    public void setProperties(List<String> properties) {
        _properties = properties;
    }
    
    public String getMainProperty() {
        return _mainProperty;
    }

    public void setMainProperty(String property) {
        _mainProperty = property;
    }
    
    @Override
    public boolean canConvertFrom(Object value, PropertyDescriptor valueDescriptor) {
        // matches() needs the entire string to match, not just a part of it; a converter whose
        // pattern never compiled refuses every value.
        if(_pattern != null && value instanceof String && _pattern.matcher((String)value).matches())
            return true;
        return false;
    }
    
    @Override
    public ElneroEntity convertFrom(Object value, ElneroEntity template, PropertyDescriptor valueDescriptor, boolean resetIfSamplePart) {
        if(_pattern != null && value instanceof String) {
            if(_properties != null && !_properties.isEmpty()) {
                setPropertiesFromGroups(value, template, resetIfSamplePart);
            }else{
                PropertyDescriptor mainPd = template.getProperties().get(_mainProperty);
                if(mainPd != null){
                    // The full input string is stored as is, and this branch does not check again
                    // that the pattern matches.
                    template.setValue(mainPd, value, true, resetIfSamplePart);
                }else if(valueDescriptor != null){
                    LOG.log(Level.WARNING, "The main property descriptor for entity of type {0} is null, using the inherited value property instead.", template.getTypeName());
                    template.setValue(valueDescriptor, value, true, resetIfSamplePart);
                }
            }
        }
        
        return template;
    }

    private void setPropertiesFromGroups(Object value, ElneroEntity template, boolean resetIfSamplePart) {
        Matcher matcher = _pattern.matcher((String)value);
        // Nothing is reset or set unless the pattern matches, so a non-matching value leaves the
        // template untouched.
        if(matcher.matches()){
            if(resetIfSamplePart){
                template.resetIfSamplePart();
            }
            
            // Group i feeds property i-1, and the loop stops when either runs out; e.g. pattern
            // (\w+)@(\w+) with properties [user, domain] on "a@b" sets user to "a" and domain to
            // "b".
            for (int i = 1; i <= matcher.groupCount() && i <= _properties.size(); i++) {
                String propertyName = _properties.get(i - 1);
                if(!StringUtilities.isNullOrEmpty(propertyName)){
                    PropertyDescriptor pd = template.getProperties().get(propertyName);
                    
                    if (pd != null) {
                        String groupStr = matcher.group(i);

                        // An optional group that did not take part in the match yields null and
                        // leaves its property untouched.
                        if(groupStr != null)
                            try {
                                template.setValue(pd, groupStr);
                            } catch (Exception ex) {
                                // A failure on one property is only logged, so the remaining
                                // groups are still applied.
                                LOG.log(Level.WARNING, ExceptionUtilities.toDescriptiveOneLiner(ex));
                            }
                    }
                }
            }
        }
    }
    
    @Override
    public String toString(){
        return _patternString;
    }

    public int getPriority() {
        return 10;
    }
}
