/*
 * Holds numeric bound settings for filters and tests a value against them. The exact value is
 * stored as the action value, and the range ends are stored as properties. Getters read the
 * properties with sentinel defaults, and check applies an exact match or a range.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.AutomationContext;

abstract class NumericFilterSupport extends InvertFilter {

    public NumericFilterSupport(String name) {
        super(name);
    }

    /**
     * The exact value becomes the action value, which getNumericEqualTo reads.
     */
    public NumericFilterSupport(String name, double equalTo) {
        this(name);
        setValue(equalTo);
    }

    public NumericFilterSupport(String name, double moreThan, double lessThan) {
        this(name);
        putProperty("moreThan", moreThan);
        putProperty("lessThan", lessThan);
    }
    
    public double getMoreThan(){
        // When no bound is set, the negative of Double.MAX_VALUE is passed as the default, so the
        // lower limit accepts almost any value.
        return getNumber(getProperty("moreThan"), -Double.MAX_VALUE);
    }
    
    public double getMoreThanOrEqual(){
        return getNumber(getProperty("equalOrMoreThan"), Double.MIN_VALUE);
    }
    
    public double getLessThan(){
        return getNumber(getProperty("lessThan"), Double.MAX_VALUE);
    }
    
    public double getLessThanOrEqual(){
        return getNumber(getProperty("equalOrLessThan"), Double.MAX_VALUE);
    }
    
    public double getNumericEqualTo(){
        return getNumber(getValue(), Double.MIN_VALUE);
    }    
    
    // Double.MIN_VALUE and Double.MAX_VALUE mark bounds that were not set
    protected static boolean check(double value, double equalTo, double moreThan, double lessThan, 
            double moreThanOrEqual, double lessThanOrEqual){
        // A set exact value overrides every range bound. For example, with equalTo 3, a value of 3
        // passes and 4 fails, whatever the range is.
        if(equalTo != Double.MIN_VALUE){
            return value == equalTo;
        }
        boolean result;
        // The inclusive bound, when set, replaces the strict one on each side. For example, with
        // moreThan 2, lessThan 5 and no inclusive bounds, 3 gives true because 3 > 2 and 3 < 5,
        // while 5 fails.
        if(moreThanOrEqual != Double.MIN_VALUE){
            result = value >= moreThanOrEqual;
        }
        else{
            result = value > moreThan;
        }
        if(lessThanOrEqual != Double.MAX_VALUE){
            result = result && value <= lessThanOrEqual;
        }
        else{
            result = result && value < lessThan;
        }
        return result;
    }
    
    /**
     * Keeps the bounds fixed when the filter is created, for subclasses to pass to check.
     */
    protected static abstract class NumericEntityFilter extends InvertEntityFilter {
        private double _lessThan;
        private double _lessThanOrEqual;
        private double _moreThan;
        private double _moreThanOrEqual;
        private double _equalTo;

        public NumericEntityFilter(AutomationContext ctx, double equalTo, double moreThan, double lessThan, 
                double moreThanOrEqual, double lessThanOrEqual, boolean invert) {
            super(ctx, invert);

            _lessThan = lessThan;
            _moreThan = moreThan;
            _lessThanOrEqual = lessThanOrEqual;
            _moreThanOrEqual = moreThanOrEqual;
            _equalTo = equalTo;
        }        

        public double getLessThan() {
            return _lessThan;
        }

        public double getMoreThan() {
            return _moreThan;
        }
        
        public double getEqualTo() {
            return _equalTo;
        }

        public double getMoreThanOrEqual() {
            return _moreThanOrEqual;
        }

        public double getLessThanOrEqual() {
            return _lessThanOrEqual;
        }
    }
}
