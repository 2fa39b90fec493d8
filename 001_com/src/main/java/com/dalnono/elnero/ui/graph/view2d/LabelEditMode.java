package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.graph.GraphWrapper;
import com.dalnono.elnero.graph.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.actions.EntityNodeEditor;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import dalrarel.A.A.Y;
import dalrarel.A.I.GB;
import dalrarel.A.I.LB;
import dalrarel.A.I.t;

/**
 * Edit mode that, on activation, edits a clicked label if it is an EditableLabel that allows
 * editing, and otherwise hands the whole node to the entity editor.
 */
class LabelEditMode extends LB {
    public LabelEditMode() {
    }

    public void activate(boolean active) {
        super.activate(active);
        if (!active) {
            return;
        }
        // Activation without a node under the last hit ends here, so neither a label nor a node is
        // edited.
        Y node = this.getLastHitInfo().C();
        if (node == null) {
            return;
        }
        GB label = null;
        // With no click event recorded, no label can be hit-tested and the node editor is used.
        MouseEvent event = this.getParent().getLastClickEvent();
        if (event != null) {
            int x = event.getX();
            int y = event.getY();
            // Mouse coordinates are in view pixels; label boxes are tested in world coordinates,
            // so both axes are converted first.
            double worldX = this.view.D(x);
            double worldY = this.view.C(y);
            t nodeRealizer = this.view.H().f(node);
            for (int i = 0; i < nodeRealizer.labelCount(); ++i) {
                GB candidate = nodeRealizer.getLabel(i);
                // The first visible label whose box contains the click wins; hidden or null labels
                // are skipped so they cannot take the edit.
                if (candidate == null || !candidate.isVisible() || !candidate.getBox().A(worldX, worldY)) continue;
                label = candidate;
                break;
            }
        }
        if (label instanceof EditableLabel && ((EditableLabel)label).canEdit()) {
            this.editLabel(label);
        } else {
            this.editNode(node);
        }
    }

    protected void editLabel(GB label) {
        PropertyChangeListener propertyChangeListener = new PropertyChangeListener(){

            public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                LabelEditMode.this.reactivateParent();
            }
        };
        // The listener reactivates the parent mode once the inline editor reports a change.
        this.view.B(label, label.getLocation().A, label.getLocation().D, propertyChangeListener, true);
    }

    protected void editNode(Y node) {
        // After the editor returns, the node label is reset from the entity value, so that value
        // must not be null.
        EntityNodeEditor.getDefault().edit(node);
        // refresh the node label with the entity's current value
        t nodeRealizer = this.view.H().f(node);
        GraphWrapper graphWrapper = ElneroGraphManager.getWrapper(this.view.H());
        String string = graphWrapper.entity(node).getValue().toString();
        nodeRealizer.getLabel().setText(string);
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
        // A press while editing hands control back to the parent before the normal press handling
        // runs.
        if (this.isActive()) {
            this.reactivateParent();
        }
        super.mousePressed(mouseEvent);
    }

    /**
     * Implemented by labels that may be edited in place; canEdit() false sends the edit to the
     * node instead.
     */
    public static interface EditableLabel {
        public boolean canEdit();
    }

}
