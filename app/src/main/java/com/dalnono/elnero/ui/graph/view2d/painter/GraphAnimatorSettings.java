/*
 * Drives repaints for entity animations on one graph. getDefault creates one instance per graph,
 * stores it in the graph's user data under the class name, and it holds a map from entity ID to
 * animator settings. A Swing timer started in the constructor ticks every DELAY ms: it stops
 * animators that ran past their end time and repaints nodes whose animators are running. The timer
 * stops itself once the map is empty. A static listener stops the timer when a graph is closing.
 */
package com.dalnono.elnero.ui.graph.view2d.painter;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Timer;

import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;

/**
 * Manages the main entity painter's animator settings, per graph.
 *
 * An instance of this class is registered with each graph.
 */
public class GraphAnimatorSettings {
    
    public static final int DURATION = 650; // milliseconds
    private static final int DELAY = 10; // milliseconds
    /**
     * Mutable map handed out by getGraphAnimatorSettingsMap and read by the timer on every tick;
     * nothing in this class removes entries.
     */
    private final Map<EntityID,MainEntityPainterAnimatorRegistry.AnimatorSettings> _graphAnimatorSettingsMap;
    private final Timer _timer;
    
    static {
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                GraphID graphID = (GraphID) evt.getNewValue();
                // Only the closing event matters; other lifecycle events are ignored.
                if ("graphClosing".equals(evt.getPropertyName())) {
                    GraphUserData gud = GraphUserData.forGraph(graphID, false);
                    // Missing user data or no stored instance means there is no timer to stop.
                    if (gud != null) {
                        String key = GraphAnimatorSettings.class.getName();
                        final GraphAnimatorSettings settings = (GraphAnimatorSettings) gud.get(key);
                        if (settings != null) {
                            settings.stopTimer();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the instance of the GraphAnimatorSettings for the supplied graph.
     *
     * @param graphID the graphID to check
     *
     * @return the settings instance
     */
    public static synchronized GraphAnimatorSettings getDefault(GraphID graphID) {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = GraphAnimatorSettings.class.getName();
        GraphAnimatorSettings settings = (GraphAnimatorSettings) gud.get(key);
        // The first call for a graph creates the instance, which starts its timer at once;
        // synchronized so two callers cannot both create and store one.
        if (settings == null) {
            settings = new GraphAnimatorSettings(graphID);
            gud.put(key, settings);
        }
        return settings;
    }

    protected GraphAnimatorSettings(final GraphID graphID) {
        final GraphWrapper wrapper = ElneroGraphManager.getWrapper(graphID);
        // The wrapper and graph are captured once and reused by every timer tick.
        final SA graph2D = (SA) wrapper.getGraph();
        _graphAnimatorSettingsMap = new HashMap<EntityID,MainEntityPainterAnimatorRegistry.AnimatorSettings>();
        _timer = new Timer(DELAY, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (wrapper != null) {
                    final Map<EntityID,MainEntityPainterAnimatorRegistry.AnimatorSettings> entityAnimatorSettingsMap = 
                            getGraphAnimatorSettingsMap();
                    if (entityAnimatorSettingsMap != null) {
                        for (Map.Entry<EntityID,MainEntityPainterAnimatorRegistry.AnimatorSettings> entrySet : 
                                entityAnimatorSettingsMap.entrySet()) {
                            final MainEntityPainterAnimatorRegistry.AnimatorSettings entityAnimatorSettings = entrySet.getValue();
                            // Entries with no settings or with a stopped animator trigger no
                            // repaint.
                            if (entityAnimatorSettings != null && entityAnimatorSettings.isAnimatorRunning()) {
                                // Stop animator system if we've exceeded the duration (a failsafe)
                                if (System.currentTimeMillis() > entityAnimatorSettings.getEndMillis()) {
                                    entityAnimatorSettings.stopAnimator();
                                }
                                // An animator stopped just above still gets this tick's repaint,
                                // because the running check had already passed.
                                EntityID entityID = entrySet.getKey();
                                Y node = wrapper.node(entityID);
                                if (node != null) {
                                    final BA nr = graph2D.f(node);
                                    final U view = (U) graph2D.ñ();
                                    // The repaint is skipped when the view zoom is below 0.1.
                                    if (nr != null && !(view.getZoom() < 0.1)) {
                                        nr.repaint();
                                    }
                                }
                            }
                        }
                        
                        // An empty map stops the timer, and ticks then cease until restartTimer is
                        // called.
                        if (entityAnimatorSettingsMap.isEmpty()) {
                            stopTimer();
                        } else if (!isTimerRunning()) {
                            restartTimer();
                        }
                        
                    }
                }
            }
        });
        // Swing timer events run on the event dispatch thread, so map reads and repaints happen
        // there.
        _timer.setRepeats(true);
        _timer.start();
    }

    /**
     * Restarts the timer.
     */
    public void restartTimer() {
        _timer.restart();
    }

    /**
     * Stops the timer if it's running.
     */
    public void stopTimer() {
        _timer.stop();
    }

    /**
     * Returns a boolean indication of whether the timer is running or not.
     *
     * @return a boolean indication of whether the timer is running or not
     */
    public boolean isTimerRunning() {
        return _timer.isRunning();
    }
    
    /**
     * Returns the map of AnimatorSettings keyed by EntityID for this graph.
     * 
     * @return the map of AnimatorSettings for this graph
     */
    public Map<EntityID,MainEntityPainterAnimatorRegistry.AnimatorSettings> getGraphAnimatorSettingsMap() {
        return _graphAnimatorSettingsMap;
    }
}
