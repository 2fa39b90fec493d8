package com.dalnono.elnero.ui.graph.data;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * The most recently used graph files, newest first, as URI strings. Kept in the module preferences;
 * fires "mruList" when the list changes.
 */
public final class RecentFiles {

    public static final String PROP_MRU_LIST = "mruList";
    private static final String KEY_PREFIX = "recentFile.";
    /**
     * Limits both the list and the keys, recentFile.0 to recentFile.9.
     */
    private static final int MAX_FILES = 10;
    private static RecentFiles _instance;

    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    private final List<String> _files = new ArrayList<>();

    private RecentFiles() {
        Preferences prefs = prefs();
        for (int i = 0; i < MAX_FILES; i++) {
            String uri = prefs.get(KEY_PREFIX + i, null);
            // Missing keys and repeats are skipped, so the loaded list can be shorter than ten.
            if (uri != null && !_files.contains(uri)) {
                _files.add(uri);
            }
        }
    }

    public static synchronized RecentFiles getInstance() {
        if (_instance == null) {
            _instance = new RecentFiles();
        }
        return _instance;
    }

    public synchronized List<String> getMRUFileList() {
        return new ArrayList<>(_files);
    }

    public void addFile(String uri) {
        // Only graph files on disk are kept: the recent lists open each entry as a file, and a new
        // graph lives in memory until it is saved.
        if (!uri.startsWith("file:")) {
            return;
        }
        synchronized (this) {
            // Removing first moves an entry that is already listed to the front instead of listing
            // it twice.
            _files.remove(uri);
            _files.add(0, uri);
            // Entries past ten are dropped from the oldest end.
            while (_files.size() > MAX_FILES) {
                _files.remove(_files.size() - 1);
            }
            store();
        }
        // Fired outside the lock so listeners can call back in. The old value is null, so the
        // event always fires.
        _changeSupport.firePropertyChange(PROP_MRU_LIST, null, getMRUFileList());
    }

    public void removeFile(String uri) {
        synchronized (this) {
            // A URI that is not listed changes nothing and fires nothing.
            if (!_files.remove(uri)) {
                return;
            }
            store();
        }
        _changeSupport.firePropertyChange(PROP_MRU_LIST, null, getMRUFileList());
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Called by the weak listeners of the start page when their owner is gone.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    private void store() {
        Preferences prefs = prefs();
        for (int i = 0; i < MAX_FILES; i++) {
            if (i < _files.size()) {
                prefs.put(KEY_PREFIX + i, _files.get(i));
            } else {
                // Keys beyond the list are removed so that a shorter list leaves no old entries
                // behind.
                prefs.remove(KEY_PREFIX + i);
            }
        }
    }

    private static Preferences prefs() {
        return NbPreferences.forModule(RecentFiles.class);
    }
}
