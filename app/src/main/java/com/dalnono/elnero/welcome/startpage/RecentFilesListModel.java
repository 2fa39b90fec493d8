/*
 * Presents the shared recent-files list as a Swing list model of file names. It reads the list
 * again on each call and caches nothing. It listens weakly for changes to the recent files and
 * reports any change to list viewers.
 */
package com.dalnono.elnero.welcome.startpage;

import com.dalnono.elnero.ui.graph.data.RecentFiles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.AbstractListModel;

import org.openide.util.Exceptions;
import org.openide.util.WeakListeners;

public class RecentFilesListModel extends AbstractListModel {

    /**
     * Holds a strong reference, because the weak listener would otherwise let this listener be
     * collected and updates would stop.
     */
    private transient PropertyChangeListener _recentGraphsListener;

    public RecentFilesListModel() {
        addRecentFilesListener();
    }
    
    private void addRecentFilesListener() {
        _recentGraphsListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Reports a change at index 0 only, whatever changed in the recent-files list.
                fireContentsChanged(RecentFilesListModel.this, 0, 0);
            }
        };
        RecentFiles recentFiles = RecentFiles.getInstance();
        recentFiles.addPropertyChangeListener(WeakListeners.propertyChange(_recentGraphsListener, this));
    }
    
    @Override
    public int getSize() {
        return RecentFiles.getInstance().getMRUFileList().size();
    }

    @Override
    public Object getElementAt(int index) {
        // A stored URI such as "file:/data/graphs/net.xml" yields "net.xml". A malformed URI is
        // logged and shows as an empty string.
        String uri = RecentFiles.getInstance().getMRUFileList().get(index);
        String filename = "";
        try {
            filename = (new File(new URI(uri))).getName();
        } catch (URISyntaxException ex) {
            Exceptions.printStackTrace(ex);
        }
        return filename;
    }
}
