/*
 * Redo variant of the ribbon stack action. The main button redoes one step, and the popup lists
 * the redo stack. Choosing an entry in the popup redoes every step up to and including that entry.
 * The action is enabled only while the topmost graph editor has a model that can redo.
 */
package com.dalnono.elnero.graph.undo;

import com.dalnono.elnero.util.ui.WindowUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.undo.CannotRedoException;

public final class RedoStackAction extends UndoRedoStackAction {
    @Override
    public String getName(){
        return "Redo";
    } 
    
    @Override
    public String getDescription(){
        return "Redo the last action(s)";
    }
    
    @Override
    public String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/RedoTaskBar.png"; // NOI18N
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // The model is null when no graph editor is active, so a click then does nothing.
        UndoRedoModel undoRedo = getUndoRedo();
        if(undoRedo != null && undoRedo.canRedo()){
            redo(undoRedo);
        }
    }

    @Override
    protected Command[] getCommands() {
        return getUndoRedo().getRedoStack();
    }
    
    @Override
    protected ActionListener createActionListener(Command command) {
        return new RedoUpToActionListener(command);
    }

    @Override
    protected void updateEnabledState() {
        UndoRedoModel undoRedo = getUndoRedo();
        boolean isEnabled = false;
        if(undoRedo != null){
            isEnabled = undoRedo.canRedo();
        }
        
        setEnabled(isEnabled);
    }
    
    /**
     * The wait cursor is hidden in finally, so a CannotRedoException from the model still restores
     * the cursor before it propagates.
     */
    private void redo(UndoRedoModel undoRedo) throws CannotRedoException
    {
        try {
            WindowUtil.showWaitCursor();
            undoRedo.redo();
        } finally {
            WindowUtil.hideWaitCursor();
        }
    }
    
    private class RedoUpToActionListener implements ActionListener {
        private final Command _command;

        public RedoUpToActionListener(Command command) {
            _command = command;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            UndoRedoModel undoRedo = getUndoRedo();
            Command[] redoStack = undoRedo.getRedoStack();
            // Counts entries up to and including the chosen one, including non-significant
            // commands the popup hides. For example, stack [a, b, c] with b chosen gives 2 redos.
            // If the command is no longer on the stack, nothing is redone.
            int undoCount = 0;
            boolean found = false;
            for (Command cmd : redoStack) {
                undoCount++;
                if(cmd.equals(_command)){
                    found = true;
                    break;
                }
            }
            if(found){
                for (int i = 0; i < undoCount; i++) {
                    if(undoRedo.canRedo()){
                        redo(undoRedo);
                    }
                    else{
                        System.out.println("Wanted to undo but can't!");
                    }
                }
            }
        }
    }
}
