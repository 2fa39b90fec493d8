package com.dalnono.elnero.automation.view.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.XMLFileSystem;

/**
 * The machine editor (behind the CaseFile licence check, so its editing component is made here as
 * MachineEditorControl makes it): the pane gets the editor kit of its Groovy file's MIME type, whose keys edit
 * the script (Return inserts a new line) and whose "format" action the toolbar's Format button runs; its Toggle
 * Comment button comments the caret's line with Groovy's "//". The platform's editor needs a display (its caret
 * reads the system selection; CI runs the tests under xvfb-run) and Swing's text package opened to it (the
 * surefire argLine, as run.sh opens it); a run without a display skips this.
 */
public class MachineEditorKeysTest {

    @BeforeClass
    public static void display() throws Exception {
        // The display is only switched on when one exists. Without it the run stays headless and
        // the test is skipped.
        if (System.getenv("DISPLAY") != null) {
            System.setProperty("java.awt.headless", "false");
        }
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        // the main module's layer folders the platform would merge: MIME resolvers and editor registrations
        FileObject layer = new XMLFileSystem(MachineEditorKeysTest.class.getResource("/com/dalnono/elnero/layer.xml")).getRoot();
        // Copying each file to the same path under the config root stands in for the platform
        // merging the layer. Folders come from createFolder, so only data files are copied.
        for (String folder : new String[] {"Services/MIMEResolver", "Editors"}) {
            for (Enumeration<? extends FileObject> entries = layer.getFileObject(folder).getChildren(true); entries.hasMoreElements();) {
                FileObject entry = entries.nextElement();
                if (entry.isData()) {
                    entry.copy(FileUtil.createFolder(FileUtil.getConfigRoot(), entry.getParent().getPath()), entry.getName(), entry.getExt());
                }
            }
        }
    }

    @Test
    public void returnInsertsALineFormatRunsAndToggleCommentComments() throws Exception {
        // With no display this is a skip, not a failure.
        assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(() -> {
            JEditorPane editor = EditorHelper.createEditingComponent();
            editor.setText("start {\nbookmark(2)\n}");
            // The caret goes at the end of the first line, position 7.
            editor.setCaretPosition("start {".length());
            // what the Return key runs, as the pane's key bindings give it
            Action enter = editor.getActionMap().get(editor.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)));
            assertNotNull("Return is bound to nothing", enter);
            // The action command carries the typed character, as a real key press would.
            enter.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "\n"));
            // The new line is expected to be empty, with no indentation added.
            assertEquals("start {\n\nbookmark(2)\n}", editor.getText());

            EditorHelper.getFormatAction(editor).actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "format"));
            // Position 13 is inside "bookmark", which only holds if formatting left the first two
            // lines as they were.
            editor.setCaretPosition("start {\n\nbook".length());
            EditorHelper.getToggleCommentAction(editor).actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "toggle"));
            assertEquals("start {\n\n//bookmark(2)\n}", editor.getText());
        });
    }
}
