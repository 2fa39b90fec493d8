/*
 * Supplies one process-wide handler for reporting invalid names on entity properties. getDefault
 * asks the NetBeans global Lookup for an implementation and falls back to a private handler that
 * ignores every call.
 */
package com.dalnono.elnero.typing;

import org.openide.util.Lookup;

public abstract class TypeNameValidatorLogger {
    public abstract void handleIfInvalid(String entityName, String entityDisplayName, String propertyName, String graphMlId);
    
    private static TypeNameValidatorLogger _default;

    
    /**
     * Synchronized so the lookup runs only once, and its result, registered or fallback, is cached
     * for every later call.
     */
    public static synchronized TypeNameValidatorLogger getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(TypeNameValidatorLogger.class);
            if (_default == null) {
                _default = new DefaultTypeNameValidatorLogger();
            }
        }
        return _default;
    }        
    
    private static class DefaultTypeNameValidatorLogger extends TypeNameValidatorLogger{
        @Override
        public void handleIfInvalid(String entityName, String entityDisplayName, String propertyName, String graphMlId) {
            //do nothing
        }
    }
}
