/*
 * runTransforms builds one context per transform that has input entities and registers a
 * TransformRunInfo per context under a new group handle. It then starts each context through
 * TransformRunner. Completion comes back through ProgressMonitor.finished, which calls remove.
 * remove drops the info, deletes a group once its set is empty, and calls onTransformsDone when no
 * group is left. The progress handle, the group map and the target-graph set are shared across
 * calls and threads. They are only touched while holding this object's monitor. The batcher
 * callbacks run outside that lock.
 */
package com.dalnono.elnero.transform.runner.api.impl;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.graph.GraphFreezableRegistry;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.runner.GlobalInputProvider;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformRunManager;
import com.dalnono.elnero.transform.runner.api.TransformRunOrigin;
import com.dalnono.elnero.transform.runner.api.TransformRunnable;
import com.dalnono.elnero.transform.runner.api.TransformRunner;
import com.dalnono.elnero.transform.runner.api.TransformsCallback;
import com.dalnono.elnero.transform.runner.api.TransformsHandle;
import com.dalnono.elnero.transform.runner.api.TransformsRunContext;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DataSources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.netbeans.api.progress.aggregate.AggregateProgressFactory;
import org.netbeans.api.progress.aggregate.AggregateProgressHandle;
import org.netbeans.api.progress.aggregate.ProgressContributor;
import org.netbeans.api.progress.aggregate.ProgressMonitor;
import org.openide.util.Cancellable;
import org.openide.util.Exceptions;

/**
 * Keeps one progress handle shared by all groups; it is created on the first batch and finished
 * once every group has ended. The result batchers of the target graphs are told when transforms
 * start and when all are done.
 */
public class DefaultTransformRunManager extends TransformRunManager implements Cancellable, ProgressMonitor {
    /**
     * Null whenever no transform is running; onTransformsDone resets it so the next batch creates
     * a fresh handle.
     */
    private AggregateProgressHandle _progressHandle = null;
    /**
     * Maps each group handle to the infos of its unfinished transforms; an empty set is never
     * kept.
     */
    private final Map<TransformsHandle, Set<TransformRunInfo>> _handles = new HashMap<>();
    /**
     * Graphs touched since the last onTransformsDone; that method drains it.
     */
    private final Set<GraphID> _targetGraphs = new HashSet<>();

    @Override
    public TransformsHandle runTransforms(GraphID graphID, Map<TransformDefinition, TransformServerInfo> transforms, Map<TransformDefinition, DataSource> inputData, Set<EntityID> entities,
            EntityRegistry entityRegistry, EntityFactory entityFactory, LinkFactory linkFactory, boolean popupErrors, TransformsCallback callback, TransformRunOrigin runOrigin) {
        // One shared context for every transform of this call.
        TransformsRunContext transformsContext = new TransformsRunContext(graphID, entityRegistry, entityFactory, linkFactory, popupErrors, callback, runOrigin);
        // Entities are read from the graph once and reused for each transform.
        Map<EntityID, ElneroEntity> allEntities = GraphStoreHelper.getEntities(graphID, entities);
        DataSource globals = GlobalInputProvider.getDefault().getInputs();

        // Transforms that none of the entities is an input for are not run.
        Map<TransformRunContext, ProgressContributor> contexts = new LinkedHashMap<>();
        for (Map.Entry<TransformDefinition, TransformServerInfo> entry : transforms.entrySet()) {
            TransformDefinition transform = entry.getKey();
            // getEntityIDs is public and can be overridden to filter per transform; an empty
            // result skips this transform.
            Map<EntityID, ElneroEntity> inputEntities = getEntityIDs(graphID, allEntities, transform, entityRegistry);
            if (!inputEntities.isEmpty()) {
                DataSource data = inputData.get(transform);
                // The transform's own input is layered with the global inputs into a read-only view
                // for the adapter.
                data = DataSources.readOnlyProxy(data == null ? DataSources.empty() : data, globals);
                TransformRunContext ctx = new TransformRunContext(transformsContext, transform, entry.getValue(), data, inputEntities, getInputLinks(graphID, inputEntities.keySet()));
                // The contributor is named from the map size before the put, so the first kept
                // transform is "Transform 0", the second "Transform 1".
                contexts.put(ctx, AggregateProgressFactory.createProgressContributor("Transform " + contexts.size()));
            }
        }

        // Returned even when nothing runs; such a handle is never put in _handles, so isRunning
        // reports false for it at once.
        TransformsHandle groupHandle = new TransformsHandle();
        if (contexts.isEmpty()) {
            return groupHandle;
        }
        Map<TransformRunContext, TransformRunInfo> infos = new HashMap<>();
        synchronized (this) {
            if (_progressHandle == null) {
                // The first batch creates the handle with this object as both cancel target and
                // monitor. Later batches join the same handle.
                _progressHandle = AggregateProgressFactory.createHandle("Running Transforms", contexts.values().toArray(new ProgressContributor[contexts.size()]), this, null);
                _progressHandle.setMonitor(this);
                _progressHandle.start();
            } else {
                for (ProgressContributor contributor : contexts.values()) {
                    _progressHandle.addContributor(contributor);
                }
            }
            // Registered before any transform runs, so a transform that ends at once still finds
            // its entry.
            for (Map.Entry<TransformRunContext, ProgressContributor> entry : contexts.entrySet()) {
                infos.put(entry.getKey(), new TransformRunInfo(entry.getValue(), groupHandle));
            }
            // The group's set is registered under the lock before any run starts.
            _handles.put(groupHandle, new HashSet<>(infos.values()));
            _targetGraphs.add(graphID);
        }
        // Gets the full transforms map, including transforms skipped for lacking inputs, and is
        // called outside the lock.
        onTransformsStarted(transforms, graphID, entities);

        TransformRunner runner = TransformRunner.getDefault();
        for (Map.Entry<TransformRunContext, ProgressContributor> entry : contexts.entrySet()) {
            // The runnable is stored only after run returns, so a finished callback can arrive
            // while the info still has no transform handle.
            infos.get(entry.getKey()).setTransformHandle(runner.run(entry.getKey(), entry.getValue()));
        }
        return groupHandle;
    }

    /**
     * The entities the transform takes as input; here all of them.
     */
    public Map<EntityID, ElneroEntity> getEntityIDs(GraphID graphID, Map<EntityID, ElneroEntity> entities, TransformDescriptor transform, EntityRegistry registry) {
        return entities;
    }

    /**
     * The links of the target graph between the input entities.
     */
    private Map<ElneroLink, LinkEntityIDs> getInputLinks(GraphID graphID, Set<EntityID> entityIDs) {
        // Stays empty when no links join the entities, or when the store throws before any link is
        // added.
        Map<ElneroLink, LinkEntityIDs> links = new HashMap<>();
        try {
            GraphStructureReader reader = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader();
            Set<LinkID> linkIDs = reader.getLinksBetween(entityIDs);
            if (!linkIDs.isEmpty()) {
                Map<LinkID, LinkEntityIDs> ends = reader.getEntities(linkIDs);
                for (Map.Entry<LinkID, ElneroLink> entry : GraphStoreHelper.getLinks(graphID, linkIDs).entrySet()) {
                    // Each link object is keyed to the IDs of its two ends, looked up by the same
                    // LinkID.
                    links.put(entry.getValue(), ends.get(entry.getKey()));
                }
            }
        } catch (GraphStoreException ex) {
            // The error is only logged; the context is still built with whatever links were
            // collected.
            Exceptions.printStackTrace(ex);
        }
        return links;
    }

    @Override
    public void cancel(TransformsHandle runHandle) {
        Set<TransformRunInfo> info;
        synchronized (this) {
            info = _handles.get(runHandle);
            // A copy is taken so the loop below can call remove, which locks and mutates the set,
            // without iterating the live set. An unknown or finished handle gives an empty set and
            // does nothing.
            info = info == null ? Collections.<TransformRunInfo>emptySet() : new HashSet<>(info);
        }
        for (TransformRunInfo tri : info) {
            TransformRunner.getDefault().cancel(tri.getTransformHandle());
            // Removed explicitly instead of waiting for finished. Removing the group's last info
            // ends the run if no other group is left.
            remove(tri);
        }
    }

    @Override
    public synchronized boolean isRunning(TransformsHandle runHandle) {
        // Groups are removed once their last transform finishes or is cancelled, so a missing
        // entry means the group is done.
        return _handles.get(runHandle) != null;
    }

    /**
     * Called by the progress UI cancel action through the Cancellable interface.
     */
    @Override
    public boolean cancel() {
        // The cancel action from the progress UI stops every transform in every group, not just
        // one.
        TransformRunner.getDefault().cancelAll();
        synchronized (this) {
            // After clearing, later finished callbacks find no info and do nothing.
            _handles.clear();
        }
        // Finishes the shared progress handle and notifies the batchers even though remove never
        // reached an empty map.
        onTransformsDone();
        return true;
    }

    @Override
    public void started(ProgressContributor pc) {
    }

    @Override
    public void finished(ProgressContributor pc) {
        // Null when the info is already gone, for example after a cancel, so a late callback has
        // no effect.
        TransformRunInfo tp = getTransformRunInfo(pc);
        if(tp != null){
            remove(tp);
        }
    }

    @Override
    public void progressed(ProgressContributor pc) {
    }

    /**
     * Linear scan over every group; a contributor belongs to at most one info, since each is
     * created per context.
     */
    private synchronized TransformRunInfo getTransformRunInfo(ProgressContributor pc) {
        for (Set<TransformRunInfo> infoSet : _handles.values()) {
            for (TransformRunInfo transformRunInfo : infoSet) {
                if(transformRunInfo.getProgressContributor().equals(pc))
                    return transformRunInfo;
            }
        }
        return null;
    }
    
    /**
     * Only the batcher of this call's target graph is told. The cast requires the freezable
     * registered for the graph to be a TransformResultBatcher.
     */
    protected void onTransformsStarted(Map<TransformDefinition, TransformServerInfo> transforms, GraphID graphID, Set<EntityID> entityIDs){
        ((TransformResultBatcher) GraphFreezableRegistry.getDefault().forGraph(graphID)).onTransformsStarted();
    }
    
    /**
     * Once nothing runs any more, each target graph's batcher merges what it still holds, on the
     * UI thread.
     */
    protected void onTransformsDone(){
        final Set<GraphID> graphs;
        synchronized (this) {
            // Finishing and nulling under the lock stops a concurrent runTransforms from adding
            // contributors to a finished handle.
            if(_progressHandle != null){
                _progressHandle.finish();
                _progressHandle = null;
            }
            // A snapshot is taken and the set cleared under the lock; the batchers are then
            // notified on the UI thread without holding it.
            graphs = new HashSet<>(_targetGraphs);
            _targetGraphs.clear();
        }
        SwingUtilities.invokeLater(() -> {
            for (GraphID graphID : graphs) {
                ((TransformResultBatcher) GraphFreezableRegistry.getDefault().forGraph(graphID)).onTransformsDone();
            }
        });
    }
    
    /**
     * Removing an info twice is harmless: the second infoSet.remove returns false and nothing
     * changes.
     */
    private void remove(TransformRunInfo info){
        boolean done = false;
        synchronized (this) {
            Set<TransformRunInfo> infoSet = _handles.get(info.getGroupHandle());
            // Example: group A holds one info and group B holds two. Removing A's info deletes A,
            // but B remains, so done stays false. Only the removal that empties the last group
            // sets done.
            if(infoSet != null && infoSet.remove(info) && infoSet.isEmpty()){
                _handles.remove(info.getGroupHandle());
                done = _handles.isEmpty();
            }
        }
        // onTransformsDone runs outside the lock because it takes the lock itself and posts work
        // to the UI thread.
        if(done){
            onTransformsDone();
        }
    }
    
    /**
     * Ties a transform's progress contributor to its group handle and to the runnable
     * TransformRunner returned.
     */
    private static class TransformRunInfo {
        private final ProgressContributor _progressContributor;
        private final TransformsHandle _groupHandle;
        /**
         * Null until setTransformHandle runs after TransformRunner.run returns, and also when run
         * returns null.
         */
        private TransformRunnable _transformHandle;

        public TransformRunInfo(ProgressContributor progressContributor, TransformsHandle groupHandle) {
            _progressContributor = progressContributor;
            _groupHandle = groupHandle;
        }

        public ProgressContributor getProgressContributor() {
            return _progressContributor;
        }

        public TransformsHandle getGroupHandle() {
            return _groupHandle;
        }

        public TransformRunnable getTransformHandle() {
            return _transformHandle;
        }

        public void setTransformHandle(TransformRunnable transformHandle) {
            _transformHandle = transformHandle;
        }
    }
}
