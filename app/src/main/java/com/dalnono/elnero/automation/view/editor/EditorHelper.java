/*
 * Builds a Groovy editor pane and wraps some of its editor actions as toolbar actions with their
 * own label, tooltip and icon. createEditingComponent binds the pane to an in-memory .groovy file
 * so that language's editor features work in it. The get*Action methods either find the underlying
 * action by name or create it, and hand it to EditorAction, which forwards only actionPerformed.
 * showActions prints the pane's key bindings to standard output.
 */
package com.dalnono.elnero.automation.view.editor;

import com.dalnono.elnero.util.ui.components.SmoothScrollingEditorPane;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.text.Document;

import org.netbeans.api.editor.DialogBinding;
import org.netbeans.editor.ext.ExtKit;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

class EditorHelper {
    static JEditorPane createEditingComponent() {
        JEditorPane editorPane = new SmoothScrollingEditorPane();
        // The temporary file gives the document a DataObject as its stream description and gives
        // DialogBinding a file to bind to at offset 0 with length 0. If creating the file fails,
        // the exception is printed and the pane is returned with only its content type set.
        editorPane.setContentType("text/x-groovy; charset=UTF-8");
        try {
            FileObject fob = FileUtil.createMemoryFileSystem().getRoot().createData("tmp", "groovy");
            DataObject dob = DataObject.find(fob);
            editorPane.getDocument().putProperty(Document.StreamDescriptionProperty, dob);
            DialogBinding.bindComponentToFile(fob, 0, 0, editorPane);
        
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    
        return editorPane;
    }
    
    /**
     * For each key stroke in the pane's input map, prints the bound action key, then the name,
     * tooltip and accelerator of the action that key maps to in the action map.
     */
    static void showActions(JEditorPane editor) {
        
        System.out.println("INPUTS");
        for (KeyStroke k : editor.getInputMap().allKeys()) {
            Object o =  editor.getInputMap().get(k);
            System.out.println(o + "->"+  k);
            showAction(editor.getActionMap().get(o));
            
        }
    }
    private static void showAction(Action action) {
        System.out.println(String.format("%s:%s->%s",
                action.getValue(Action.NAME),
                action.getValue(Action.SHORT_DESCRIPTION),
                action.getValue(Action.ACCELERATOR_KEY)
                ));
    }
    
    /**
     * Creates a fresh ToggleCommentAction with // as the line-comment prefix instead of looking
     * one up on the pane.
     */
    static Action getToggleCommentAction(JEditorPane editor) {
        return new EditorAction(
                new ExtKit.ToggleCommentAction("//"), 
                "Toggle Comment", 
                "Toggle Comment (Ctrl /)",
                "comment.gif");
    
    }
    
    /**
     * Uses the pane's kit action named "comment", found through getAction.
     */
    static Action getCommentAction(JEditorPane editor) {
        return new EditorAction(
                    getAction(editor, "comment"), 
                    "Comment", 
                    "Comment",
                    "comment.gif");    
    }
    
    static Action getUncommentAction(JEditorPane editor) {
        return new EditorAction(
                    getAction(editor, "uncomment"), 
                    "Uncomment", 
                    "Uncomment",
                    "uncomment.gif");    
    }
    
    /**
     * Uses the pane's kit action named "format".
     */
    static Action getFormatAction(JEditorPane editor) {
        return new EditorAction(
                getAction(editor, "format"), 
                "Format", 
                "Format (Alt Shift F)",
                "format.gif");
    }
    
    /**
     * Compares each action's NAME value with name and returns the first match, or null when the
     * pane has no action with that name.
     */
    static Action getAction(JEditorPane editor, String name) {
        for (Action action : editor.getActions()) {
            if (action.getValue(Action.NAME).equals(name))
                return action;
        }
        return null;
    }
    
    
    
    /**
     * Carries its own NAME, tooltip and icon for toolbar buttons, while the work is done by the
     * wrapped action. Icons are loaded by file name from this package's resource folder.
     */
    private static class EditorAction extends AbstractAction {
        private Action _delegate;
        
        public EditorAction(Action delegate, String name, String tooltip, String imageFile) {
            _delegate = delegate;
            this.putValue(Action.NAME, name);
            this.putValue(Action.SHORT_DESCRIPTION, tooltip);            
            this.putValue(Action.SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/automation/view/editor/"+imageFile)));
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            _delegate.actionPerformed(e);
        }                
    }
}
