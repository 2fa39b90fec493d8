/*
 * Opens an editor for a graph node's entity. Callers obtain an editor through getDefault, which
 * prefers an implementation registered in the global Lookup and otherwise falls back to a built-in
 * modal properties dialog. A Y graph node is first resolved to a Node through GraphNodeManager and
 * then handed to the abstract Node overload.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.typing.editing.ComponentFactories;
import com.dalnono.elnero.ui.graph.nodes.GraphNodeManager;

import java.awt.Component;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.nodes.Node;
import org.openide.util.Lookup;

import dalrarel.A.A.Y;

public abstract class EntityNodeEditor {
    public abstract void edit(Node node);
    public void edit(Y graphNode) {
        // The manager is chosen by graphNode.H(), and the Node it returns is passed on unchanged.
        Node node = GraphNodeManager.getInstance(graphNode.H()).getNode(graphNode);
        edit(node);
    }

    public static EntityNodeEditor getDefault() {
        EntityNodeEditor ret = Lookup.getDefault().lookup(EntityNodeEditor.class);
        // A registered implementation wins; without one, each call builds a fresh
        // DefaultEntityEditor rather than reusing one.
        if(ret == null)
            ret = new DefaultEntityEditor();
        
        return ret;
    }
    
    private static class DefaultEntityEditor extends EntityNodeEditor {
        @Override
        public void edit(Node node) {
            ElneroEntity entity = node.getLookup().lookup(ElneroEntity.class);
            ElneroEntitySpec spec = node.getLookup().lookup(ElneroEntitySpec.class);
            // Nodes whose lookup lacks either the entity or its spec are skipped, so no dialog
            // appears.
            if(entity != null && spec != null) {
                Component c = ComponentFactories.form().createEditingComponent(entity, spec.getProperties(), spec.getPropertyGroups());
                // The dialog is modal with OK and Cancel, and OK is the default button.
                DialogDescriptor dd = new DialogDescriptor(c, "Entity Properties", true, DialogDescriptor.OK_CANCEL_OPTION, DialogDescriptor.OK_OPTION, null);
                if(DialogDisplayer.getDefault().notify(dd) == DialogDescriptor.OK_OPTION) {
                }
            }
        }
    }
}
