/*
 * Keeps a list of recently opened cloud graphs in module preferences: an indexed ID key per slot,
 * a count key, and each graph's name stored under its ID as the key. Lookups return empty arrays
 * while cloud auth is disabled. Additions skip duplicates and append at the next index; removal
 * clears the node and rebuilds the list. Opening fills OpenFromCloudAction's pending request and
 * runs it.
 */
package com.elnero.cloud.ui.open;

import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.ui.graph.data.RecentCloudGraphs;
import com.dalnono.elnero.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;
import org.openide.util.actions.SystemAction;

/**
 * This class stores information about last opened cloud graphs
 */
public class OpenFromCloudSetttings extends RecentCloudGraphs {
    private static final String PREF_OPEN_FROM_CLOUD = "elnero.openfromcloud";
    /**
     * Key elnero.openfromcloud.N holds the N-th ID and elnero.openfromcloud.count holds the list
     * length.
     */
    private static final String PREF_CLOUD_GRAPHS_COUNT = PREF_OPEN_FROM_CLOUD + ".count";
    

    private final CloudAuth cloudAuth = CloudAuth.getDefault();
    
    @Override
    public String[] getCloudGraphIds() {
        List<String> ids = new ArrayList<>();
        if (cloudAuth.isCloudAuthEnabled()) {
            Preferences prefs = getPreferences();
            int count = getCount(prefs);
            // Reading stops at the first missing or empty slot, so the result can be shorter than
            // the stored count.
            for (int i = 0; i < count; i++) {
                String id = getCloudGraphId(prefs, i);
                if (StringUtilities.isNullOrEmpty(id)) {
                    break;
                }
                ids.add(id);
            }
        }

        return ids.toArray(new String[ids.size()]);
    }
    
    @Override
    public String[] getCloudGraphNames() {
        String[] names = new String[0];
        if (cloudAuth.isCloudAuthEnabled()) {
            Preferences prefs = getPreferences();
            String[] ids = getCloudGraphIds();
            names = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                // A name lives under the ID itself as key; a missing one shows as Unnamed Graph.
                String name = prefs.get(ids[i], null);
                if (name == null) {
                    names[i] = "Unnamed Graph";
                } else {
                    names[i] = name;
                }
            }
        }
        return names;
    }

    @Override
    public void addCloudGraphId(String id) {
        if (!StringUtilities.isNullOrEmpty(id)) {
            String[] ids = getCloudGraphIds();
            for (String otherId : ids) {
                if (id.equals(otherId)) {
                    return;
                }
            }
            
            Preferences prefs = getPreferences();
            // Appends at index ids.length and bumps the count; unlike addCloudGraph no name is
            // stored, so the entry reads as Unnamed Graph.
            setCloudGraphId(prefs, ids.length, id);
            setCount(prefs, ids.length+1);
        }
    }
    
    public void clearCloudGraphIds() {
        try {
            Preferences prefs = getPreferences();
            // Clears every key of this module's preferences node, names included; a backing store
            // error is ignored.
            prefs.clear();
        } catch (BackingStoreException ex) {
        }
    }

    /**
     * Open cloud graph id
     * @param cloudGraphId
     */
    public void open(String cloudGraphId){
        open(cloudGraphId,null,null);
    }
    
    /**
     * Open cloud graph by id
     * @param cloudGraphId
     * @param cloudGraphVersion
     * @param editable 
     */
    public void open(String cloudGraphId,String cloudGraphVersion, Boolean editable) {
        OpenFromCloudAction action = SystemAction.get(OpenFromCloudAction.class);
        action.setCloudGraphId(cloudGraphId);
        action.setCloudGraphVersion(cloudGraphVersion);
        action.setEditable(editable);
        // A null event is enough because the action only reads its pending fields, which skip the
        // dialog and are cleared there.
        action.actionPerformed(null);
    }
    
    protected int getCount(Preferences prefs) {
        return prefs.getInt(PREF_CLOUD_GRAPHS_COUNT, 0);
    }
    
    protected void setCount(Preferences prefs, int count) {
        prefs.putInt(PREF_CLOUD_GRAPHS_COUNT, count);
    }
    
    protected String getCloudGraphId(Preferences prefs, int index) {
        return prefs.get(getIdKey(index), null);
    }
    

    protected void setCloudGraphId(Preferences prefs, int index, String id) {
        prefs.put(getIdKey(index), id);
    }
    
    protected void setCloudGraphName(Preferences prefs, String id, String name) {
        prefs.put(id, name);
    }
    
    private static String getIdKey(int index) {
        return PREF_OPEN_FROM_CLOUD + "." + index;
    }

    protected Preferences getPreferences() {
        return NbPreferences.forModule(OpenFromCloudSetttings.class);
    }

    @Override
    public void addCloudGraph(String id, String name) {
        if (!StringUtilities.isNullOrEmpty(id)) {
            String[] ids = getCloudGraphIds();
            for (String otherId : ids) {
                if (id.equals(otherId)) {
                    return;
                }
            }
            
            Preferences prefs = getPreferences();
            setCloudGraphId(prefs, ids.length, id);
            setCloudGraphName(prefs, id, name);
            setCount(prefs, ids.length+1);
        }
    }

    public void removeCloudGraph(String idParam) {
        if (!StringUtilities.isNullOrEmpty(idParam)) {
            boolean found = false;
            List<String> ids = new ArrayList<>();
            Collections.addAll(ids, getCloudGraphIds());

            //Save names
            List<String> cloudGraphNames = new ArrayList<>();
            Collections.addAll(cloudGraphNames, getCloudGraphNames());

            int count = 0;
            Iterator<String> iter = ids.iterator();
            while (iter.hasNext()) {
                if (idParam.equals(iter.next())) {
                    found = true;
                    iter.remove();
                    // The names come from getCloudGraphNames in the same order as the IDs, so
                    // removing at the same position keeps them paired.
                    cloudGraphNames.remove(count);
                    break;
                }
                count++;
            }

            if (found) {
                // Everything is cleared and the remaining graphs re-added in order, closing the
                // gap; e.g. removing B from A, B, C writes A at 0 and C at 1 with count 2. Graphs
                // that had no name are written back as Unnamed Graph.
                clearCloudGraphIds();

                for (int i = 0; i< ids.size(); i++) {
                    addCloudGraph(ids.get(i), cloudGraphNames.get(i));
                } 
            }
        }
    }
}
