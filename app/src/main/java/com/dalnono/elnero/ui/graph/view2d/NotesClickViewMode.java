/*
 * Turns a left double-click on a node's notes label into a notes change. mouseClicked finds the
 * label under the cursor, and notesClicked works out the new notes text and visibility from the
 * node's entity. GraphTransactionHelper then applies the change to that one entity.
 * reactivateParent runs after every click, whether or not a label was hit.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.SwingUtilities;

import dalrarel.A.A.Y;
import dalrarel.A.J.U;
import dalrarel.A.J.gB;

public class NotesClickViewMode extends LabelViewMode {
    /**
     * Uses the same label index as mouseClicked, so this hit test and the click handling agree on
     * which label counts.
     */
    public boolean isOverLabel(U view, double wx, double wy) {
        return getLabel(view, wx, wy, 2) != null;
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        super.mouseClicked(me);
        if (me.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(me)) {
            // getLabel takes world coordinates, so the mouse position is converted from screen to
            // world space first.
            gB label = getLabel(view, view.toWorldCoordX(me.getX()), view.toWorldCoordY(me.getY()), 2);
            if(label != null) {
                notesClicked(label);
            }
        }
        // Sits outside the double-click check, so single clicks and other buttons also hand
        // control back.
        reactivateParent();
    }
    
    private void notesClicked(gB notesLabel) {
        // label 4 of the node's realizer is the notes edit label
        gB notesEditLabel = view.getGraph2D().f(notesLabel.getNode()).getLabel(4);
        // Nodes whose realizer has no notes edit label are ignored.
        if(notesEditLabel != null) {
            ElneroEntity entity = getEntity(notesLabel.getNode());
            String notes = entity.getNotes();
            boolean showNotes = entity.isShowNotes();
            
            // There are three cases. Empty notes show the placeholder text. Notes that are only
            // the placeholder are cleared and hidden. Real notes keep their text and have their
            // visibility toggled.
            if(StringUtilities.isNullOrEmpty(entity.getNotes())) {
                showNotes = true;
                notes = "(Click here to add notes)";
            } else if("(Click here to add notes)".equals(entity.getNotes())) {
                showNotes = false;
                notes = "";
            } else {
                showNotes = !showNotes;
                
            }
            GraphTransactionHelper.doChangeNotes(getGraph2D(), Collections.singleton(entity), notes, showNotes);
        }
    }

    private ElneroEntity getEntity(Y node) {
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(view.getGraph2D());
        return wrapper.entity(node);
    }
}
