/*
 * When activated, checks whether the last click hit a visible, editable label of the hit node and
 * opens the view's label editor for it; otherwise it edits the node through EntityNodeEditor and
 * rewrites the node's label from its entity's value.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.actions.EntityNodeEditor;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.gB;
import dalrarel.A.J.mB;

class LabelEditMode extends mB {
    public LabelEditMode() {
    }

    public void activate(boolean active) {
        super.activate(active);
        // Deactivation only runs the superclass step.
        if (!active) {
            return;
        }
        Y node = this.getLastHitInfo().V();
        if (node == null) {
            return;
        }
        gB label = null;
        MouseEvent event = this.getParent().getLastClickEvent();
        // Without a recorded click the label stays null, so the node editor is used.
        if (event != null) {
            int x = event.getX();
            int y = event.getY();
            // Screen pixels become world coordinates so they can be tested against label boxes.
            double worldX = this.view.toWorldCoordX(x);
            double worldY = this.view.toWorldCoordY(y);
            BA nodeRealizer = this.view.getGraph2D().f(node);
            for (int i = 0; i < nodeRealizer.labelCount(); ++i) {
                gB candidate = nodeRealizer.getLabel(i);
                // The first visible label, in index order, whose box contains the point is chosen.
                if (candidate == null || !candidate.isVisible() || !candidate.getBox().B(worldX, worldY)) continue;
                label = candidate;
                break;
            }
        }
        // instanceof is false for null, so a click that misses every label also goes to editNode.
        if (label instanceof EditableLabel && ((EditableLabel)label).canEdit()) {
            this.editLabel(label);
        } else {
            this.editNode(node);
        }
    }

    protected void editLabel(gB label) {
        PropertyChangeListener propertyChangeListener = new PropertyChangeListener(){

            public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                // When the label editor fires a property change, control returns to the parent
                // mode.
                LabelEditMode.this.reactivateParent();
            }
        };
        this.view.openLabelEditor(label, label.getLocation().A, label.getLocation().D, propertyChangeListener);
    }

    protected void editNode(Y node) {
        EntityNodeEditor.getDefault().edit(node);
        // refresh the node label with the entity's current value
        BA nodeRealizer = this.view.getGraph2D().f(node);
        // This runs after edit returns, so the label shows the entity value as edit left it.
        GraphWrapper graphWrapper = ElneroGraphManager.getWrapper(this.view.getGraph2D());
        String string = graphWrapper.entity(node).getValue().toString();
        nodeRealizer.getLabel().setText(string);
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
        // A press while active hands control back to the parent before the superclass handles the
        // event.
        if (this.isActive()) {
            this.reactivateParent();
        }
        super.mousePressed(mouseEvent);
    }

    public static interface EditableLabel {
        public boolean canEdit();
    }

}
