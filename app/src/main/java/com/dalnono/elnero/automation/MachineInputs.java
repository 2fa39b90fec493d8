package com.dalnono.elnero.automation;

import com.dalnono.elnero.transform.descriptor.InheritedTypesProvider;

/**
 * The two fixed machine inputs: one that lets everything through to the steps after it, and one
 * that accepts nothing.
 */
public class MachineInputs {
    /**
     * One shared instance of each, since a FixedInput holds nothing but its flag.
     */
    private static final MachineInput PASS_THROUGH = new FixedInput(true);
    private static final MachineInput DENY_ALL = new FixedInput(false);

    private MachineInputs() {
    }

    /**
     * Accepts any payload, names no entity types and leaves the decision to the following steps.
     */
    public static MachineInput passThrough() {
        return PASS_THROUGH;
    }

    /**
     * Accepts no payload and no entity type.
     */
    public static MachineInput denyAll() {
        return DENY_ALL;
    }

    private static class FixedInput implements MachineInput {
        private final boolean _pass;

        FixedInput(boolean pass) {
            _pass = pass;
        }

        @Override
        public boolean continueCheck() {
            return _pass;
        }

        @Override
        public boolean isSatisfiedByAny(AutomationContext ctx, Payload initial, InheritedTypesProvider inheritedTypesProvider) {
            // Gives the same answer for every context, payload and type provider.
            return _pass;
        }

        @Override
        public String[] getSupportedEntityTypes() {
            // Null means no restriction on entity types, while an empty array means none is
            // supported; the two are not interchangeable.
            return _pass ? null : new String[0];
        }
    }
}
