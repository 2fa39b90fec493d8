/*
 * Shows a multi-select file chooser filtered to graph file extensions and opens each chosen file
 * through its NetBeans data object's OpenCookie. sendAnalyticsEvent is called before each file is
 * opened. The base version does nothing, and the TitleBar and StartMenu subclasses each send an
 * OpenGraphEvent with their own trigger. open is static, so it can be called directly with any
 * File.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.ui.graph.analytics.OpenGraphEvent;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.util.FileExtensionFileFilter;

import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JFileChooser;

import org.openide.ErrorManager;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

public class FileOpenAction extends CallableSystemAction {
    public FileOpenAction() {
        // Menu entries for this action show no icon, even though iconResource supplies one.
        putValue("noIconInMenu", Boolean.TRUE);
    }

    @Override
    public void performAction() {
        FileChooserBuilder chooserBuilder = new FileChooserBuilder(GraphDataObject.class).setTitle("Open graph");
        chooserBuilder.setFileFilter(new FileExtensionFileFilter(GraphFileType.getAllExtensions(), "Elnero graph files"));
        File[] files = showMultiOpenDialog(chooserBuilder);

        // Null when the dialog is cancelled, so nothing is opened or reported.
        if(files != null){
            for (int i = 0; i < files.length; i++) {
                // Sent once per file, so choosing 3 files reports 3 events.
                sendAnalyticsEvent();
                open(files[i]);
            }
        }
    }

    private File[] showMultiOpenDialog(FileChooserBuilder chooserBuilder) throws HeadlessException {
        File[] files = null;
        JFileChooser chooser = chooserBuilder.createFileChooser();
        chooser.setMultiSelectionEnabled(true);
        int result = chooser.showOpenDialog(WindowManager.getDefault().getMainWindow());
        if (JFileChooser.APPROVE_OPTION == result) {
            files = chooser.getSelectedFiles();
        }
        return files;
    }

    protected void sendAnalyticsEvent(){};

    public static void open(File f) {
        // The file is normalized before FileUtil.toFileObject; the method returns quietly when
        // that gives no FileObject, for example for a path that does not exist.
        FileObject fob = FileUtil.toFileObject(FileUtil.normalizeFile(f));
        if (fob == null)
            return;
        try {
            DataObject dob = DataObject.find(fob);
            OpenCookie oc = dob.getCookie(OpenCookie.class);
            // Files whose data object offers no OpenCookie are skipped without notice.
            if (oc != null)
                oc.open();
        } catch (DataObjectNotFoundException ex) {
            // Only a lookup failure of the data object is reported through ErrorManager.
            ErrorManager.getDefault().notify(ex);
        }
    }

    public String getName() {
        return "Open";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/Open.png";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * false makes performAction run synchronously on the invoking thread instead of a background
     * one.
     */
    protected boolean asynchronous() {
        return false;
    }

    public static class TitleBar extends FileOpenAction{
        @Override
        protected void sendAnalyticsEvent() {
            OpenGraphEvent.send(OpenGraphEvent.Trigger.TITLE_BAR);
        }
    }
    
    public static class StartMenu extends FileOpenAction {
        @Override
        protected void sendAnalyticsEvent() {
            OpenGraphEvent.send(OpenGraphEvent.Trigger.START_MENU);
        }       
    }
}
