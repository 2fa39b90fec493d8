/*
 * Looks up a Swing Action in the Actions/<category>/ folder whose item id is the folder path plus
 * actionClass, and returns null when no item matches.
 */
package com.dalnono.elnero.util;

import javax.swing.Action;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/**
 * Utilities for interacting with actions.
 * 
 */
public class ActionUtils {
        
    public static Action getAction(String category, String actionClass) {
        String basePath = "Actions/" + category + "/";
        String nodeRef = basePath + actionClass;
        Lookup lookup = Lookups.forPath(basePath);
        // The null instance leaves the instance unconstrained, so only the Action type and the
        // exact id filter the match.
        Lookup.Template<Action> template = new Lookup.Template<Action>(Action.class, nodeRef, null);
        final Lookup.Item<Action> item = lookup.lookupItem(template);
        
        if(item != null) {
            return item.getInstance();
        }
        
        return null;
    }
}
