package com.dalnono.elnero.transform.runner.api.impl;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.runner.api.GlobalInputProvider;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformRunManager;
import com.dalnono.elnero.transform.runner.api.TransformRunner;
import com.dalnono.elnero.transform.runner.api.TransformServerSelector;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.util.FastURL;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.netbeans.api.progress.aggregate.AggregateProgressFactory;
import org.netbeans.api.progress.aggregate.AggregateProgressHandle;
import org.netbeans.api.progress.aggregate.ProgressContributor;
import org.netbeans.api.progress.aggregate.ProgressMonitor;
import org.openide.util.Cancellable;

/**
 * Keeps one progress handle shared by all groups; it is created on the first batch and finished
 * once every group has ended.
 */
public class DefaultTransformRunManager extends TransformRunManager implements Cancellable, ProgressMonitor {
    private AggregateProgressHandle _progressHandle = null;
    private Map<Object, Set<TransformRunInfo>> _handles;

    @Override
    public Object runTransforms(TransformRunContext context, Collection<? extends TransformDefinition> transforms, TransformServerInfo server, Map<TransformDefinition, DataSource> inputData, Collection<? extends ElneroEntity> entities, EntityRegistry entityRegistry, EntityFactory entityFactory, LinkFactory linkFactory) {
        TransformRunner runner = TransformRunner.getDefault();
        
        ProgressContributor[] contributors = new ProgressContributor[transforms.size()];
        for (int i = 0; i < transforms.size(); i++) {
            contributors[i] = AggregateProgressFactory.createProgressContributor("Transform " + i);
            // If a handle already exists, the new contributors join it; otherwise they are passed
            // in when it is created below.
            if(_progressHandle != null)
                _progressHandle.addContributor(contributors[i]);
        }
        if(_progressHandle == null){
            _progressHandle = AggregateProgressFactory.createHandle("Running Transforms", contributors, this, null);
            _progressHandle.setMonitor(this);
            _progressHandle.start();
        }
        
        // The started hook fires only when nothing is running yet, so overlapping batches report
        // the start once.
        if(getHandles().isEmpty() && !transforms.isEmpty())
            onTransformsStarted(transforms, entities);
        
        int i = 0;
        // A fresh object identity serves as the group key, so each call gets a distinct handle
        // even for identical input.
        Object groupHandle = new Object();
        Set<TransformRunInfo> infos = new HashSet<TransformRunInfo>();
                
        for (TransformDefinition transform : transforms) {
            ElneroGraph inputGraph = GraphHelper.createInputGraph(transform, context.getTargetGraph(), entities);
            
            DataSource inputData2 = inputData.get(transform);
            TransformServerInfo transformServer = server;
            // An explicit server applies to all transforms; otherwise each transform picks its
            // own. A missing server or URL passes a null URL to the runner.
            if(transformServer == null)
                transformServer = TransformServerSelector.getDefault().selectServer(transform);
            
            String transformServerUrl = null;
            if(transformServer != null) {
                FastURL serverUrl = transformServer.getUrl();
                if(serverUrl != null)
                    transformServerUrl = serverUrl.toString();
            }
            
            DataSource data = inputData2 == null ? DataSources.empty() : inputData2;
            DataSource globals = GlobalInputProvider.getDefault().getInputs();
            // The transform's own input is layered with the global inputs into a read-only view
            // for the runner.
            data = DataSources.readOnlyProxy(data, globals, transform);
            
            // The index advances in step with the loop, matching transform number i to contributor
            // i.
            ProgressContributor contributor = contributors[i++];
            Object handle = runner.run(context, transform, transformServerUrl, inputGraph, data, entityRegistry, entityFactory, linkFactory, contributor);
            // Transforms that return no handle are not tracked, so a batch where none started is
            // stored with an empty set.
            if(handle != null)
                infos.add(new TransformRunInfo(contributor, groupHandle, handle));
        }
        getHandles().put(groupHandle, infos);
        return groupHandle;
    }
    
    private Map<Object, Set<TransformRunInfo>> getHandles(){
        if(_handles == null){
            _handles = new HashMap<Object, Set<TransformRunInfo>>();
        }
        return _handles;
    }

    @Override
    public void cancel(Object runHandle) {
        Set<TransformRunInfo> info = getHandles().get(runHandle);
        if(info != null){
            // iterate over a copy since remove() modifies the set
            for (TransformRunInfo tri : new ArrayList<TransformRunInfo>(info)) {
                TransformRunner.getDefault().cancel(tri.getTransformHandle());
                remove(tri);
            }
        }
    }

    @Override
    public boolean isRunning(Object runHandle) {
        // Groups are removed once their last transform finishes or is cancelled, so a missing
        // entry means the group is done.
        return getHandles().get(runHandle) != null;
    }

    @Override
    public boolean cancel() {
        // The cancel action from the progress UI stops every transform in every group, not just
        // one.
        TransformRunner.getDefault().cancelAll();
        onTransformsDone();
        getHandles().clear();
        return true;
    }

    @Override
    public void started(ProgressContributor pc) {
    }

    @Override
    public void finished(ProgressContributor pc) {
        // Progress contributors are matched back to their run entry by a linear scan over all
        // groups.
        TransformRunInfo tp = getTransformRunInfo(pc);
        if(tp != null){
            remove(tp);
        }
    }

    @Override
    public void progressed(ProgressContributor pc) {
    }

    private TransformRunInfo getTransformRunInfo(ProgressContributor pc) {
        for (Map.Entry<Object, Set<TransformRunInfo>> entry : getHandles().entrySet()) {
            Set<TransformRunInfo> infoSet = entry.getValue();
            for (TransformRunInfo transformRunInfo : infoSet) {
                if(transformRunInfo.getProgressContributor().equals(pc))
                    return transformRunInfo;
            }
        }
        return null;
    }
    
    protected void onTransformsStarted(Collection<? extends TransformDefinition> transforms, Collection<? extends ElneroEntity> entities){
        
    }
    
    protected void onTransformsDone(){
        if(_progressHandle != null){
            _progressHandle.finish();
            _progressHandle = null;
        }
    }
    
    private void remove(TransformRunInfo info){
        Object groupHandle = info.getGroupHandle();
        Map<Object, Set<TransformRunInfo>> handles = getHandles();
        Set<TransformRunInfo> infoSet = handles.get(groupHandle);
        if(infoSet != null){
            infoSet.remove(info);
            if(infoSet.isEmpty()){
                handles.remove(groupHandle);
                if(handles.isEmpty()){
                    // Once the last group is removed, cancelAll runs and the shared progress
                    // handle is finished, so the next batch creates a new one.
                    TransformRunner.getDefault().cancelAll();
                    onTransformsDone();
                }
            }
        }
    }
    
    private static class TransformRunInfo {
        private ProgressContributor _progressContributor;
        private Object _groupHandle;
        private Object _transformHandle;

        public TransformRunInfo(ProgressContributor progressContributor, Object groupHandle, Object transformHandle) {
            _progressContributor = progressContributor;
            _groupHandle = groupHandle;
            _transformHandle = transformHandle;
        }

        public ProgressContributor getProgressContributor() {
            return _progressContributor;
        }

        public Object getGroupHandle() {
            return _groupHandle;
        }

        public Object getTransformHandle() {
            return _transformHandle;
        }
    }
}
