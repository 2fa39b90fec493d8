/*
 * Filter that always takes the whole target graph as input and keeps every entity in it.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.core.ElneroEntity;

public class AllFilter extends FilterSupport {

    public AllFilter() {
        super("all");
    }

    @Override
    public boolean useWholeGraphAsInput() {
        return true;
    }
    
    @Override
    protected boolean matches(ElneroEntity entity) {
        return true;
    }
}
