/*
 * Base for filter actions: start picks the input (the passed payload, or every entity in the
 * target graph when the "scope" property is "global"), lets the subclass narrow it, caps the
 * result by the "limit" property and hands it to the callback. Evaluation is lazy by default; when
 * it is turned off, the result is cloned before completion.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.core.ElneroEntity;

public abstract class AbstractFilter extends AbstractAction {
    private final boolean _evaluateLazily;

    public AbstractFilter(String name) {
        this(name, true);
    }

    public AbstractFilter(String name, boolean evaluateLazily) {
        super(name);
        _evaluateLazily = evaluateLazily;
    }

    @Override
    public void start(AutomationContext ctx, Payload payload, Action.Callback cb) {
        if(useWholeGraphAsInput()) {
            payload = Payloads.all(ctx.getTargetGraphID());
        }
        
        payload = createFilteredPayload(ctx, payload);
        payload = limitEntities(payload);
        
        if(!_evaluateLazily) {
            payload = Payloads.clone(payload);
        }
        
        cb.completed(payload);
    }
    
    /**
     * A new counting filter is made on each call, so the cap starts again from zero every time
     * start runs.
     */
    public Payload limitEntities(Payload payload) {
        return Payloads.filtered(payload, new LimitEntityFilter((Integer) getProperty("limit", -1)));
    }
    
    public boolean useWholeGraphAsInput() {
        Object scope = getProperty("scope", "local");
        return "global".equals(scope);
    }
    
    protected abstract Payload createFilteredPayload(AutomationContext ctx, Payload payload);
    
    private class LimitEntityFilter implements Payloads.EntityFilter {
        private final int _limit;
        private int _count = 0;

        public LimitEntityFilter(int limit) {
            _limit = limit;
        }
    
        @Override
        public boolean include(ElneroEntity entity) {
            boolean include = false;
            // -1 means no limit; otherwise the first limit entities seen are kept, so 0 or any
            // other negative value keeps none.
            if(_limit == -1)
                include = true;
            else if(_count < _limit) {
                _count++;
                include = true;
            }
            
            return include;
        }
    }
}
