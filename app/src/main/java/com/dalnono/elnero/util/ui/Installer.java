/*
 * Module lifecycle hook. On restore it may add a debug ribbon entry, installs a global drop target
 * on the main window once the UI is ready, and queues the privacy-mode wizard. On close it deletes
 * the debug ribbon folder. The folder and its shadow entry are created only when the look-and-feel
 * string "0-debug-laf-ribbon-button" equals "true", ignoring case. They are recreated only when
 * absent or invalid, so repeated restores don't duplicate them.
 */
package com.dalnono.elnero.util.ui;

import com.dalnono.elnero.util.ui.dialog.UIRunQueue;
import com.dalnono.elnero.util.ui.dialog.WizardSegment;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;
import com.dalnono.elnero.util.ui.dnd.ElneroGlobalDropTarget;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;
import com.dalnono.elnero.util.ui.laf.debug.ElneroLAFDebug;
import com.dalnono.elnero.util.ui.privacymode.PrivacyModeFactory;

import java.awt.Frame;
import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.modules.ModuleInstall;
import org.openide.util.Exceptions;
import org.openide.windows.WindowManager;

public class Installer extends ModuleInstall {
    
    private static final String RIBBON_PATH = "Ribbon/TaskPanes/Investigate";

    private static final String SUBFOLDER_NAME = "Debug";
    private static final String SHADOW_NAME = "LAFShadow";
    private static final String SHADOW_EXT = "shadow";
    
    @Override
    public void restored() {
        
        ElneroLAF laf = ElneroLAF.getDefault();
        if("true".equalsIgnoreCase(laf.getString("0-debug-laf-ribbon-button"))){
            ElneroLAFDebug.load();

            try {
                FileObject manageFolder = FileUtil.getConfigFile(RIBBON_PATH);
                FileObject subFolder = manageFolder.getFileObject(SUBFOLDER_NAME);
                if(subFolder == null || !subFolder.isValid()){
                    subFolder = manageFolder.createFolder(SUBFOLDER_NAME);
                    subFolder.setAttribute("position", 1);
                }
                
                // The shadow's originalFile attribute points at the debug action instance.
                // Position 100 orders it within the folder, and the folder itself takes position 1
                // in the ribbon pane.
                FileObject shadowFile = subFolder.getFileObject(SHADOW_NAME, SHADOW_EXT);
                if(shadowFile == null || !shadowFile.isValid()){
                    shadowFile = subFolder.createData(SHADOW_NAME, SHADOW_EXT);
                    shadowFile.setAttribute("originalFile", "Actions/Edit/com-dalnono-elnero-util-ui-laf-debug-ElneroLAFDebugAction.instance");
                    shadowFile.setAttribute("position", 100);
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
                        
        // The drop target is attached only after the window system reports the UI ready, when the
        // main window can be fetched.
        WindowManager.getDefault().invokeWhenUIReady(() -> {
            Frame main = WindowUtil.getMainWindow();
            main.setDropTarget(new ElneroGlobalDropTarget(main));
        });
        
        // The inner task is queued only when the outer one runs, so the wizard starts after two
        // queued delays. When createSegment returns null, no wizard is shown.
        UIRunQueue.instance().queue(200, () -> {
            UIRunQueue.instance().queue(200, () -> {
                WizardSegment segment = new PrivacyModeFactory().createSegment();
                if(segment != null)
                    WizardUtilities.runWizard(segment);
            });
        });
    }

    @Override
    public void close() {
         try {
            FileObject manageFolder = FileUtil.getConfigFile(RIBBON_PATH);
            FileObject subFolder = manageFolder.getFileObject(SUBFOLDER_NAME);
            // The Debug folder is deleted whether or not the flag was set, so a later session
            // without the flag does not keep an entry left by an earlier one.
            if(subFolder != null && subFolder.isValid())
                subFolder.delete();
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        super.close();
    }
    
}
