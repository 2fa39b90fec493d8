/*
 * Declares a map from action classes to documentation text, created empty, and a per-action lookup
 * for documentation HTML.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.Action;

import java.util.HashMap;
import java.util.Map;

public class ActionDocumentationProvider {
    private final Map<Class<? extends Action>, String> _docs;
    
    public ActionDocumentationProvider() {
        _docs = new HashMap<Class<? extends Action>, String>();
        
    }
    
    public String getDocumentationHtml(Action action) {
        return null;
    }

}
