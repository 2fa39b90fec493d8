/*
 * Bridges InvertFilter's two-argument factory to one that also receives all five numeric bounds,
 * reading them from the action's properties when the filter is built.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payloads;

abstract class NumericFilter extends NumericFilterSupport {
    public NumericFilter(String name){
        super(name);
    }
    
    public NumericFilter(String name, double equalTo) {
        super(name, equalTo);
    }
    
    public NumericFilter(String name, double moreThan, double lessThan) {
        super(name, moreThan, lessThan);
    }
    
    @Override
    protected Payloads.EntityFilter createEntityFilter(AutomationContext ctx, boolean inverted) {
        return createEntityFilter(
                ctx,
                getNumericEqualTo(),
                getMoreThan(),
                getLessThan(),
                getMoreThanOrEqual(), 
                getLessThanOrEqual(),
                inverted);
    }

    protected abstract Payloads.EntityFilter createEntityFilter(AutomationContext ctx, double equalTo, 
            double moreThan, double lessThan, double moreThanOrEqual, double lessThanOrEqual, boolean inverted);    
}
