/*
 * Entity filter base that applies an invert flag on top of a subclass's pass test and keeps the
 * automation context for subclasses.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.core.ElneroEntity;

public abstract class InvertEntityFilter implements Payloads.EntityFilter {
    private final AutomationContext _ctx;
    private final boolean _invert;
        
    public abstract boolean pass(ElneroEntity entity);
    
    public InvertEntityFilter(AutomationContext ctx, boolean invert){
        _ctx = ctx;
        _invert = invert;
    }
    
    public AutomationContext getContext(){
        return _ctx;
    }
    
    public boolean getInvert(){
        return _invert;
    }

    @Override
    public boolean include(ElneroEntity entity) {
        // XOR gives the following results: pass true with invert false includes, pass true with
        // invert true excludes, and pass false with invert true includes.
        return pass(entity) ^ getInvert();
    }
}
