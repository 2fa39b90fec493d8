/*
 * Base for yes/no entity filters: a subclass implements matches, and the honouring of the invert
 * property is handled by InvertFilter and InvertEntityFilter.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.core.ElneroEntity;

abstract class FilterSupport extends InvertFilter {
    public FilterSupport(String name){
        super(name);
    }
    
    public FilterSupport(String name, boolean evaluateLazily) {
        super(name, evaluateLazily);
    }
    
    @Override
    protected Payloads.EntityFilter createEntityFilter(AutomationContext ctx, boolean inverted) {
        return new EntityFilterImpl(ctx, inverted);
    }
    
    protected abstract boolean matches(ElneroEntity entity);
    
    /**
     * A non-static inner class, so pass can call the enclosing filter's matches.
     * InvertEntityFilter.include then XORs that result with the invert flag.
     */
    private class EntityFilterImpl extends InvertEntityFilter{

        public EntityFilterImpl(AutomationContext ctx, boolean inverted) {
            super(ctx, inverted);
        }                

        @Override
        public boolean pass(ElneroEntity entity) {
            return matches(entity);
        }            
    }
}
