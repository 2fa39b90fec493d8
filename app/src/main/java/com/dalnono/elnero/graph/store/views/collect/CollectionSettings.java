/*
 * Holds the collection-node settings behind one shared instance. The enabled flag and the minimum
 * entities per collection node are stored per graph in GraphUserData. The tutorial flag and rule
 * ratio are global in NetBeans module preferences, while the limit-changed and layout-new flags
 * live only in memory. A change fires PROP_SETTINGS_CHANGED with the graph ID as its new value, or
 * null for a global change. It also marks that graph's data object modified. The collection
 * structure store listens and recollects its view when the ID is null or its own.
 */
package com.dalnono.elnero.graph.store.views.collect;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.ui.graph.data.GraphDataUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;

public class CollectionSettings {

    public static final String PROP_SETTINGS_CHANGED = "collectionSettingsChanged"; //NOI18N
    private final static String PREF_COLLECTION_ENABLED = "elnero.collections.enabled";
    private final static String PREF_COLLECTION_MIN_ENTITIES = "elnero.collections.min-entities";
    private final static String PREF_COLLECTION_SHOW_TUTORIAL = "elnero.collections.show.tutorial";
    private static final String PREF_COLLECTION_RULE_RATIO = "elnero.collections.rule.ratio";

    /**
     * Used when neither the graph nor the previously active graph has a stored minimum.
     */
    static final int DEFAULT_MIN_REQUIRED_ENTITIES = 25;
    /**
     * Smallest minimum accepted by the setter; 3 passes and 2 throws.
     */
    private final static int LOWER_LIMIT = 3;

    private static final CollectionSettings _instance = new CollectionSettings();
    private final PropertyChangeSupport _changeSupport;

    /**
     * Set whenever a minimum is stored and cleared by limitChangeHandled, which setEnabled also
     * calls.
     */
    private boolean _limitChanged;
    private boolean _layoutNew;

    public static CollectionSettings getDefault() {
        return _instance;
    }

    public CollectionSettings() {
        _changeSupport = new PropertyChangeSupport(this);
        _limitChanged = false;
        _layoutNew = true;
    }

    private static Preferences getPreferences(){
        return NbPreferences.forModule(CollectionSettings.class);
    }

    /**
     * Toggles the graph's flag; because the value always differs, an event always fires.
     */
    public void setNextMode(GraphID graphID) {
        boolean enabled = this.isEnabled(graphID);
        enabled = !enabled;
        this.setEnabled(graphID, enabled);
    }

    public void setEnabled(GraphID graphID, boolean enabled){
        boolean oldEnabled = this.isEnabled(graphID);
        // Stores and fires only on a real change. Since a missing value reads as true,
        // setEnabled(g, true) on a fresh graph does nothing.
        if (enabled != oldEnabled) {
            GraphUserData.forGraph(graphID).put(PREF_COLLECTION_ENABLED, enabled);
            limitChangeHandled();
            this.fire(graphID);
        }
    }

    public boolean isEnabled(GraphID graphID) {
        Boolean enabled = (Boolean)GraphUserData.forGraph(graphID).get(PREF_COLLECTION_ENABLED);
        return enabled != null ? enabled : true;
    }

    private GraphID getPreviousViewGraphID() {
        // The graph shown in the previous topmost editor, or null when there is none or it has no
        // GraphCookie.
        TopComponent tc = GraphEditorRegistry.getDefault().getPreviousTopmost();
        if(tc != null){
            GraphCookie cookie = tc.getLookup().lookup(GraphCookie.class);
            if(cookie != null) {
                return cookie.getGraphID();
            }
        }
        return null;
    }

    /**
     * Returns the graph's minimum collection size; when the graph has none yet,
     * it is taken over from the previously active graph (or the default) and stored.
     */
    public int getMinRequiredEntitiesPerNode(GraphID graphID){
        Integer min = (Integer)GraphUserData.forGraph(graphID).get(PREF_COLLECTION_MIN_ENTITIES);
        if (min == null) {
            GraphID previousGraphID = getPreviousViewGraphID();
            if(previousGraphID == null) {
                min = DEFAULT_MIN_REQUIRED_ENTITIES;
            } else {
                CollectionSettings settings = CollectionSettings.getDefault();
                boolean enabled = settings.isEnabled(previousGraphID);
                // The disabled state is inherited too. setEnabled fires and clears _limitChanged,
                // so it must run before the flag is set again below.
                if(!enabled) {
                    settings.setEnabled(graphID, false);
                }
                min = (Integer)GraphUserData.forGraph(previousGraphID).get(PREF_COLLECTION_MIN_ENTITIES);
                // The previous graph may have no value either; for example, a previous graph
                // storing 40 gives 40, and one storing nothing gives 25.
                min = min != null ? min : DEFAULT_MIN_REQUIRED_ENTITIES;
            }
            _limitChanged = true;
            GraphUserData.forGraph(graphID).put(PREF_COLLECTION_MIN_ENTITIES, min);
        }
        return min;
    }

    public int getLowerLimitMinRequiredEntitiesPerNode(){
        return LOWER_LIMIT;
    }

    public void setMinRequiredEntitiesPerNode(GraphID graphID, int amount) {
        this.setMinRequiredEntitiesPerNode(graphID, amount, false);
    }

    private void setMinRequiredEntitiesPerNode(GraphID graphID, int amount, boolean fireEvenIfSame) {
        if(amount >= getLowerLimitMinRequiredEntitiesPerNode()) {
            // The comparison calls the getter, which may first store an inherited value. With 25
            // stored, setting 25 does nothing unless fireEvenIfSame is true.
            if (fireEvenIfSame || amount != this.getMinRequiredEntitiesPerNode(graphID)) {
                _limitChanged = true;
                GraphUserData.forGraph(graphID).put(PREF_COLLECTION_MIN_ENTITIES, amount);
                this.fire(graphID);
            }
        } else {
            throw new IllegalArgumentException("Cannot set the min required collection size to less than " + getLowerLimitMinRequiredEntitiesPerNode());
        }
    }

    public boolean isShowTutorial() {
        return getPreferences().getBoolean(PREF_COLLECTION_SHOW_TUTORIAL, true);
    }

    public void setShowTutorial(boolean showTutorial) {
        getPreferences().putBoolean(PREF_COLLECTION_SHOW_TUTORIAL, showTutorial);
    }

    public double getRuleRatio() {
        // Defaults to 1.5 when nothing is stored.
        return getPreferences().getDouble(PREF_COLLECTION_RULE_RATIO, 1.5);
    }

    public void setRuleRatio(double ratio) {
        double oldRatio = getRuleRatio();
        // Exact double comparison; a real change fires with a null graph ID, so every view
        // recollects.
        if(ratio != oldRatio) {
            getPreferences().putDouble(PREF_COLLECTION_RULE_RATIO, ratio);
            this.fire(null);
        }
    }

    private void fire(GraphID graphID) {
        if(graphID != null) {
            // Marks the graph's data object modified when one exists, so the setting change is
            // treated as an edit of that graph.
            GraphDataObject gdo = GraphDataUtils.getGraphDataObject(graphID);
            if(gdo != null) {
                gdo.setModified(true);
            }
        }
        // The old value is null, so every call notifies all listeners even when the graph ID
        // repeats.
        _changeSupport.firePropertyChange(PROP_SETTINGS_CHANGED, null, graphID);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener){
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener){
        _changeSupport.removePropertyChangeListener(listener);
    }

    public boolean didLimitChange() {
        return _limitChanged;
    }

    public void limitChangeHandled() {
        _limitChanged = false;
    }

    public boolean isLayoutNew() {
        // Starts true and is read by the structure store each time settings trigger a recollect.
        return _layoutNew;
    }

    public void setLayoutNew(boolean layoutNew) {
        _layoutNew = layoutNew;
    }
}
