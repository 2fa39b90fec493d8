/*
 * Provides the process-wide spec action registry. It uses an implementation registered in the
 * global Lookup if one exists, or else a built-in one that indexes each SpecAction found in Lookup
 * by its type name.
 */
package com.dalnono.elnero.entity.api;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.Lookup;

public abstract class SpecActionRegistry
{
    private static SpecActionRegistry _instance;
    
    /**
     * The first result is cached, so implementations or actions registered in Lookup afterwards
     * are not picked up.
     */
    public static SpecActionRegistry getDefault(){
        if(_instance == null){
            _instance = Lookup.getDefault().lookup(SpecActionRegistry.class);
            if(_instance == null){
                _instance = new DefaultSpecActionRegistry();
            }
        }
        return _instance;
    }
    
    public abstract Collection<SpecAction> getActions();
    
    public abstract SpecAction getAction(String name);
    
    private static class DefaultSpecActionRegistry extends SpecActionRegistry{
        private Map<String, SpecAction> _actions;
    
        /**
         * Actions sharing a type name overwrite each other, and the last one in lookup order wins.
         */
        public DefaultSpecActionRegistry(){
            Collection<? extends SpecAction> actions = Lookup.getDefault().lookupAll(SpecAction.class);
            _actions = new HashMap<String, SpecAction>(actions.size());
            for(SpecAction action : actions){
                _actions.put(action.getTypeName(), action);
            }
        }
        
        public Collection<SpecAction> getActions(){
            return Collections.unmodifiableCollection(_actions.values());
        }
        
        /**
         * An unknown name prints a warning to standard output and returns null, so callers must
         * check the result.
         */
        public SpecAction getAction(String name){
            SpecAction action = _actions.get(name);
            if(action == null)
                System.out.println("Warning - The following spec action was not found: " + name);
            return action;
        }
    }
}
