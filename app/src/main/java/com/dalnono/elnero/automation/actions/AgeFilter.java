/*
 * Numeric filter on age: each entity's date of birth is read from a variable store, and its age,
 * counted in seconds against one fixed instant, is tested against the configured bounds.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.typing.types.DateTime;

class AgeFilter extends NumericFilter {
    private static final String DOB_VARIABLE = "elnero.automation.dob";

    public AgeFilter() {
        super("age");
    }

    @Override
    protected Payloads.EntityFilter createEntityFilter(AutomationContext ctx, double equalTo, double moreThan, double lessThan, double moreThanOrEqual, double lessThanOrEqual, boolean invert) {
        // The clock is read once per filter, so every entity in a run is measured against the same
        // instant.
        long now = System.currentTimeMillis();
        return new EntityFilterImpl(ctx, now, equalTo, moreThan, lessThan, moreThanOrEqual, lessThanOrEqual, invert);
    }

    private class EntityFilterImpl extends NumericFilterSupport.NumericEntityFilter {

        private long _now;
        
        public EntityFilterImpl(AutomationContext ctx, long now, double equalTo, double moreThan, double lessThan, double moreThanOrEqual, double lessThanOrEqual, boolean invert) {
            super(ctx, equalTo, moreThan, lessThan, moreThanOrEqual, lessThanOrEqual, invert);
            _now = now;
        }

        @Override
        public boolean pass(ElneroEntity entity) {
            DateTime dob = (DateTime) VariableStore.getValue(getContext(), entity, DOB_VARIABLE, true);
            boolean keep = false;
            // Entities with no stored date of birth never pass.
            if (dob != null) {
                long delta = _now - dob.getTime();
                // Milliseconds are divided by 1000 and truncated, e.g. a delta of 90,500 ms gives
                // an age of 90.
                int age = (int) (delta / 1000d);
                if (NumericFilterSupport.check(age, getEqualTo(), getMoreThan(), getLessThan(), getMoreThanOrEqual(), getLessThanOrEqual())) {
                    keep = true;
                }
            }
            return keep;
        }

    }
}
