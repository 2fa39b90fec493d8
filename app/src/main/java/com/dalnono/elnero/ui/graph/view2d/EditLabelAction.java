/*
 * Hooks label editing so that NodeEditHook instances receive "labelEditorOpened" when an editor
 * opens on a gB label and "labelEditorClosed" once the editor component leaves the view's canvas.
 * While the editor is open, an EditableNodeLabel is flagged as editing. openLabelEditor calls
 * startEditing before the superclass opens the editor, and EditNotesViewMode calls startEditing
 * directly.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;

import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.SwingUtilities;

import dalrarel.A.A.D;
import dalrarel.A.A.Y;
import dalrarel.A.J.GC;
import dalrarel.A.J.U;
import dalrarel.A.J.X;
import dalrarel.A.J.gB;

public class EditLabelAction extends GC._K {

    public void startEditing(final U view, final X ylabel) {
        if (ylabel instanceof gB) {
            final gB nodeLabel = (gB) ylabel;

            fireEditEvent("labelEditorOpened", nodeLabel.getNode());

            // The listener removes itself after the first canvas removal not caused by a
            // collection node; removals from collection nodes are ignored, and it keeps listening.
            ContainerAdapter containerListener = new ContainerAdapter() {
                @Override
                public void componentRemoved(ContainerEvent e) {
                    final boolean fireByCollectionNode = CollectionNodeUtils.isFiredByCollectionNode(e);
                    if (!fireByCollectionNode) {
                        // the editor component was removed from the canvas
                        SwingUtilities.invokeLater(() -> {
                            fireEditEvent("labelEditorClosed", nodeLabel.getNode());

                            if (ylabel instanceof EditableNodeLabel) {
                                final EditableNodeLabel editableLabel = (EditableNodeLabel) ylabel;
                                editableLabel.setEditing(false);
                            }
                        });
                        view.getCanvasComponent().removeContainerListener(this);
                    }
                }
            };
            view.getCanvasComponent().addContainerListener(containerListener);
        }

        if (ylabel instanceof EditableNodeLabel) {
            final EditableNodeLabel editableLabel = (EditableNodeLabel) ylabel;
            // Setting the flag runs the label's updateText and calculateSize again, and the
            // repaint shows the editing state.
            editableLabel.setEditing(true);
            view.repaint();
        }
    }

    @Override
    protected void openLabelEditor(U view, X ylabel, PropertyChangeListener listener, boolean animate) {
        startEditing(view, ylabel);
        super.openLabelEditor(view, ylabel, listener, animate);
    }

    private void fireEditEvent(final String id, final Y node) {
        final Collection<? extends NodeEditHook> hooks = NodeEditHook.getAll();
        // Nothing is fired when no hooks are registered, or when the node's graph has no GraphID.
        if (hooks.isEmpty()) {
            return;
        }

        final D graph = node.H();
        final GraphID graphID = GraphIDProvider.forGraph(graph);
        if (graphID != null) {
            for (NodeEditHook hook : hooks) {
                hook.handle(id, graphID);
            }
        }
    }
}
