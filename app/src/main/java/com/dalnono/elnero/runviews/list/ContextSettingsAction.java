package com.dalnono.elnero.runviews.list;

import com.dalnono.elnero.runregistry.item.RunnableItem;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Shared action for the context menu's "Settings" entry; one instance serves every tree item.
 */
class ContextSettingsAction extends AbstractAction {
    private static ContextSettingsAction _instance;

    /**
     * One instance, made on first use, serves the menus of all tree items.
     */
    public static ContextSettingsAction getInstance() {
        if (_instance == null) {
            _instance = new ContextSettingsAction();
        }
        return _instance;
    }

    private ContextSettingsAction() {
        super("Settings");
        // Menu position key, 200, set against the other entries' positions.
        putValue("position", 200);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source must be a List of run items, which WrappedAction puts there before
        // delegating.
        List items = (List) e.getSource();
        // Items that are not runnable or have no settings are skipped; an empty list does nothing.
        for (Object item : items) {
            if (item instanceof RunnableItem) {
                RunnableItem runnableItem = (RunnableItem) item;
                if (runnableItem.hasSettings()) {
                    runnableItem.showSettings();
                }
            }
        }
    }
}
