/*
 * Finds actions by name, using the registry found in the global lookup or else a fallback that
 * finds none.
 */
package com.dalnono.elnero.automation;

import org.openide.util.Lookup;

public abstract class ActionRegistry {
    
    public static ActionRegistry getDefault(){
        ActionRegistry registry = Lookup.getDefault().lookup(ActionRegistry.class);
        // Without a registered registry, callers get one whose get returns null for every name,
        // never a null registry.
        if (registry == null) {
            registry = new EmptyActionRegistry();
        }
        return registry;
    }
    
    public abstract Action get(String name);
    
    private static class EmptyActionRegistry extends ActionRegistry {
        @Override
        public Action get(String name) {
            return null;
        }
    }
}
