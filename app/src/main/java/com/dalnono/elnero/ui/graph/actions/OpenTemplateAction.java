/*
 * Base class for actions that open a new graph built from a template in the configuration
 * filesystem. getDataObject copies the template into a new in-memory filesystem, naming it with
 * the subclass's name and a free number, and marks graph objects as new. performAction then sets
 * the subclass's file type on the copy and opens it through its OpenCookie. The number is the
 * lowest positive integer not already used by an open tab titled New Graph (n). A missing template
 * or an I/O failure is printed and not rethrown.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.util.HtmlUtils;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;

public abstract class OpenTemplateAction extends CallableSystemAction {

    protected abstract String getTemplate();
    
    protected abstract String getName(String template);

    protected abstract GraphFileType getFileType();

    public OpenTemplateAction() {
        putProperty("noIconInMenu", Boolean.TRUE);
    }

    @Override
    public void performAction() {
        try {
            DataObject gdo = getDataObject();
            if(gdo instanceof GraphDataObject) {
                ((GraphDataObject) gdo).setFileType(getFileType());
            }
            
            OpenCookie cookie = gdo.getCookie(OpenCookie.class);
            cookie.open();
        } catch (DataObjectNotFoundException ex) {
            Exceptions.printStackTrace(ex);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    protected DataObject getDataObject() throws DataObjectNotFoundException, IOException {
        String templateName = getTemplate();
        // getTemplate is a path relative to the configuration root; a missing file becomes an
        // IOException, which performAction prints.
        FileObject fo = FileUtil.getConfigRoot().getFileObject(templateName);
        if (fo == null) {
            throw new IOException("The template '" + templateName + "' was not found.");
        }

        DataObject template = DataObject.find(fo);
        // The copy is placed in a fresh memory filesystem, so creating it writes no file to disk.
        FileSystem memFS = FileUtil.createMemoryFileSystem();
        FileObject root = memFS.getRoot();
        DataFolder dataFolder = DataFolder.findFolder(root);
        // For example, with getName returning New Graph and open tabs New Graph (1) and New Graph
        // (3), the copy is named New Graph (2).
        DataObject gdo = template.createFromTemplate(dataFolder, getName(templateName) + " (" + getNextCount() + ")");
        if(gdo instanceof GraphDataObject) {
            ((GraphDataObject) gdo).setNew(true);
        }

        return gdo;
    }
    
    private static int getNextCount() {
        Set<TopComponent> open = GraphEditorRegistry.getDefault().getOpen();
        if(!open.isEmpty()) {
            // A TreeSet keeps the numbers sorted and removes duplicates, which the gap search
            // below depends on.
            TreeSet<Integer> openUnnamedGraphs = new TreeSet();
            for (TopComponent topComponent : open) {
                String displayName = topComponent.getHtmlDisplayName();
                displayName = HtmlUtils.removeSkeleton(displayName);
                
                //must match the tab name:
                if(displayName.matches("(<b>)?New Graph \\([0-9]*\\)(| \\*)(</b>)?")) {
                    // The pattern accepts optional bold tags and a trailing " *"; the text between
                    // the first "(" and the last ")" is parsed, so New Graph (12) * yields 12.
                    openUnnamedGraphs.add(Integer.parseInt(displayName.substring(displayName.indexOf("(") + 1, displayName.lastIndexOf(")"))));
                }
            }
            
            if(!openUnnamedGraphs.isEmpty()) {
                // Finds the first gap in the sorted numbers: {1,2,4} returns 3, {2,3} returns 1,
                // and {1,2,3} returns 4.
                int nextCount = 1;
                for (Integer index : openUnnamedGraphs) {
                    if(index != nextCount) {
                        return nextCount;
                    }
                    nextCount++;
                }
                
                return nextCount;
            }
        }
        
        // With no open editors, or none titled New Graph (n), numbering starts at 1.
        return 1;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return null;
    }
    
    @Override
    protected boolean asynchronous() {
        // false makes performAction run synchronously rather than asynchronously.
        return false;
    }
}
