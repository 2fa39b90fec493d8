/*
 * Collects transform results into batches, one per target graph and transform, and merges them
 * into the target graph on the Swing UI thread. addTransformBatchResult appends each result graph
 * into its batch's invisible in-memory graph and closes the result graph. update drains the queue
 * by merging each batch's temp graph into the target inside one beginUpdate/endUpdate pair, then
 * tells the run contexts which entities were added and which runs finished. update is driven by a
 * repeating timer that onTransformsStarted creates, and also by updateNow, onTransformsDone and
 * setFrozen. The pending list is shared between these paths and guarded by the instance lock, and
 * listeners get "updatePending" and "freezableChanged" property events.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.store.GraphFactory;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.json.ElneroIdProductRestrictions;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.matching.FilterMatchingRuleDescriptor;
import com.dalnono.elnero.matching.StatelessMatchingRuleDescriptor;
import com.dalnono.elnero.matching.api.GraphMatchStrategy;
import com.dalnono.elnero.merging.DefaultGraphMergerFactory;
import com.dalnono.elnero.merging.GraphMergeStrategy;
import com.dalnono.elnero.merging.GraphMerger;
import com.dalnono.elnero.merging.GraphMergerFactory;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.runner.api.TransformResult;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformsRunContext;
import com.dalnono.elnero.transform.runner.api.impl.TransformBatchResult;
import com.dalnono.elnero.transform.runner.api.impl.TransformMergeSettings;
import com.dalnono.elnero.transform.runner.api.impl.TransformResultBatcher;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.openide.util.Exceptions;

public class DefaultTransformResultBatcher implements TransformResultBatcher {

    /**
     * Base timer period in milliseconds. For some license modes onTransformsStarted adds 10 ms per
     * entity in the target graph, so 500 entities give 3000 + 5000 = 8000 ms.
     */
    private static final int DELAY_MIN = 3000;
    private static final Logger LOG = Logger.getLogger(DefaultTransformResultBatcher.class.getName());
    /**
     * PreferNew strategy used by both merge steps: result into temp graph, and temp graph into
     * target.
     */
    private static final GraphMergeStrategy GRAPH_MERGE_STRAT = new GraphMergeStrategy.PreferNew();
    private final GraphID _graphID;
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    /**
     * Pending batches, with at most one per target graph and transform pair because
     * getOrCreateResults reuses a compatible batch before creating one; read and changed only
     * under the instance lock.
     */
    private final List<BatchedResults> _results = new ArrayList();
    /**
     * While true, timer ticks and onTransformsDone skip merging and results keep queuing, but
     * updateNow still merges.
     */
    private boolean _frozen = false;
    /**
     * Non-null only between onTransformsStarted and onTransformsDone or onGraphClosed, which stop
     * it and set it back to null.
     */
    private Timer _timer;

    public DefaultTransformResultBatcher(GraphID graphID) {
        _graphID = graphID;
    }

    /**
     * Acts only on a real change. Both freezing and unfreezing flush pending results at once
     * through updateNow before listeners hear the old and new values.
     */
    public void setFrozen(boolean frozen) {
        checkEDT("setFrozen()");
        if (_frozen != frozen) {
            LOG.log(Level.FINE, "Frozen: {0}", frozen);
            _frozen = frozen;
            updateNow();
            _changeSupport.firePropertyChange("freezableChanged", !frozen, frozen);
        }
    }

    public boolean isFrozen() {
        return _frozen;
    }

    public synchronized boolean hasUpdates() {
        return !_results.isEmpty();
    }

    /**
     * Restarting the timer makes the next automatic tick wait a full delay after this manual
     * merge. The merge runs whether or not the batcher is frozen.
     */
    public void updateNow() {
        checkEDT("updateNow()");
        LOG.fine("Update now");
        synchronized (this) {
            if (_timer != null) {
                _timer.restart();
            }
        }
        update();
    }

    /**
     * Runs on the UI thread while holding the batcher lock, so no results can be added while the
     * merge runs. Each batch is merged on its own, so one failing batch does not stop the rest.
     * The queue is cleared even when the target graph is no longer open, and in that case the
     * results are dropped and their temporary graphs closed.
     */
    private synchronized void update() {
        checkEDT("update()");
        try {
            WindowUtil.showWaitCursor();

            if (!_results.isEmpty()) {
                LOG.log(Level.FINE, "Updating: {0}", _results.size());
                // When the target graph is gone, the batches cannot be applied, so only their temp
                // graphs are closed.
                if (GraphStoreRegistry.getDefault().isExistingAndOpen(_graphID)) {
                    GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
                    // All batch merges go into one store update; endUpdate sits in finally so it
                    // runs even if a merge throws.
                    graphStore.beginUpdate();
                    try {
                        for (BatchedResults results : _results) {
                            try {
                                applyGraphResult(results);
                            } catch (Exception ex) {
                                Exceptions.printStackTrace(ex);
                            }
                        }
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);
                    } finally {
                        graphStore.endUpdate();
                    }
                } else {
                    for (BatchedResults results : _results) {
                        close(results.getTempGraphID());
                    }
                }

                // Cleared whatever the outcome, because applyGraphResult closes each temp graph in
                // its finally block and a batch cannot be retried.
                _results.clear();
                _changeSupport.firePropertyChange("updatePending", true, false);
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            WindowUtil.hideWaitCursor();
        }
    }

    /**
     * Creates the timer only if none exists, so a second start while transforms run keeps the
     * first delay. The delay is grown only when the license mode is a licensed XL or One mode, or
     * an ID mode flagged as a large graph.
     */
    public synchronized void onTransformsStarted() {
        LOG.fine("Transforms started");
        if (_timer == null) {
            int delay = DELAY_MIN;
            LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
            if (licenseMode.hasLicense() && licenseMode.isXlOrOneMode()) {
                delay += 10 * getEntityCount();
            } else if (licenseMode.isElneroIdMode() && ElneroIdProductRestrictions.isLargeGraph(licenseMode)) {
                delay += 10 * getEntityCount();
            }
            LOG.log(Level.FINE, "Delay: {0}", delay);
            // Swing timers fire on the UI thread, so update's thread check holds; the frozen flag
            // is read at each tick, not when the timer is made.
            _timer = new Timer(delay, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (!_frozen) {
                        LOG.fine("Timer update");
                        update();
                    }
                }
            });
            _timer.setRepeats(true);
            _timer.start();
        }
    }

    /**
     * Stops the periodic timer, then does a final merge unless frozen. Frozen results stay queued
     * until unfreeze or updateNow.
     */
    public synchronized void onTransformsDone() {
        checkEDT("onTransformsDone()");
        LOG.fine("Transforms done");
        if (_timer != null) {
            _timer.stop();
            _timer = null;
        }
        
        LOG.fine("Transforms done update");
        if(!_frozen) {
            update();
        }
    }
    
    /**
     * Drops every pending batch and closes its temp graph without merging. The event is fired
     * after the lock is released and goes out even if nothing was pending.
     */
    @Override
    public void onGraphClosed() {
        synchronized(this) {
            if (_timer != null) {
                _timer.stop();
                _timer = null;
            }
            for (BatchedResults results : _results) {
                close(results.getTempGraphID());
            }
            _results.clear();
        }
        
        _changeSupport.firePropertyChange("updatePending", true, false);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Has no UI thread check, and because it shares the instance lock with update it waits while a
     * merge into the target graph is running.
     */
    public synchronized void addTransformBatchResult(TransformBatchResult batchResult) {
        LOG.fine("Add transforms result");
        add(batchResult);
        _changeSupport.firePropertyChange("updatePending", false, true);
    }

    /**
     * Folds one result into its batch: the result graph is appended into the batch temp graph,
     * removals and the input-to-output map are recorded, and the run is marked complete when the
     * result says so. The result graph is closed in finally, so it is freed even when the append
     * throws a store error.
     */
    private void add(TransformBatchResult batchResult) {
        TransformResult txResult = batchResult.getTransformResult();
        GraphID resultGraphID = txResult.getGraphID();
        try {
            TransformRunContext ctx = batchResult.getTransformContext();
            BatchedResults results = getOrCreateResults(ctx);

            //Sometimes transform results are returned with a null GraphID
            if (resultGraphID != null) {
                Map<EntityID, List<EntityID>> inputToOutputEntities = txResult.getInputToOutputEntities();
                GraphID tempGraphID = results.getTempGraphID();

                TransformDefinition transform = batchResult.getTransformContext().getTransform();
                boolean appended = false;
                // Locks on the transform definition, the same lock applyGraphResult takes, so the
                // two never build matchers from the same transform at once.
                synchronized (transform) {
                    // The input entity IDs of this result are passed with the transform's matching
                    // rule into the filter rule, together with link matching only when link
                    // merging is enabled.
                    Set<EntityID> noMatchParts = new HashSet<>(inputToOutputEntities.keySet());
                    GraphMatchStrategy matcher = new GraphMatchStrategy(
                            new FilterMatchingRuleDescriptor(transform.getMatchingRule(), noMatchParts),
                            TransformMergeSettings.isMergeLinks() ? StatelessMatchingRuleDescriptor.Default : null);
                    GraphMerger graphMerger = new DefaultGraphMergerFactory().create(null, matcher, GRAPH_MERGE_STRAT, null, false, false, true);
                    graphMerger.setRemovedEntities(txResult.getRemovedEntities());
                    graphMerger.setRemovedLinks(txResult.getRemovedLinks());

                    // Target comes first and source second, as in applyGraphResult, so the result
                    // graph is appended into the batch temp graph.
                    graphMerger.setGraphs(tempGraphID, resultGraphID, null);
                    appended = graphMerger.append();
                }

                // Removals are recorded even when the append reports false; they accumulate as a
                // union across all results of the batch.
                results.setRemovedEntities(txResult.getRemovedEntities());
                results.setRemovedLinks(txResult.getRemovedLinks());
                // The input-to-output map is kept only for results whose append succeeded, so
                // later new/merged reporting covers only those.
                if (appended) {
                    results.addInputToOutputEntities(ctx, inputToOutputEntities);
                }
            }
            // Completion is recorded even for results with a null graph ID, so a run can finish
            // with no graph data.
            if (txResult.transformComplete()) {
                results.setComplete(ctx);
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            if (resultGraphID != null) {
                close(resultGraphID);
            }
        }
    }

    /**
     * Caller holds the instance lock. Returns the batch with the same target graph and transform,
     * or creates one backed by a new invisible in-memory graph and queues it.
     */
    private BatchedResults getOrCreateResults(TransformRunContext ctx) throws GraphStoreException {
        BatchedResults batchedResults = _results.stream().filter(results -> results.isCompatible(ctx)).findAny().orElse(null);
        if (batchedResults == null) {
            GraphID graphID = GraphFactory.getDefault().createInvisibleInMemoryGraph();
            batchedResults = new BatchedResults(ctx.getTransformsContext(), ctx.getTransform(), graphID);
            _results.add(batchedResults);
        }
        return batchedResults;
    }

    /**
     * Merges one batch's temp graph into the target with undo and redo descriptions, then reports
     * new and merged entities per run context and fires completion for each finished run. The temp
     * graph is closed in finally whether the merge succeeds or throws.
     */
    private void applyGraphResult(BatchedResults results) throws GraphStoreException {
        GraphID tempGraphID = results.getTempGraphID();
        try {
            TransformDefinition transform = results.getTransform();
            GraphMerger graphMerger;
            boolean appended;
            synchronized (transform) {
                GraphMatchStrategy matcher = new GraphMatchStrategy(
                        transform.getMatchingRule(),
                        TransformMergeSettings.isMergeLinks() ? StatelessMatchingRuleDescriptor.Default : null);

                // For a transform displayed as "X" this gives "Transform X result" and
                // "Delete/unmerge X result".
                String doDescription = String.format("Transform %s result", transform.getDisplayName());
                String undoDescription = String.format("Delete/unmerge %s result", transform.getDisplayName());

                SimilarStrings descriptions = new SimilarStrings(doDescription, undoDescription);
                graphMerger = GraphMergerFactory.getDefault().create(descriptions, matcher, GRAPH_MERGE_STRAT, null, true, true, true);
                GraphID targetGraphID = results.getTargetGraphID();

                graphMerger.setRemovedEntities(results.getRemovedEntities());
                graphMerger.setRemovedLinks(results.getRemovedLinks());

                graphMerger.setGraphs(targetGraphID, tempGraphID, null);
                appended = graphMerger.append();
            }

            if (appended) {
                InputToOutputEntities inputToOutputEntities = results.getInputToOutputEntities();
                for (Map.Entry<TransformRunContext, Map<EntityID, Set<EntityID>>> entry : inputToOutputEntities.entrySet()) {
                    TransformRunContext ctx = entry.getKey();
                    Map<EntityID, Set<EntityID>> inputsToOutputs = entry.getValue();
                    Set<ElneroEntity> newEntities = new HashSet<>();
                    Set<ElneroEntity> mergedEntities = new HashSet<>();
                    // Entity mapping values are all entities the merge touched; those also in the
                    // match values are counted as merged and the rest as new, leaving out this
                    // context's input entities.
                    splitNewAndMerged(
                            graphMerger.getEntityMapping().values(),
                            graphMerger.getMatches().values(),
                            inputsToOutputs.keySet(),
                            newEntities, mergedEntities);
                    ctx.getTransformsContext().onTransformResultAddedToTargetGraph(ctx, newEntities, mergedEntities);
                }
            }
            // Completion is reported even when the append returned false, but not when an
            // exception was thrown earlier.
            results.getCompleted().forEach(ctx -> {
                ctx.getTransformsContext().onTransformComplete(ctx);
            });
        } finally {
            close(tempGraphID);
        }
    }

    /**
     * Does nothing for a graph that is not open. Otherwise it fires closing, closes the store and
     * fires closed in that order; store errors are only printed.
     */
    private void close(GraphID memGraphID) {
        try {
            if (GraphStoreRegistry.getDefault().isExistingAndOpen(memGraphID)) {
                GraphLifeCycleManager.getDefault().fireGraphClosing(memGraphID);
                GraphStore memGraphStore = GraphStoreRegistry.getDefault().forGraphID(memGraphID);
                memGraphStore.close(true);
                GraphLifeCycleManager.getDefault().fireGraphClosed(memGraphID);
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private void updateCenters(GraphID targetGraphID, Map<EntityID, Set<EntityID>> inputToOutputEntities, Set<ElneroEntity> newEntities) {
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(targetGraphID);
            GraphLayoutReader layoutReader = graphStore.getGraphLayoutStore().getLayoutReader();
            GraphLayoutWriter layoutWriter = graphStore.getGraphLayoutStore().getLayoutWriter();
            for (Map.Entry<EntityID, Set<EntityID>> entry : inputToOutputEntities.entrySet()) {
                EntityID inputEntityID = entry.getKey();
                Set<EntityID> newEntityIDs = entry.getValue();
                Point center = layoutReader.getCenter(inputEntityID);
                if (center != null) {
                    Map<EntityID, Point> centers = new HashMap<>();
                    for (ElneroEntity newEntity : newEntities) {
                        EntityID entityID = newEntity.getID();
                        if (newEntityIDs.contains(entityID)) {
                            centers.put(entityID, center);
                        }
                    }
                    layoutWriter.setCenters(centers);
                }
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Sorts entities into the new and merged output sets. For example with all = {A, B, C},
     * matched = {B} and inputs = {A}, A is skipped, B goes to merged and C to new.
     */
    private void splitNewAndMerged(Collection<? extends ElneroEntity> all, Collection<? extends ElneroEntity> matched, Collection<EntityID> inputEntities, Set<ElneroEntity> nue, Set<ElneroEntity> merged) {
        for (ElneroEntity entity : all) {
            if (!inputEntities.contains(entity.getID())) {//Ignore the input entities
                if (matched.contains(entity)) {
                    merged.add(entity);
                } else {
                    nue.add(entity);
                }
            }
        }
    }

    /**
     * Returns the entity count of the target graph, not a delay. A store error yields 0, so the
     * timer falls back to DELAY_MIN.
     */
    private int getEntityCount() {
        int delay = 0;
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
            GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
            delay = structureReader.getEntityCount();
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return delay;
    }

    /**
     * Only prints a stack trace when called off the UI thread; the caller then carries on as if on
     * it.
     */
    private void checkEDT(String methodName) {
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                throw new IllegalStateException(methodName + " may not be called outside the UI thread");
            } catch (IllegalStateException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Per batch state accumulated over many results: the shared temp graph, the input-to-output
     * maps per run context, the set of runs that finished, and the union of removed entities and
     * links.
     */
    private static class BatchedResults {

        private final TransformsRunContext _ctx;
        private final TransformDefinition _transform;
        private final GraphID _tempGraphID;
        private final InputToOutputEntities _inputToOutputEntities = new InputToOutputEntities();
        /**
         * Run contexts whose final result has arrived; applyGraphResult notifies each of them
         * after merging.
         */
        private final Set<TransformRunContext> _complete = new HashSet<TransformRunContext>();
        private final Set<ElneroEntity> _removedEntities = new HashSet<ElneroEntity>();
        private final Map<ElneroLink, LinkEntityIDs> _removedLinks = new HashMap<ElneroLink, LinkEntityIDs>();

        public BatchedResults(TransformsRunContext ctx, TransformDefinition transform, GraphID tempGraphID) {
            _ctx = ctx;
            _transform = transform;
            _tempGraphID = tempGraphID;
        }

        public GraphID getTargetGraphID() {
            return _ctx.getTargetGraphID();
        }

        public TransformsRunContext getCtx() {
            return _ctx;
        }

        public TransformDefinition getTransform() {
            return _transform;
        }

        public GraphID getTempGraphID() {
            return _tempGraphID;
        }

        public boolean isComplete(TransformRunContext context) {
            return _complete.contains(context);
        }

        public void setComplete(TransformRunContext context) {
            _complete.add(context);
        }

        public Set<TransformRunContext> getCompleted() {
            return _complete;
        }

        /**
         * Matches on equal target graph IDs and equal transform definitions only.
         */
        public boolean isCompatible(TransformRunContext ctx) {
            return getTargetGraphID().equals(ctx.getTargetGraphID())
                    && getTransform().equals(ctx.getTransform());
        }

        public void addInputToOutputEntities(TransformRunContext context, Map<EntityID, List<EntityID>> inputToOutputEntities) {
            _inputToOutputEntities.add(context, inputToOutputEntities);
        }

        public InputToOutputEntities getInputToOutputEntities() {
            return _inputToOutputEntities;
        }

        /**
         * Adds to the existing set rather than replacing it, despite the setter name; the same
         * holds for setRemovedLinks.
         */
        private void setRemovedEntities(Set<ElneroEntity> removedEntities) {
            _removedEntities.addAll(removedEntities);
        }

        private void setRemovedLinks(Map<ElneroLink, LinkEntityIDs> removedLinks) {
            _removedLinks.putAll(removedLinks);
        }

        public Set<ElneroEntity> getRemovedEntities() {
            return _removedEntities;
        }

        public Map<ElneroLink, LinkEntityIDs> getRemovedLinks() {
            return _removedLinks;
        }
    }

    /**
     * Per run context, maps each input entity to the union of all output entity IDs reported for
     * it. Lists become sets, so adding {A: [B, C]} and then {A: [C, D]} gives {A: {B, C, D}}.
     */
    private static class InputToOutputEntities extends HashMap<TransformRunContext, Map<EntityID, Set<EntityID>>> {

        public void add(TransformRunContext context, Map<EntityID, List<EntityID>> inputToOutputEntities) {
            Args.notNull(context, "context");
            Args.notNull(inputToOutputEntities, "inputToOutputEntities");
            Map<EntityID, Set<EntityID>> inputsToOutputs = get(context);
            if (inputsToOutputs == null) {
                inputsToOutputs = new HashMap<>();
                put(context, inputsToOutputs);
            }
            for (Entry<EntityID, List<EntityID>> entry : inputToOutputEntities.entrySet()) {
                EntityID inputEntity = entry.getKey();
                List<EntityID> newOutputEntities = entry.getValue();
                Set<EntityID> outputEntities = inputsToOutputs.get(inputEntity);
                if (outputEntities == null) {
                    outputEntities = new HashSet<>();
                    inputsToOutputs.put(inputEntity, outputEntities);
                }
                outputEntities.addAll(newOutputEntities);
            }
        }
    }
}
