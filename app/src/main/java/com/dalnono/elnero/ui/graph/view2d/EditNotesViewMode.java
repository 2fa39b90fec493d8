/*
 * Turns a click on an entity's notes label into either hiding the notes or editing them inline.
 * The press position is stored in fields and compared on release, so only a press and release at
 * the same pixel counts, and only at a zoom at or above the paint detail threshold. A hit on the
 * label's close box saves the notes with show set to false. Any other hit on the notes label opens
 * a label editor whose NotesListener writes the edited text back through GraphTransactionHelper.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;

import dalrarel.A.A.Y;
import dalrarel.A.I.M;
import dalrarel.A.J.MC;
import dalrarel.A.J.gB;
import dalrarel.A.J.mB;

public class EditNotesViewMode extends mB{
    private int _mouseX;
    private int _mouseY;
    
    @Override
    public void mousePressed(MouseEvent me) {
        super.mousePressed(me);
        _mouseX = me.getX();
        _mouseY = me.getY();
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        super.mouseReleased(me);
        
        if(view.getZoom() < view.getPaintDetailThreshold()) {
            return;
        }
        
        // Any movement between press and release, even one pixel, is treated as a drag and
        // ignored.
        if(_mouseX != me.getX() || _mouseY != me.getY())
            return;
        
        double worldX = view.toWorldCoordX(me.getX());
        double worldY = view.toWorldCoordY(me.getY());
        MC hitInfo = getHitInfo(worldX, worldY);
        if(hitInfo.F()) {
            gB label = hitInfo.Y();
            // Clicks that miss a label, or that land on a collection node label, do nothing here.
            if(label == null || label instanceof CollectionNodeLabel)
                return;

            if(isNotesEditLabel(label)){
                if(isCloseClicked(label, worldX, worldY)){
                    ElneroEntity entity = getEntity(label.getNode());
                    
                    //closing hides the notes, the placeholder text is cleared
                    String notes = entity.getNotes();
                    boolean isShowNotes = false;
                    if ("(Click here to add notes)".equals(notes)) {
                        notes = "";
                    }
                    
                    // Saves through a transaction on this one entity with the notes hidden;
                    // placeholder notes are saved as an empty string.
                    GraphTransactionHelper.doChangeNotes(getGraph2D(), Collections.singleton(entity), notes, isShowNotes);
                } else{
                    notesEditLabelClicked(label);
                }
            }
        }
    }
    
    private boolean isCloseClicked(gB label, double worldX, double worldY) {
        //Get the relative position
        Point2D.Double pos = getLabelClickLocation(label, worldX, worldY);
        Rectangle2D.Double notesCloseRect = EntityLabelConfigs.getNotesCloseRect(label);

        //Slightly increase the size for easier clicks
        notesCloseRect.x -= 1;
        notesCloseRect.y -= 1;
        notesCloseRect.width += 2;
        notesCloseRect.height += 2;
        
        // Growing by 1 on each side turns a close rect of (100, 2, 10, 10) into (99, 1, 12, 12),
        // which is then tested against the label-relative click point.
        return notesCloseRect.contains(pos);
    }
    
    /**
     * Makes the click relative to the label's top-left corner: with worldX 120, nodeX 50 and a
     * label X offset of 10, labelClickX is 60.
     */
    private Point2D.Double getLabelClickLocation(gB label, double worldX, double worldY){
        Y node = label.getNode();
        double nodeX = view.getGraph2D().U(node);
        double nodeY = view.getGraph2D().N(node);
        double labelClickX = worldX - (nodeX + label.getOffsetX());
        double labelClickY = worldY - (nodeY + label.getOffsetY());
        
        return new Point2D.Double(labelClickX, labelClickY);
    }
        
    private boolean isNotesEditLabel(gB label) {
        // Only the label at index 4 of the node's realizer counts as the notes label; equality
        // with the clicked label decides.
        gB notesEditLabel = view.getGraph2D().f(label.getNode()).getLabel(4);
        if (notesEditLabel != null && notesEditLabel.equals(label)) {
            return true;
        }

        return false;
    }
        
    private void notesEditLabelClicked(gB notesEditLabel) {
        int margin = 10;
        M textLocation = notesEditLabel.getTextLocation().A(margin, margin);
        
        EditLabelAction action = new EditLabelAction();
        // startEditing fires the opened hook and sets the editing flag itself, because the editor
        // is opened through the view and not through EditLabelAction.openLabelEditor.
        action.startEditing(view, notesEditLabel);
        
        // Edit commits go to NotesListener, which writes the label text to the entity.
        view.openLabelEditor(notesEditLabel, textLocation.A, textLocation.D, new NotesListener(notesEditLabel));
    }
    
    private ElneroEntity getEntity(Y node) {
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(view.getGraph2D());
        ElneroEntity entity = wrapper.entity(node);
        
        return entity;
    }
    
    private void setNotes(ElneroEntity entity, String newNotes, boolean isShowNotes) {
        GraphTransactionHelper.doChangeNotes(getGraph2D(), Collections.singleton(entity), newNotes, isShowNotes);
    }
    
    private class NotesListener implements PropertyChangeListener {
        private gB _label;
        private NotesListener(gB label) {
            _label = label;
        }
        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            GraphWrapper wrapper = ElneroGraphManager.getWrapper(_label.getGraph2D());
            ElneroEntity entity = wrapper.entity(_label.getNode());
            String text = _label.getText();
            
            //blank text clears the notes and hides them
            if (text != null && !text.trim().isEmpty()) {
                // Non-blank text is saved as typed and keeps the entity's current show-notes
                // setting.
                setNotes(entity, text, entity.isShowNotes());
            } else { 
                setNotes(entity, "", false);
            }
        }
    }
}
