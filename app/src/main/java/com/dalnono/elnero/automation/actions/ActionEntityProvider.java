/*
 * Maps an action to an entity type name by looking up its runtime class first and then each
 * superclass in turn until one is registered.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.actions.userfilter.UserFilterAction;

import java.util.HashMap;
import java.util.Map;

public class ActionEntityProvider {
    private final Map<Class, String> _types;
    
    public ActionEntityProvider() {
        _types = new HashMap<Class, String>();
        
        _types.put(Object.class, "elnero.MachineAction");
        _types.put(AbstractFilter.class, "elnero.FilterAction");
        _types.put(AbstractAction.class, "elnero.MachineAction");
        _types.put(RunTransformAction.class, "elnero.MachineTransformAction");
        _types.put(UserFilterAction.class, "elnero.UserFilterAction");
        _types.put(StatusAction.class, "elnero.MachineInfoAction");
        _types.put(LogAction.class, "elnero.MachineInfoAction");
    }
    
    public String getEntityType(Action action) {
        if(action == null)
            return null;
        
        return getEntityType(action.getClass());
    }
    
    /**
     * Because Object itself is registered as "elnero.MachineAction", every class chain ends in a
     * match; e.g. DeleteAction is not listed, so the lookup falls to AbstractAction and yields
     * "elnero.MachineAction", while an exact entry such as LogAction wins before any superclass.
     */
    private String getEntityType(Class action) {
        if(action == null)
            return null;
        
        String type = _types.get(action);
        if(type != null)
            return type;
        
        Class sclazz = action.getSuperclass();
        if(sclazz == action)
            return null;
        
        return getEntityType(sclazz);
    }
}
