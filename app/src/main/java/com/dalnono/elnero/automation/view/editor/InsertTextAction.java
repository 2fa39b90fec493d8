/*
 * Base for actions that insert text supplied by a subclass, followed by a newline, at the caret.
 * Every instance uses one editor, held in a static field and set with setEditor.
 */
package com.dalnono.elnero.automation.view.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;

import org.openide.util.Exceptions;

abstract class InsertTextAction extends AbstractAction{
    
    private static JEditorPane _editor;

    public InsertTextAction() {
        putValue(Action.NAME, "Insert");
    }

    public static JEditorPane getEditor() {
        return _editor;
    }

    public static void setEditor(JEditorPane aEditor) {
        _editor = aEditor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        
        if (_editor != null) {
            int pos = _editor.getCaretPosition();
            try {
                _editor.getDocument().insertString(pos, getText() + "\n", null);
            } catch (BadLocationException ex) {
                Exceptions.printStackTrace(ex);
            }
            
        }

    }
    
    protected abstract String getText();
    
}
