package com.dalnono.elnero.automation.feeders;

import java.util.Collection;

import org.openide.util.Lookup;

/**
 * Handles the text one client sent to an automation server; every handler in the default Lookup
 * gets every request.
 */
public abstract class AutomationRequestHandler {
    public static Collection<? extends AutomationRequestHandler> getAll() {
        // Looked up on every call, so handlers registered later are also included.
        return Lookup.getDefault().lookupAll(AutomationRequestHandler.class);
    }

    public abstract void handleRequest(String message);
}
