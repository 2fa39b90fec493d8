/*
 * Filter action that reads its invert property and builds the filtered payload from an entity
 * filter supplied by subclasses.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.automation.Payloads;

public abstract class InvertFilter extends AbstractFilter {
        
    public InvertFilter(String name){
        super(name);
    }
    
    public InvertFilter(String name, boolean evaluateLazily) {
        super(name, evaluateLazily);
    }
    
    public boolean getInvert(){
        // The property is read each time a filtered payload is built; it defaults to false when
        // absent.
        return (boolean)getProperty("invert", false);
    }

    @Override
    protected Payload createFilteredPayload(AutomationContext ctx, Payload payload) {
        return Payloads.filtered(payload, createEntityFilter(ctx, getInvert()));
    }
    
    protected abstract Payloads.EntityFilter createEntityFilter(AutomationContext ctx, boolean invert);
}
