/*
 * Node action labelled "Export" that copies the attachments of the selected nodes into a folder
 * the user picks. Only nodes whose lookup holds an Attachment count, so the action is enabled only
 * when at least one such node is selected. The chosen folder is stored in module preferences and
 * offered as the starting folder next time. After AttachmentUtils.export reports how many files it
 * wrote, an information dialog summarises the result.
 */
package com.dalnono.elnero.typing.editing.attachments;

import com.dalnono.elnero.typing.editing.AttachmentUtils;
import com.dalnono.elnero.typing.types.Attachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbPreferences;
import org.openide.util.actions.NodeAction;
import org.openide.windows.WindowManager;

public class AttachmentsExportAction extends NodeAction {

    @Override
    public String getName() {
        return "Export";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        return false;
    }

    @Override
    public void performAction(Node[] activatedNodes) {
        JFileChooser fc = new JFileChooser(getPrevDir());
        fc.setDialogTitle("Select a folder");
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if(JFileChooser.APPROVE_OPTION == fc.showSaveDialog(WindowManager.getDefault().getMainWindow())){
            File folder = fc.getSelectedFile();
            // A selection that is not an existing directory ends the action without storing the
            // folder or exporting anything.
            if(folder.isDirectory()){
                String path = folder.getAbsolutePath();
                setPrevDir(path);
                saveSelectedItems(path, getAttachments(activatedNodes));
            }
        }
    }

    @Override
    public boolean enable(Node[] activatedNodes) {
        return !getAttachments(activatedNodes).isEmpty();
    }
        
    /**
     * Nodes without an Attachment in their lookup are skipped, so a mixed selection exports only
     * the attachment nodes.
     */
    private List<Attachment> getAttachments(Node[] activatedNodes){
        List<Attachment> atts = new ArrayList<>();
        for (Node node : activatedNodes) {
            Attachment att = node.getLookup().lookup(Attachment.class);
            if(att != null){
                atts.add(att);
            }
        }
        return atts;
    }
    
    private void saveSelectedItems(String path, List<Attachment> atts) {
        int savedCount = AttachmentUtils.export(path, atts);
        
        // The message depends on the count: with 3 selected, 3 saved gives "All files were
        // exported successfully.", 0 saved gives "No files were exported" and 2 saved gives "2 of
        // 3 files exported successfully."
        String msg;
        if(atts.size() == savedCount){
            if(savedCount == 1){
                msg = "The file was exported successfully.";
            }
            else{
                msg = "All files were exported successfully.";
            }
        }else if(savedCount == 0){
            msg = "No files were exported";
        }else {
            msg = savedCount + " of " + atts.size() + " files exported successfully.";
        }
        NotifyDescriptor.Message nd = new NotifyDescriptor.Message(msg, NotifyDescriptor.INFORMATION_MESSAGE);
        DialogDisplayer.getDefault().notify(nd);
    }
    
    /**
     * Preference key under which the last export folder is stored, read by getPrevDir and written
     * by setPrevDir.
     */
    public static String PREF_PREV_DIR = "attachmentExportPrevDir";
    private String getPrevDir() {
        return NbPreferences.forModule(AttachmentsExportAction.class).get(PREF_PREV_DIR, "");
    }

    private void setPrevDir(String dir) {
        NbPreferences.forModule(AttachmentsExportAction.class).put(PREF_PREV_DIR, dir);
    }
}
