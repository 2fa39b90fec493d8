/*
 * Returns the DataObject from the lookup of the topmost graph editor, or null when no graph editor
 * is open or its lookup holds none.
 */
package com.dalnono.elnero.automation.view.startup;

import com.dalnono.elnero.ui.graph.GraphEditorRegistry;

import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

public class Helper {
    public static DataObject getTarget() {
        TopComponent tc = GraphEditorRegistry.getDefault().getTopmost();
        if (tc != null) {
            return tc.getLookup().lookup(DataObject.class);
        }
        return null;
    }
}
