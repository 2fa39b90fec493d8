/*
 * Handles an undo request by showing an information dialog titled "Undo" with a fixed message, but
 * only while a topmost graph editor exists; with no editor open it does nothing.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.ui.graph.GraphEditorRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public final class UndoAction implements ActionListener {
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if ((GraphEditorRegistry.getDefault().getTopmost()) != null) {
            NotifyDescriptor nd = new NotifyDescriptor.Message(
                    "Sorry, we don't have undo yet.", NotifyDescriptor.INFORMATION_MESSAGE);
            nd.setTitle("Undo");
            DialogDisplayer.getDefault().notify(nd);
        }
    }
}
