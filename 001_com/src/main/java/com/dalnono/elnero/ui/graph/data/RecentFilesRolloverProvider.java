/*
 * Fills a ribbon menu panel with one button for each recently used file, and clicking a button
 * opens that file through the NetBeans data-object layer. Each time the entry is activated,
 * menuEntryActivated clears the panel and builds a single-column command button panel under a
 * "Recent Documents" group, with one listener per stored path. If a path no longer maps to a file
 * object when clicked, an error dialog is shown and the path is dropped from the recent list.
 */
package com.dalnono.elnero.ui.graph.data;

import com.velnoren.spi.flamingo.RibbonDefaultRolloverProvider;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.pushingpixels.flamingo.api.common.CommandButtonDisplayState;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButtonPanel;

public class RecentFilesRolloverProvider extends RibbonDefaultRolloverProvider {

    @Override
    public void menuEntryActivated(JPanel panel) {
        // The method runs on every activation, and without this call each activation would add
        // another button panel next to the earlier ones.
        panel.removeAll();

        final JCommandButtonPanel commandButtonPanel = new JCommandButtonPanel(CommandButtonDisplayState.MEDIUM);
        commandButtonPanel.addButtonGroup("Recent Documents");
        List<String> fileNameList = RecentFiles.getInstance().getMRUFileList();

        for (final String path : fileNameList) {
            try {                
                // Stored entries are read as URI strings; a malformed one throws
                // URISyntaxException, which is logged below so later entries still get buttons.
                final File file = new File(new URI(path));
                final JCommandButton button = new JCommandButton(file.getName());
                button.setHorizontalAlignment(SwingConstants.LEFT);
                commandButtonPanel.addButtonToLastGroup(button);                

                button.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {                        
                        // FileUtil.toFileObject returns null when the file no longer exists on
                        // disk, which is the case handled here.
                        FileObject fob = FileUtil.toFileObject(file);
                        if (fob == null) {
                            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("The file was not found:\n" + file.getAbsolutePath(), NotifyDescriptor.ERROR_MESSAGE);
                            DialogDisplayer.getDefault().notify(msg);
                            // The button already on screen stays; the removed path only disappears
                            // the next time the panel is rebuilt.
                            RecentFiles.getInstance().removeFile(path);
                        }
                        else {
                            try {                                
                                DataObject dataObject = DataObject.find(fob);
                                if (dataObject != null) {
                                    OpenCookie oc = dataObject.getLookup().lookup(OpenCookie.class);
                                    oc.open();
                                }
                            } 
                            catch (DataObjectNotFoundException ex) {
                                Exceptions.printStackTrace(ex);
                            }
                        }
                    }
                });
            } catch (URISyntaxException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        // A single column gives each file name a full row, matching the left alignment set on each
        // button.
        commandButtonPanel.setMaxButtonColumns(1);
        panel.setLayout(new BorderLayout());
        panel.add(commandButtonPanel, BorderLayout.CENTER);
    }
}
