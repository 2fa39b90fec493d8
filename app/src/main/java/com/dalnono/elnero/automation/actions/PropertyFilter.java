/*
 * Builds entity filters that test one entity property, or the entity's inherited value when no
 * property name is given, against numeric bounds or against the equalTo, like and matches
 * settings. createEntityFilter gathers the settings from the action and hands them to the
 * EntityPropertyFilter constructor, which also reads like, matches and ignoreCase directly from
 * the enclosing action. Each pass call takes the numeric path whenever any bound is set. Otherwise
 * it falls back to a value match that rejects entities with no value.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.automation.PropertySupport;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.typing.PropertyDescriptor;

class PropertyFilter extends NumericFilterSupport {
    public PropertyFilter() {
        super("property");
    }

    /**
     * The name comes from the action's value or its "property" setting and defaults to "". An
     * empty name later makes the filter read the entity's inherited value instead of a named
     * property.
     */
    protected String getPropertyName() {
        return getValueOrProperty("property", "").toString();
    }       

    protected Object getEqualTo() {
        return getProperty("equalTo");
    }
    
    @Override
    protected Payloads.EntityFilter createEntityFilter(AutomationContext ctx, boolean invert) {
        return createEntityFilter(
                ctx, 
                getPropertyName(),
                getEqualTo(),
                getMoreThan(), 
                getLessThan(), 
                getMoreThanOrEqual(), 
                getLessThanOrEqual(), 
                invert);
    }
    
    /**
     * Builds the filter from explicit arguments; the override above feeds it from the action's
     * settings.
     */
    protected Payloads.EntityFilter createEntityFilter(
        AutomationContext ctx,
        String propertyName, 
        Object equalTo, 
        double moreThan, 
        double lessThan, 
        double moreThanOrEqual, 
        double lessThanOrEqual, 
        boolean invert) {
        return new EntityPropertyFilter(
                ctx,
                propertyName, 
                equalTo, 
                moreThan, 
                lessThan, 
                moreThanOrEqual, 
                lessThanOrEqual, 
                invert);
    }
            
    protected class EntityPropertyFilter extends InvertEntityFilter {
        private final Object _equalTo;
        private final Object _like;
        private final Object _matches;
        private final boolean _ignoreCase;
        private final double _moreThan;
        private final double _lessThan;
        private final double _moreThanOrEqual;
        private final double _lessThanOrEqual;
        private PropertyDescriptor _property;
        private EntityRegistry _registry;

        public EntityPropertyFilter(
                AutomationContext ctx,
                String propertyName, 
                Object equalTo, 
                double moreThan, 
                double lessThan, 
                double moreThanOrEqual, 
                double lessThanOrEqual, 
                boolean invert) {
            super(ctx, invert);
            // _matches and _like come from the enclosing action's settings rather than from
            // constructor arguments, so a caller of the overload cannot supply them.
            _matches = PropertyFilter.this.getProperty("matches");
            _like = PropertyFilter.this.getProperty("like");
            _equalTo = equalTo;
            _moreThan = moreThan;
            _lessThan = lessThan;
            _moreThanOrEqual = moreThanOrEqual;
            _lessThanOrEqual = lessThanOrEqual;
            // A null or empty name leaves _property null, which makes getPropertyValue read the
            // entity's inherited value through the registry.
            if(propertyName != null && !propertyName.isEmpty()){
                _property = new PropertyDescriptor(Object.class, propertyName);
            }
            // When present, the ignoreCase setting must be a Boolean, since any other type makes
            // this cast throw.
            _ignoreCase = (Boolean) PropertyFilter.this.getProperty("ignoreCase", Boolean.FALSE);
            // The registry belongs to the target graph and is used only to resolve inherited
            // values.
            _registry = EntityRegistry.forGraphID(ctx.getTargetGraphID());
        }

        public Object getEqualTo() {
            return _equalTo;
        }
        
        @Override
        public boolean pass(ElneroEntity entity) {
            Object value = getPropertyValue(entity);
            // Example: with only moreThan set to 5, useNumericFilter is true because 5 differs
            // from -MAX_VALUE, so equalTo, like and matches are never consulted.
            if(useNumericFilter()){
                // A missing or non-numeric value becomes NaN, which fails every bound in the
                // check.
                double number = PropertySupport.getNumber(value, Double.NaN);
                // Double.MIN_VALUE is passed in the equal-to position instead of _equalTo, so
                // equality only takes part on the non-numeric path.
                return NumericFilterSupport.check(number, Double.MIN_VALUE, _moreThan, _lessThan, _moreThanOrEqual, _lessThanOrEqual);
            }
            else{
                if(value != null){
                    return ValueUtilities.matches(
                            value, 
                            getEqualTo(),
                            getLike(), 
                            getMatches(), 
                            ignoreCase());
                }
                else{
                    // A missing value fails here even when every match setting is unset.
                    return false;
                }
            }
        }
        
        public Object getLike() {
            return _like;
        }

        public Object getMatches() {
            return _matches;
        }
        
        public PropertyDescriptor getPropertyDescriptor(){
            return _property;
        }

        public boolean ignoreCase() {
            return _ignoreCase;
        }
        
        private Object getPropertyValue(ElneroEntity entity){
            if(getPropertyDescriptor() == null){
                return InheritanceHelper.getValue(getRegistry(), entity);
            }
            else{
                return entity.getValue(getPropertyDescriptor());
            }
        }

        public EntityRegistry getRegistry() {
            return _registry;
        }
        
        private String toString(ElneroEntity entity){
            Object value = InheritanceHelper.getValue(getContext().getEntityRegistry(), entity);
            return value == null ? null : value.toString();
        }
        
        /**
         * -MAX_VALUE and MAX_VALUE act as "unset" markers for the lower and upper bound, and
         * MIN_VALUE and MAX_VALUE for the or-equal bounds; any bound set switches to numeric mode.
         */
        private boolean useNumericFilter(){
            return _moreThan != -Double.MAX_VALUE || _lessThan != Double.MAX_VALUE
                    || _moreThanOrEqual != Double.MIN_VALUE || _lessThanOrEqual != Double.MAX_VALUE;
        }
    }
}
