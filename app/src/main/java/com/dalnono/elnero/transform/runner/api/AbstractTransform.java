package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.graph.store.GraphFactory;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openide.util.Cancellable;
import org.openide.util.RequestProcessor;

/**
 * A transform that runs in the background (doTransform) and sends its results as result graphs of
 * input entities, output entities and the links between them. When it ends, however it ends, it
 * reports completion and notifies the done mutex.
 */
public abstract class AbstractTransform implements AsyncTransformRunner {
    /**
     * Shared by all transforms: at most five run at once, and their threads may be interrupted on
     * cancel.
     */
    private static final RequestProcessor RP = new RequestProcessor(AbstractTransform.class.getName(), 5, true);
    private final TransformRunContext _ctx;
    private final MatchingRuleUpdater _matchingRuleUpdater;
    private volatile boolean _canceled = false;
    /**
     * The sum, over the sendResults calls, of each call's distinct outputs. It is reported in the
     * completion message.
     */
    private int _entityCount = 0;

    public AbstractTransform(TransformRunContext ctx, MatchingRuleUpdater matchingRuleUpdater) {
        _ctx = ctx;
        _matchingRuleUpdater = matchingRuleUpdater;
    }

    protected abstract void doTransform() throws Exception;

    public TransformRunContext getContext() {
        return _ctx;
    }

    protected boolean isCanceled() {
        // Either the Cancellable returned by run or the callback's own cancel flag stops the work.
        // doTransform has to check this to stop early.
        return _canceled || _ctx.getCallback().getIsCancelled();
    }

    @Override
    public Cancellable run(final TransformDoneMutex doneMutex) {
        final RequestProcessor.Task task = RP.post(() -> {
            TransformCallback cb = _ctx.getCallback();
            try {
                doTransform();
                // Completion is reported only if doTransform returns normally. Any exception is
                // reported as an error instead.
                cb.resultReceived(TransformResult.complete("Transform " + _ctx.getTransform().getDisplayName() + " returned with " + _entityCount + " entities."));
            } catch (Exception ex) {
                cb.resultReceived(TransformResult.error(ex));
            } finally {
                // Notified in finally, so a waiter is released however the work ends, also after
                // an error report.
                synchronized (doneMutex) {
                    doneMutex.notify();
                }
            }
        });
        return () -> {
            // The flag is set before the task is cancelled, so work already running sees it
            // through isCanceled.
            _canceled = true;
            return task.cancel();
        };
    }

    protected void updateProgress(int percent) {
        _ctx.getCallback().resultReceived(TransformResult.progress(null, percent, null, 0, false, null));
    }

    protected void warn(String message) {
        _ctx.getCallback().resultReceived(TransformResult.warning(message));
    }

    /**
     * Sends the outputs of each input entity, and the links between them, as one result graph.
     */
    protected void sendResults(Map<ElneroEntity, List<ElneroEntity>> inputToOutputEntities, Map<ElneroLink, LinkEntityIDs> links, int progress) throws Exception {
        Set<ElneroEntity> outputs = new HashSet<>();
        inputToOutputEntities.values().forEach(outputs::addAll);
        // The matching rule is updated before the entities go into the graph.
        _matchingRuleUpdater.updateMatchingRule(_ctx, outputs);

        GraphID graphID = GraphFactory.getDefault().createInvisibleInMemoryGraph();
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        Map<EntityID, List<EntityID>> inputToOutputIDs = new HashMap<>();
        Set<ElneroEntity> added = new HashSet<>();
        graphStore.beginUpdate();
        try {
            for (Map.Entry<ElneroEntity, List<ElneroEntity>> entry : inputToOutputEntities.entrySet()) {
                List<EntityID> outputIDs = new ArrayList<>();
                for (ElneroEntity entity : entry.getValue()) {
                    outputIDs.add(entity.getID());
                }
                inputToOutputIDs.put(entry.getKey().getID(), outputIDs);
                // The input goes first, then its outputs. The added set puts an entity shared by
                // several inputs into the graph once, so A→[X,Y] and B→[Y] add A, X, Y, B.
                List<ElneroEntity> parts = new ArrayList<>(entry.getValue());
                parts.add(0, entry.getKey());
                for (ElneroEntity entity : parts) {
                    if (added.add(entity)) {
                        GraphStoreWriter.addEntity(graphID, entity);
                    }
                }
            }
            for (Map.Entry<ElneroLink, LinkEntityIDs> entry : links.entrySet()) {
                GraphStoreWriter.addLink(graphID, entry.getKey(), entry.getValue());
            }
        } finally {
            // Ended in finally, so a failed add does not leave the graph mid-update.
            graphStore.endUpdate(null);
        }
        // Counts distinct outputs only: A→[X,Y] and B→[Y] count 2, not 3.
        _entityCount += outputs.size();
        _ctx.getCallback().resultReceived(TransformResult.progress(null, progress, graphID, outputs.size(), false, inputToOutputIDs));
    }
}
