/*
 * Shows recent graph files as a transparent column of clickable links, rebuilt from the shared
 * recent-files list at construction and on each change event. Each link holds the stored URI
 * string. Clicking it opens the file through its data object's OpenCookie. If the file no longer
 * exists, an error dialog appears and the entry is removed from the recent-files list. An empty
 * list shows a placeholder label instead of links.
 */
package com.dalnono.elnero.welcome.startpage;

import com.dalnono.elnero.ui.graph.data.RecentFiles;
import com.dalnono.elnero.util.ui.LinkLabel;
import com.dalnono.elnero.util.ui.StatusLinkLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.WeakListeners;

public class RecentGraphsPanel extends JPanel {
    private Color _linkColor;
    private Color _highlightColor;
    private Font _font;
    private int _spacing;
    private Icon _icon;
    /**
     * Holds a strong reference so the weakly registered listener stays alive as long as this panel
     * does.
     */
    private transient PropertyChangeListener _recentGraphsListener;

    public RecentGraphsPanel(Color linkColor, Color highlightColor, Font font, int spacing, Icon icon) {
        super(new GridBagLayout());

        _linkColor = linkColor;
        _highlightColor = highlightColor;
        _font = font;
        _spacing = spacing;
        _icon = icon;
        final RecentFiles recentFiles = RecentFiles.getInstance();
        addLinks(recentFiles.getMRUFileList());
        addRecentFilesListener(recentFiles);
        
        this.setOpaque(false);
        // Alpha 0 together with setOpaque(false) lets the page behind show through.
        this.setBackground(new Color(255, 255, 255, 0));
    }

    private void addRecentFilesListener(final RecentFiles recentFiles) {
        _recentGraphsListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Rebuilds every link from the current list, then revalidate lays the panel out
                // again.
                addLinks(recentFiles.getMRUFileList());
                revalidate();
            }
        };
        recentFiles.addPropertyChangeListener(WeakListeners.propertyChange(_recentGraphsListener, this));
    }

    private void addLinks(List<String> recentGraphs) {
        // Clearing first keeps repeated rebuilds from stacking old links under new ones.
        removeAll();
        if(recentGraphs == null || recentGraphs.size() <= 0){
            GridBagConstraints label1 = new GridBagConstraints();
            label1.anchor = GridBagConstraints.PAGE_START;
            label1.weighty = 1;
            // Leaves 20 pixels above and 25 pixels to the right of the placeholder.
            label1.insets = new Insets(20, 0, 0, 25);
            JLabel noGraphLabel = new JLabel("* no graphs yet *");
            noGraphLabel.setForeground(_linkColor.darker());
            add(noGraphLabel, label1);
          
        }
        else{
            // Declared outside the loop so the filler lands in the row after the last link: three
            // links use rows 0 to 2 and the filler uses row 3.
            int i = 0;
            GridBagConstraints cons1 = new GridBagConstraints();
            cons1.gridx = 0;
            cons1.anchor = GridBagConstraints.NORTHWEST;
            cons1.weightx = 0.5;
            // Adds _spacing pixels to the height of each link row.
            cons1.ipady = _spacing;
            for (; i < recentGraphs.size(); i++) {
                LinkLabel link = createLink(recentGraphs.get(i));
                cons1.gridy = i;
                add(link, cons1);
            }
            JLabel filler = new JLabel(" ");
            cons1.gridy = i;
            // GridBagLayout copies constraints when a component is added, so fill and weighty set
            // here apply only to the filler. Its weight takes the spare height and keeps the links
            // at the top.
            cons1.fill = GridBagConstraints.VERTICAL;
            cons1.weighty = 1;
            add(filler, cons1);
        }        
    }

    private LinkLabel createLink(String uriFilename) {
        StatusLinkLabel link = null;
        try {
            // The label text is just the file name; the absolute path goes to the StatusLinkLabel
            // constructor.
            File file = new File(new URI(uriFilename));
            link = new StatusLinkLabel(file.getAbsolutePath());
            link.setText(file.getName());
            link.addActionListener(new OpenGraphAction(uriFilename));
            link.setForeground(_linkColor);
            link.setHighlightColor(_highlightColor);
            link.setFont(_font);
            // Without an icon, links show text only.
            if(_icon != null){
                link.setIcon(_icon);
            }
        } catch (URISyntaxException ex) {
            Exceptions.printStackTrace(ex);
        }
        return link;
    }

    /**
     * Keeps the original URI string so removeFile gets the same string that the recent-files list
     * holds.
     */
    private static class OpenGraphAction implements ActionListener {

        private final String _file;

        public OpenGraphAction(String uriFilename) {
            _file = uriFilename;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                File f = new File(new URI(_file));
                FileObject fo = FileUtil.toFileObject(f);
                // FileUtil.toFileObject returns null when no file exists at that path.
                if(fo == null){
                    // file not found
                    NotifyDescriptor dlg = new NotifyDescriptor.Message("The file was not found:\n" + f.getAbsolutePath(), NotifyDescriptor.ERROR_MESSAGE);
                    DialogDisplayer.getDefault().notify(dlg);
                    RecentFiles.getInstance().removeFile(_file);
                }
                else {
                    // Opens the file through the OpenCookie found in the data object's lookup.
                    DataObject dob = DataObject.find(fo);
                    if (dob != null) {
                        OpenCookie oc = dob.getLookup().lookup(OpenCookie.class);
                        oc.open();
                    }
                }
            } catch (DataObjectNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            } catch (URISyntaxException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
}
