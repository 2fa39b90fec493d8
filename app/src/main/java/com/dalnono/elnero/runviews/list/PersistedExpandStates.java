/*
 * Keeps each tree item's expanded flag in the module's NetBeans preferences and returns the item's
 * default when nothing is stored. One lazily created instance serves all items, and keys come from
 * the item's name path.
 */
package com.dalnono.elnero.runviews.list;

import com.dalnono.elnero.util.ui.treelist.TreeListItem;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Persists expanded and collapsed states of items over program restarts
 * 
 */
class PersistedExpandStates {
    private static final String PREF_PREFIX = "tle";
    private static PersistedExpandStates _instance;
    
    private PersistedExpandStates() {
    }
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PersistedExpandStates getInstance(){
        if(_instance == null){
            _instance = new PersistedExpandStates();
        }
        return _instance;
    }
    
    public boolean isExpanded(TreeListItem item){
        String id = getPropertyName(item);
        Preferences prefs = getPrefs();
        return prefs.getBoolean(id, item.isExpandedByDefault());
    }
    
    public void setExpanded(TreeListItem item, boolean value){
        String id = getPropertyName(item);
        Preferences prefs = getPrefs();
        prefs.putBoolean(id, value);
    }
    
    /**
     * Names are joined from the item up to the root, with non-word characters turned into
     * underscores; an item "Run 1" under "Jobs" gives "tle.Run_1.Jobs".
     */
    private String getPropertyName(TreeListItem item){
        StringBuilder sb = new StringBuilder(PREF_PREFIX);
        while(item != null){
            sb.append(".");
            sb.append(item.getName().replaceAll("[^\\w]", "_"));
            item = item.getParent();
        }
        return sb.toString();
    }
    
    private Preferences getPrefs() {
        return NbPreferences.forModule(PersistedExpandStates.class);
    }
}
