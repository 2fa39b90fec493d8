/*
 * Fills a ribbon application-menu side panel with a one-column list of recent documents each time
 * menuEntryActivated is called. Each call clears the panel and rebuilds it: local files from the
 * RecentFiles list come first, then up to ten recent cloud graphs, all in one button group. Each
 * button captures its own entry and, on click, either opens the local file through its DataObject
 * or asks RecentCloudGraphs to open the graph by id.
 */
package com.dalnono.elnero.ui.graph.data;

import com.velnoren.spi.flamingo.RibbonDefaultRolloverProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.Utilities;
import org.pushingpixels.flamingo.api.common.CommandButtonDisplayState;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButtonPanel;

public class RecentFilesRolloverProvider extends RibbonDefaultRolloverProvider {

    @Override
    public void menuEntryActivated(JPanel panel) {
        // Clearing first keeps repeated activations from stacking copies of the list in the same
        // panel.
        panel.removeAll();
        JCommandButtonPanel openHistoryPanel = new JCommandButtonPanel(CommandButtonDisplayState.MEDIUM);

        String groupName = "Recent Documents";
        openHistoryPanel.addButtonGroup(groupName);
        Color color = UIManager.getLookAndFeelDefaults().getColor("ribbon-app-menu-secondary-bg");
        if (color != null) {
            // The single-int Color constructor ignores the alpha bits, so this yields a plain
            // opaque Color rather than the look-and-feel's own object.
            color = new Color(color.getRGB());
            openHistoryPanel.setBackground(color);
        }

        //	Add previously saved files to our recent files menu
        for (String s : RecentFiles.getInstance().getMRUFileList()) {
            try {
                // Entries are stored as URI strings; a malformed one makes URI.create throw
                // IllegalArgumentException, caught below so only that entry is skipped.
                final File file = Utilities.toFile(URI.create(s));
                // The label is the bare file name, so files with the same name in different
                // folders look alike.
                JCommandButton historyButton = new JCommandButton(file.getName());
                historyButton.setHorizontalAlignment(SwingConstants.LEFT);

                openHistoryPanel.addButtonToLastGroup(historyButton);
                historyButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        FileObject fo = FileUtil.toFileObject(file);
                        // A file that no longer exists is reported to the user and removed from
                        // the recent list on click.
                        if (fo == null) {
                            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("The file was not found:\n" + file.getAbsolutePath(), NotifyDescriptor.ERROR_MESSAGE);
                            DialogDisplayer.getDefault().notify(msg);
                            // Removal uses the same string read from the list; the button itself
                            // stays until the panel is rebuilt on the next activation.
                            RecentFiles.getInstance().removeFile(s);
                        } else {
                            try {
                                DataObject dao = DataObject.find(fo);
                                if (dao != null) {
                                    // Opening goes through the data object's OpenCookie, so the
                                    // way the file opens is whatever its data loader provides.
                                    OpenCookie open = dao.getLookup().lookup(OpenCookie.class);
                                    open.open();
                                }
                            } catch (DataObjectNotFoundException ex) {
                                Exceptions.printStackTrace(ex);
                            }
                        }
                    }
                });
            } catch (IllegalArgumentException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        RecentCloudGraphs recentCloudGraphs = RecentCloudGraphs.getDefault();
        // Without a RecentCloudGraphs instance both arrays are empty and the cloud loop adds
        // nothing.
        String[] cloudGraphIds = recentCloudGraphs != null ? recentCloudGraphs.getCloudGraphIds() : new String[0];
        String[] cloudGraphNames = recentCloudGraphs != null ? recentCloudGraphs.getCloudGraphNames() : new String[0];
        // The newest entries are shown first, taken from the end of the arrays, up to 10. Ids and
        // names are paired by index from the end, so both arrays are assumed to have the same
        // order and length.
        for (int i = 0; i < cloudGraphIds.length && i < 10; i++) {
            // With 12 ids, i=0 reads index 11 and i=9 reads index 2, so indices 0 and 1 are never
            // shown.
            final String cloudGraphId = cloudGraphIds[cloudGraphIds.length - i - 1];
            String cloudGraphName = cloudGraphNames[cloudGraphNames.length - i - 1];
            try {
                // The leading cloud symbol marks cloud graphs apart from local files in the same
                // button group.
                JCommandButton historyButton = new JCommandButton("\u2601 " + cloudGraphName);
                historyButton.setHorizontalAlignment(SwingConstants.LEFT);
                openHistoryPanel.addButtonToLastGroup(historyButton);
                historyButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The instance is looked up again at click time rather than reusing the
                        // one read when the panel was built.
                        RecentCloudGraphs.getDefault().open(cloudGraphId);
                    }
                });
            } catch (IllegalArgumentException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        // One column stacks the buttons vertically in the order they were added.
        openHistoryPanel.setMaxButtonColumns(1);

        panel.setLayout(new BorderLayout());
        // Placing the button panel in the centre of a BorderLayout makes it fill the side panel.
        panel.add(openHistoryPanel, BorderLayout.CENTER);
    }
}
