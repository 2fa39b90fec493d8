package com.dalnono.elnero.util.ui.ctxmenu;

import javax.swing.Action;

import org.openide.util.Lookup;

/**
 * Supplies the actions of the entity context menu. The implementation is found in the default
 * Lookup; without one there are no actions.
 */
public abstract class ContextMenuActionsProvider {

    /**
     * Looked up on every call; without a registered provider each call gets a new empty one, so
     * the result is never null.
     */
    public static ContextMenuActionsProvider getDefault() {
        ContextMenuActionsProvider provider = Lookup.getDefault().lookup(ContextMenuActionsProvider.class);
        if (provider == null) {
            provider = new ContextMenuActionsProvider() {
                @Override
                public Action[] getActions() {
                    return new Action[0];
                }
            };
        }
        return provider;
    }

    /**
     * Null entries are separators.
     */
    public abstract Action[] getActions();
}
