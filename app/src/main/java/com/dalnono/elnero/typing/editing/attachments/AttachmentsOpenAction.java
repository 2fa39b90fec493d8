/*
 * Node action labelled "Open" that hands each selected attachment's stored file to the desktop's
 * default application. Attachments are collected from the lookups of the selected nodes. Each id
 * is resolved to a File through the default FileStore, and java.awt.Desktop opens it. The action
 * is enabled only where the platform supports Desktop and at least one selected node carries an
 * Attachment.
 */
package com.dalnono.elnero.typing.editing.attachments;

import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.util.FileStore;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

public class AttachmentsOpenAction extends NodeAction {

    @Override
    public String getName() {
        return "Open";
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
        List<Attachment> atts = getAttachments(activatedNodes);
        
        Desktop desktop = Desktop.getDesktop();
        for (Attachment att : atts) {
            File file = null;
            try {
                // A stored file that cannot be found is only logged and the loop continues, so the
                // remaining attachments still open.
                file = FileStore.getDefault().get(att.getId());
                try {
                    desktop.open(file);
                } catch (IOException ex) {
                    // An IOException from desktop.open is reported as a missing associated
                    // application, in an error dialog naming the file.
                    showCouldNotOpen(ex, file.getName());
                }
            } catch (FileNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    @Override
    public boolean enable(Node[] activatedNodes) {
        // Desktop support is checked here because Desktop.getDesktop in performAction throws
        // UnsupportedOperationException on platforms without it.
        return  Desktop.isDesktopSupported() && 
                !getAttachments(activatedNodes).isEmpty();
    }
        
    /**
     * Nodes whose lookup holds no Attachment are skipped, so only attachment nodes in a mixed
     * selection are opened.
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
    
    private void showCouldNotOpen(IOException ex, String filename){
        NotifyDescriptor.Message msg = new NotifyDescriptor.Message("The JVM was unable to find an application associated with the \"Open\" command for the file: " + filename, NotifyDescriptor.ERROR_MESSAGE);
        msg.setTitle("Could not open file");
        DialogDisplayer.getDefault().notify(msg);
    }
    
}
