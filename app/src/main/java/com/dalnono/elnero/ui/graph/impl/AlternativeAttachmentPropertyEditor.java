/*
 * Routes a value picked in a property editor to the node editor: when the value is a
 * GenericEntity, it opens that entity for editing in the graph shown by the topmost graph editor
 * window.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.typing.editing.propertygrid.editors.AlternativePropertyEditor;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.actions.NodeEditor;

import org.openide.windows.TopComponent;

public class AlternativeAttachmentPropertyEditor implements AlternativePropertyEditor {
    
    @Override
    public void setValue(Object value) {
        if(value != null && value instanceof GenericEntity) {
            // Nothing happens when no graph editor is topmost or when its lookup holds no
            // GraphCookie.
            TopComponent tc = GraphEditorRegistry.getDefault().getTopmost();
            if(tc != null) {
                GraphCookie gc = tc.getLookup().lookup(GraphCookie.class);
                if(gc != null) {
                    NodeEditor.getDefault().edit(gc.getGraphID(), ((GenericEntity) value).getID(), true);
                }
            }
        }
    }
}
