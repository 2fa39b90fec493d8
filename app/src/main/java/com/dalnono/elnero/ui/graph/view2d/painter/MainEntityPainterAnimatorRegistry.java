/*
 * Times short animations for nodes whose structure changed. getDefault lazily builds one instance,
 * and its constructor listens for "graphClosing" to remove that graph's structure listener.
 * register adds a listener to a graph's default structure store. On each change, that listener
 * creates, restarts or extends AnimatorSettings for changed collection nodes and for added
 * entities, and stops and drops them for removed ones. The settings map belongs to
 * GraphAnimatorSettings, and its graph timer is restarted when entries remain. MainEntityPainter
 * compares its change type against the constants defined in AnimatorSettings.
 */
package com.dalnono.elnero.ui.graph.view2d.painter;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.store.structure.CollectionMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MainEntityPainterAnimatorRegistry {

    private static MainEntityPainterAnimatorRegistry _default;
    /**
     * When false, the structure listener ignores every event.
     */
    public static boolean allowModifications = true;
    /**
     * Keyed by graph so the close handler can find the listener and remove it from the store.
     */
    private static final Map<GraphID, PropertyChangeListener> _structureListeners = new HashMap();

    protected MainEntityPainterAnimatorRegistry() {
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The event's new value carries the closing graph's id.
                if ("graphClosing".equals(evt.getPropertyName())) {
                    GraphID graphID = (GraphID) evt.getNewValue();
                    PropertyChangeListener listener = MainEntityPainterAnimatorRegistry._structureListeners.get(graphID);
                    if (listener != null) {
                        // If the graph has no default view, the listener is only dropped from the
                        // map.
                        GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
                        if (view != null) {
                            view.getGraphStructureStore().removePropertyChangeListener(listener);
                        }

                        MainEntityPainterAnimatorRegistry._structureListeners.remove(graphID);
                    }
                }

            }
        });
    }

    /**
     * Synchronized lazy creation keeps a single instance, so only one lifecycle listener is added.
     */
    public static synchronized MainEntityPainterAnimatorRegistry getDefault() {
        if (_default == null) {
            _default = new MainEntityPainterAnimatorRegistry();
        }

        return _default;
    }

    /**
     * Does nothing when the graph has no default view.
     */
    public void register(final GraphID graphID) {
        GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
        if (view != null) {
            PropertyChangeListener listener = new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (MainEntityPainterAnimatorRegistry.allowModifications) {
                        GraphStructureMods mods = (GraphStructureMods) evt.getNewValue();


                        // Events without modifications, or for a graph no longer present, are
                        // ignored.
                        if (mods != null && ElneroGraphManager.exists(graphID)) {
                            GraphAnimatorSettings settings = GraphAnimatorSettings.getDefault(graphID);
                            if (settings != null) {
                                Map entityAnimatorSettingsMap = settings.getGraphAnimatorSettingsMap();
                                Set cmEntrySet = mods.getCollectionMods().entrySet();
                                Set entitiesAdded = mods.getEntitiesAdded();
                                Iterator iterator = cmEntrySet.iterator();

                                EntityID cn;
                                CollectionMods cm;
                                int changeCount;
                                int changeType;
                                while (iterator.hasNext()) {
                                    Entry entry = (Entry) iterator.next();
                                    cn = (EntityID) entry.getKey();
                                    // Removing each collection node from the added set stops the
                                    // second loop from treating it as a plain addition with
                                    // COUNT_INCREASED.
                                    entitiesAdded.remove(cn);
                                    cm = (CollectionMods) entry.getValue();
                                    // For example, 3 added and 5 removed gives -2, which is
                                    // COUNT_DECREASED; equal counts give COUNT_UNCHANGED.
                                    changeCount = cm.getEntitiesAdded() - cm.getEntitiesRemoved();
                                    if (changeCount > 0) {
                                        changeType = MainEntityPainterAnimatorRegistry.AnimatorSettings.COUNT_INCREASED;
                                    } else if (changeCount < 0) {
                                        changeType = MainEntityPainterAnimatorRegistry.AnimatorSettings.COUNT_DECREASED;
                                    } else {
                                        changeType = MainEntityPainterAnimatorRegistry.AnimatorSettings.COUNT_UNCHANGED;
                                    }

                                    // An idle animator restarts with the new type. A running one
                                    // with the same type has its end pushed out. A running one
                                    // with a different type restarts.
                                    if (entityAnimatorSettingsMap.containsKey(cn)) {
                                        if (!((MainEntityPainterAnimatorRegistry.AnimatorSettings) entityAnimatorSettingsMap.get(cn)).isAnimatorRunning()) {
                                            ((MainEntityPainterAnimatorRegistry.AnimatorSettings) entityAnimatorSettingsMap.get(cn)).restartAnimator(changeType);
                                        } else if (((MainEntityPainterAnimatorRegistry.AnimatorSettings) entityAnimatorSettingsMap.get(cn)).getChangeType() == changeType) {
                                            ((MainEntityPainterAnimatorRegistry.AnimatorSettings) entityAnimatorSettingsMap.get(cn)).extendAnimator();
                                        } else {
                                            ((MainEntityPainterAnimatorRegistry.AnimatorSettings) entityAnimatorSettingsMap.get(cn)).restartAnimator(changeType);
                                        }
                                    } else {
                                        // The inner-class instance starts running at once, with a
                                        // 650 ms window.
                                        entityAnimatorSettingsMap.put(cn, MainEntityPainterAnimatorRegistry.this.new AnimatorSettings(graphID, cn, changeType));
                                    }
                                }

                                iterator = entitiesAdded.iterator();

                                while (iterator.hasNext()) {
                                    cn = (EntityID) iterator.next();
                                    // For plain added entities, an idle animator restarts as
                                    // increased; a running one is extended whatever its current
                                    // type.
                                    if (entityAnimatorSettingsMap.containsKey(cn)) {
                                        if (!((MainEntityPainterAnimatorRegistry.AnimatorSettings) entityAnimatorSettingsMap.get(cn)).isAnimatorRunning()) {
                                            ((MainEntityPainterAnimatorRegistry.AnimatorSettings) entityAnimatorSettingsMap.get(cn)).restartAnimator(MainEntityPainterAnimatorRegistry.AnimatorSettings.COUNT_INCREASED);
                                        } else {
                                            ((MainEntityPainterAnimatorRegistry.AnimatorSettings) entityAnimatorSettingsMap.get(cn)).extendAnimator();
                                        }
                                    } else {
                                        entityAnimatorSettingsMap.put(cn, MainEntityPainterAnimatorRegistry.this.new AnimatorSettings(graphID, cn, MainEntityPainterAnimatorRegistry.AnimatorSettings.COUNT_INCREASED));
                                    }
                                }

                                Set entitiesRemoved = mods.getEntitiesRemoved();
                                iterator = entitiesRemoved.iterator();

                                while (iterator.hasNext()) {
                                    cn = (EntityID) iterator.next();
                                    // Removed entities have their animator stopped and their entry
                                    // dropped.
                                    if (entityAnimatorSettingsMap.containsKey(cn)) {
                                        ((MainEntityPainterAnimatorRegistry.AnimatorSettings) entityAnimatorSettingsMap.get(cn)).stopAnimator();
                                        entityAnimatorSettingsMap.remove(cn);
                                    }
                                }

                                // The timer restarts only when entries remain and it is idle.
                                if (!entityAnimatorSettingsMap.isEmpty() && !GraphAnimatorSettings.getDefault(graphID).isTimerRunning()) {
                                    GraphAnimatorSettings.getDefault(graphID).restartTimer();
                                }
                            }

                        }
                    }
                }
            };
            view.getGraphStructureStore().addPropertyChangeListener(listener);
            // remembered so the listener can be removed when the graph closes
            _structureListeners.put(graphID, listener);
        }

    }

    /**
     * Holds one entity's animation window plus the type of count change. The constructor does not
     * keep the graph and entity ids it receives.
     */
    public class AnimatorSettings {

        public static final int COUNT_INCREASED = 0;
        public static final int COUNT_DECREASED = 1;
        public static final int COUNT_UNCHANGED = 2;
        /**
         * The start time is taken when the object is constructed.
         */
        private long _startMillis = System.currentTimeMillis();
        private long _endMillis;
        private boolean _isRunning = true;
        private int _changeType;

        public AnimatorSettings(GraphID graphID, EntityID entityID, int changeType) {
            // The window ends 650 ms after it starts.
            this._endMillis = this._startMillis + 650L;
            this._changeType = changeType;
        }

        public void restartAnimator(int changeType) {
            // stopAnimator is called first, and the running flag is set back to true a few lines
            // later.
            this.stopAnimator();
            this._startMillis = System.currentTimeMillis();
            this._endMillis = this._startMillis + 650L;
            this._isRunning = true;
            this._changeType = changeType;
        }

        public void stopAnimator() {
            this._isRunning = false;
        }

        public void extendAnimator() {
            // Only the end moves, to now plus 650 ms, while the start stays put. Starting at 1000
            // and extending at 1500 gives an end of 2150, a 1150 ms window.
            this._endMillis = System.currentTimeMillis() + 650L;
        }

        public int getChangeType() {
            return this._changeType;
        }

        public long getStartMillis() {
            return this._startMillis;
        }

        public long getEndMillis() {
            return this._endMillis;
        }

        /**
         * The flag is cleared only by stopAnimator; passing the end time does not clear it here.
         */
        public boolean isAnimatorRunning() {
            return this._isRunning;
        }
    }
}
