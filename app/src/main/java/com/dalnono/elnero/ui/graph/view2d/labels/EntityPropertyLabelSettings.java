/*
 * Tracks, per graph, whether entity property labels are shown, backed by module preferences keyed
 * by graph type. getDefault creates one instance per GraphID on demand. Each instance registers a
 * preference listener that, on a change to its graph's type key, refreshes the
 * EntityPropertyLabels in the view graph on the Swing thread. A static lifecycle listener detaches
 * that preference listener on "graphClosing" and drops the instance on "graphClosed", so cleanup
 * completes only when closing comes before closed.
 */
package com.dalnono.elnero.ui.graph.view2d.labels;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.ui.graph.GraphType;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.ui.graph.data.GraphDataUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;

import dalrarel.A.A.E;
import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;
import dalrarel.A.J.gB;

public class EntityPropertyLabelSettings {

    public static final String PREF_SHOW_PROPERTY_LABELS = "showEntityPropertyLabels";

    /**
     * Instances by graph ID; written by getDefault and by the lifecycle listener.
     */
    private static final Map<GraphID, EntityPropertyLabelSettings> _default;

    private boolean _isShowPropertyLabels = false;
    /**
     * Makes the first update refresh labels even when the value matches the initial false.
     */
    private boolean _isFirstUpdate = true;
    private final PreferenceChangeListener _prefsListener;
    private final GraphID _graphID;

    static {
        _default = new HashMap<>();
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                GraphID graphID = (GraphID) evt.getNewValue();
                if (null != evt.getPropertyName()) {
                    switch (evt.getPropertyName()) {
                        case "graphClosing":
                            EntityPropertyLabelSettings settings = _default.get(graphID);
                            if (settings != null) {
                                PreferenceChangeListener prefsListener = settings.getPrefsListener();
                                if (prefsListener != null) {
                                    Preferences prefs = getPreferences();
                                    try {
                                        prefs.removePreferenceChangeListener(prefsListener);
                                    } catch (IllegalArgumentException ex) {
                                        if (!ex.getMessage().contains("Listener not registered")) {
                                            Exceptions.printStackTrace(ex);
                                        }
                                    }
                                }
                            }
                            break;
                        case "graphClosed":
                            _default.remove(graphID);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * The first request creates the instance and so registers its preference listener; later calls
     * return the same instance until the graph is closed.
     */
    public static synchronized EntityPropertyLabelSettings getDefault(GraphID graphID) {
        if (_default.get(graphID) == null) {
            _default.put(graphID, new EntityPropertyLabelSettings(graphID));
        }
        return _default.get(graphID);
    }

    protected EntityPropertyLabelSettings(GraphID graphID) {

        _graphID = graphID;
        _prefsListener = new PreferenceListener();
        Preferences prefs = getPreferences();
        prefs.addPreferenceChangeListener(_prefsListener);
    }

    public PreferenceChangeListener getPrefsListener() {
        return _prefsListener;
    }

    /**
     * Refreshes labels only on the first call or when the value changes. The remembered value is
     * stored only when a view graph exists, so a later call with the same value still refreshes.
     * The first-update flag is cleared either way.
     */
    private void update(boolean show) {
        if (_isShowPropertyLabels != show || _isFirstUpdate) {
            if (_isFirstUpdate) {
                _isFirstUpdate = false;
            }
            SA viewGraph = GraphViewManager.getDefault().getViewGraph(_graphID);
            if (viewGraph != null) {
                E nodes = viewGraph.¤();
                // Walks the cursor to its end, calling update on each EntityPropertyLabel among
                // the realizer's labels and leaving other labels alone.
                while (nodes.ok()) {
                    Y node = nodes.B();
                    BA realizer = viewGraph.f(node);
                    if (realizer != null && realizer.labelCount() > 0) {
                        EntityPropertyLabel propLabel;
                        for (int i = 0; i < realizer.labelCount(); i++) {
                            gB label = realizer.getLabel(i);
                            if (label != null && label instanceof EntityPropertyLabel) {
                                propLabel = (EntityPropertyLabel) label;
                                propLabel.update();
                            }
                        }
                    }
                    nodes.next();
                }
                _isShowPropertyLabels = show;
            }
        }
    }

    private class PreferenceListener implements PreferenceChangeListener {

        @Override
        public void preferenceChange(final PreferenceChangeEvent evt) {

            // The label refresh is posted to the Swing event thread rather than run on the thread
            // delivering the preference event.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (evt.getKey().startsWith(PREF_SHOW_PROPERTY_LABELS)) {
                        // Strips the prefix and its underscore: key
                        // "showEntityPropertyLabels_normal" gives graph type "normal". Only
                        // changes for this graph's own type trigger an update, and the value is
                        // re-read from preferences rather than taken from the event.
                        String graphType = evt.getKey().substring(PREF_SHOW_PROPERTY_LABELS.length() + 1);

                        GraphDataObject graphDataObject = GraphDataUtils.getGraphDataObject(_graphID);
                        if (graphDataObject != null && graphType.equals(GraphType.getType(graphDataObject))) {
                            boolean show = EntityPropertyLabelSettings.isShowPropertyLabels(graphType);
                            update(show);
                        }
                    }
                }
            });
        }
    }

    /**
     * Defaults to hidden for type "normal" and shown for any other type, including null.
     */
    public static boolean isShowPropertyLabels(String graphType) {
        return getPreferences().getBoolean(getPreferenceKey(graphType), !"normal".equals(graphType));
    }

    public static void setShowPropertyLabels(String graphType, boolean show) {
        getPreferences().putBoolean(getPreferenceKey(graphType), show);
    }

    public static Preferences getPreferences() {
        return NbPreferences.forModule(EntityPropertyLabelSettings.class);
    }

    private static String getPreferenceKey(String graphType) {
        return PREF_SHOW_PROPERTY_LABELS + "_" + graphType;
    }
}
