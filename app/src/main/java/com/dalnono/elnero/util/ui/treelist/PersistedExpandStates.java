/*
 * Persists each tree item's expanded flag in this module's NetBeans preferences, keyed by the
 * item's path. A key that was never stored falls back to the item's own default. A lazily created
 * singleton serves every item.
 */
package com.dalnono.elnero.util.ui.treelist;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Stores the expand state of the item in the Netbeans preferences.
 *
 */
class PersistedExpandStates
{
    private static final String PREF_PREFIX = "tle";
    private static PersistedExpandStates _instance;

    private PersistedExpandStates()
    {
       
    }

    public static synchronized PersistedExpandStates getInstance()
    {
        if(_instance == null)
        {
            _instance = new PersistedExpandStates();
        }
        return _instance;
    }

    public boolean isExpanded(TreeListItem item)
    {
        String name = getPropertyName(item);
        Preferences prefs = getPrefs();
        return prefs.getBoolean(name, item.isExpandedByDefault());
    }

    public void setExpanded(TreeListItem item, boolean expanded)
    {
        String name = getPropertyName(item);
        Preferences prefs = getPrefs();
        prefs.putBoolean(name, expanded);
    }

    private String getPropertyName(TreeListItem item)
    {
        StringBuilder nameBuilder = new StringBuilder(PREF_PREFIX);
        while(item != null)
        {
            nameBuilder.append(".");
            // Non-word characters become underscores, and names run from the item up to the root.
            // Example: "My Item" under "Root" gives "tle.My_Item.Root".
            nameBuilder.append(item.getName().replaceAll("[^\\w]", "_"));
            item = item.getParent();
        }
        return nameBuilder.toString();
    }
    
    private Preferences getPrefs()
    {
        return NbPreferences.forModule(PersistedExpandStates.class);
    }

}
