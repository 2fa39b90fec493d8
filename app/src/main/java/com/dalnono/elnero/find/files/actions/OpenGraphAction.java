/*
 * Opens the graph file behind each selected search-result node in its editor. Enabling the action
 * and running it both look for a FindInFilesResult in the nodes' lookups, and nodes without one
 * are ignored. For each result, the path is rebuilt from the folder and graph name, mapped to a
 * FileObject and then a DataObject, and opened through the DataObject's OpenCookie. A wait cursor
 * is shown while each file is handled.
 */
package com.dalnono.elnero.find.files.actions;

import com.dalnono.elnero.find.files.FindInFilesResult;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.io.File;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

/**
 * Action to open a file matching Find in Files.
 *
 *
 */
public class OpenGraphAction extends NodeAction {
    @Override
    public String getName() {
        return "Open Graph";
    }

    @Override
    protected boolean enable(Node[] activatedNodes) {
        for(Node activatedNode : activatedNodes){
            FindInFilesResult result = activatedNode.getLookup().lookup(FindInFilesResult.class);
            if(result != null){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void performAction(Node[] activatedNodes) {
        for(Node activatedNode : activatedNodes){
            FindInFilesResult result = activatedNode.getLookup().lookup(FindInFilesResult.class);
            if(result != null){
                try {
                    WindowUtil.showWaitCursor();
                    File file = new File(result.getFolderPath(), result.getGraphName());
                    // FileUtil.toFileObject expects a normalized File and gives null when no file
                    // exists at that path, which leads to the error dialog instead of opening.
                    FileObject fo = FileUtil.toFileObject(FileUtil.normalizeFile(file));
                    if(fo == null){
                        NotifyDescriptor.Message msg = new NotifyDescriptor.Message("The file was not found:\n" + file.getAbsolutePath(), NotifyDescriptor.ERROR_MESSAGE);
                        DialogDisplayer.getDefault().notify(msg);
                    }
                    else{
                        DataObject dao = DataObject.find(fo);
                        if(dao != null){
                            OpenCookie open = dao.getLookup().lookup(OpenCookie.class);
                            open.open();
                        }
                    }
                } catch (DataObjectNotFoundException ex) {
                    // A failed DataObject lookup is printed and the loop goes on with the next
                    // node.
                    Exceptions.printStackTrace(ex);
                } finally {
                    // Hidden for each node in finally, so every showWaitCursor call is paired even
                    // when the lookup throws.
                    WindowUtil.hideWaitCursor();
                }
            }
        }
    }

    @Override
    protected boolean asynchronous() {
        return false;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
