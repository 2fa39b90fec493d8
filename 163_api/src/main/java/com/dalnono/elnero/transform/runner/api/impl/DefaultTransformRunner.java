package com.dalnono.elnero.transform.runner.api.impl;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.adapter.TransformAdapter;
import com.dalnono.elnero.transform.descriptor.adapter.TransformCallback;
import com.dalnono.elnero.transform.descriptor.adapter.TransformResult;
import com.dalnono.elnero.transform.runner.api.TransformMessageHandler;
import com.dalnono.elnero.transform.runner.api.TransformResultHandler;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformRunner;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.util.ProductRestrictions;
import com.dalnono.elnero.util.StringUtilities;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.netbeans.api.progress.aggregate.ProgressContributor;
import org.openide.util.Cancellable;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;

public class DefaultTransformRunner extends TransformRunner {
    private static int THROUGHPUT = 5;
    private RequestProcessor _processor = null;
    
    @Override
    public Object run(TransformRunContext ctx, TransformDefinition transform, String prefix, ElneroGraph inputGraph, DataSource transformInputs, EntityRegistry entityRegistry, EntityFactory entityFactory, LinkFactory linkFactory, ProgressContributor prog) {
        // A disallowed prefix never reaches the processor: the user gets a warning, progress is
        // closed and a null handle is returned, which cancel() turns down.
        if(!ProductRestrictions.urlAllowed(prefix)){
            String msg = "You are only allowed to run local transforms or transforms on the *.vendor.example domain";
            // The edition name is added to the message only when the elnero.oem system property
            // is set.
            String oem = System.getProperty("elnero.oem", "");
            if(!StringUtilities.isNullOrEmpty(oem)){
                msg += " in Elnero " + oem + " Edition.";
            }
            TransformMessage message = new TransformMessage(TransformMessage.Severity.Warning, msg);
            TransformMessageHandler.getDefault().handle(ctx, transform, message);
            prog.finish();
            return null;
        }
        
        TransformRunnable transformRunnable = new TransformRunnable(ctx, transform, prefix, inputGraph, transformInputs, entityRegistry, entityFactory, linkFactory, prog);
        RequestProcessor.Task task = getProcessor().create(transformRunnable);
        getProcessor().post(task);
        
        // The cancel delegate is attached only after the task is posted, so a run that starts and
        // is cancelled before this line leaves the task itself uncancelled; cancelled() still
        // stops the adapter and marks the run as cancelled.
        transformRunnable.setCancelDelegate(task);

        return transformRunnable;
    }
    
    /**
     * Stopping the processor interrupts running tasks and drops queued ones; the next run creates
     * a new processor.
     */
    @Override
    public void cancelAll() {
        if (_processor != null) {
            _processor.stop();
            _processor = null;
        }
    }
    
    /**
     * Only handles returned by run() can be cancelled; any other handle, including null, gives
     * false.
     */
    @Override
    public boolean cancel(Object handle) {
        if (handle instanceof TransformRunnable) {
            ((TransformRunnable)handle).cancelled();
            return true;
        }
        return false;
    }
    
    private RequestProcessor getProcessor() {
        if (_processor == null) {
            // At most THROUGHPUT transforms run at once; the rest wait in the queue. Passing true
            // lets stop() interrupt the running threads.
            _processor = new RequestProcessor("Transform Runner", THROUGHPUT, true);
        }
        
        return _processor;
    }
    
    private class TransformRunnable implements Runnable, TransformCallback {
        private final TransformDefinition _transform;
        private ElneroGraph _input;
        private DataSource _transformInputs;
        private Cancellable _cancelDelegate;
        private TransformRunContext _source;
        private int _lastProgress = -1;
        private String _target;
        private TransformAdapter _adapter;
        private boolean _cancelled;
        private ProgressContributor _progressContributor;
        private boolean _done;
        private Set<? extends ElneroEntity> _inputEntities;
        private EntityFactory _entityFactory;
        private EntityRegistry _entityRegistry;
        private LinkFactory _linkFactory;

        public TransformRunnable(TransformRunContext source, TransformDefinition transform, String target, ElneroGraph input, DataSource transformInputs,
                EntityRegistry entityRegistry,
                EntityFactory entityFactory,
                LinkFactory linkFactory,
                ProgressContributor progressContributor) {
            _source = source;
            _target = target;
            _transform = transform;
            _input = input;
            _transformInputs = transformInputs;
            _cancelled = false;
            _done = false;
            _progressContributor = progressContributor;
            _inputEntities = getEntities(input);
            
            this._entityRegistry = entityRegistry;
            this._entityFactory = entityFactory;
            this._linkFactory = linkFactory;

        }
        
        /**
         * Synchronized with cancelled(), so one adapter callback cannot interleave with
         * cancellation, and nothing is reported once the run is done or cancelled.
         */
        public synchronized void resultReceived(TransformResult result) {
            if (_cancelled || _done) {
                return;
            }
            // Progress only moves forward: a lower value reported later is ignored, so the bar
            // never jumps back.
            if(result.getLastProgress() > _lastProgress) {
                _lastProgress = result.getLastProgress();
            }

            // While no numeric progress has been seen (still -1), only the message is shown and
            // the bar stays indeterminate.
            if(_lastProgress < 0) {
                _progressContributor.progress(result.getLastProgressMessage());
            }
            else {
                _progressContributor.progress(result.getLastProgressMessage(), _lastProgress);
            }

            if (result.getMessages() != null) {
                TransformMessageHandler.getDefault().handle(_source, _transform, result.getMessages());
            }

            // A graph is handed on when the result carries one, or when the transform completes
            // with none, so the handler always gets a final call that closes the run.
            if (result.transformComplete() || result.getGraph() != null) {
                TransformResultHandler.getDefault().updateGraph(_source, _transform, result.getGraph(), _inputEntities, result.getEntityCount(), result.transformComplete());
            }
        }
        
        public synchronized void cancelled() {
            try {
                if (_cancelDelegate != null) {
                    _cancelDelegate.cancel();
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
            finally {
                TransformMessageHandler.getDefault().handle(_source, _transform, new TransformMessage(TransformMessage.Severity.Warning, "Transform " + _transform.getDisplayName() + " stopped"));

                // Setting this flag makes resultReceived drop every later callback from the
                // adapter, so nothing reaches the graph after the "stopped" warning.
                _cancelled = true;
                _progressContributor.finish();
                if(_adapter != null) {
                    _adapter.cancel();
                }
                // A null result with the final flag set tells the run context that this transform
                // is over, the same way a completed run would.
                _source.onTransformResult(null, null, true);
            }
        }


        @Override
        public void run() {
            // Progress is measured out of 100, the scale used for the progress values the adapter
            // reports.
            _progressContributor.start(100);
            try {
                _adapter = createTransformAdapter();
                _adapter.run(_input, _transform, _target, _transformInputs, _entityRegistry, _entityFactory, _linkFactory, this);
            }
            catch(Exception e) {
                e.printStackTrace();
                // An adapter that fails to load or throws is reported as an error result through
                // the same path adapter results take; _done is still false here, so the result is
                // not dropped.
                resultReceived(TransformResult.error(e));
            }
            finally {
                // This runs on success and on failure alike, so late callbacks are always ignored
                // once the adapter returns.
                _done = true;
                _progressContributor.finish();
            }
        }

        /**
         * The adapter class is named by the transform definition and is loaded through the global
         * class loader in the Lookup, so the adapter can live in any module; a class that does not
         * implement TransformAdapter is rejected before it is instantiated.
         */
        private TransformAdapter createTransformAdapter() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
            String className = _transform.getTransformAdapterClass();
            ClassLoader loader = Lookup.getDefault().lookup(ClassLoader.class);
            Class<?> adapterClass = loader.loadClass(className);
            if (TransformAdapter.class.isAssignableFrom(adapterClass)) {
                return (TransformAdapter) adapterClass.newInstance();
            }
            else {
                throw new InstantiationException("Class " + className + " does not implement interface " + TransformAdapter.class.getName());
            }
        }
        
        /**
         * @return the transform
         */
        public TransformDefinition getTransform() {
            return _transform;
        }

        /**
         * @return the input
         */
        public ElneroGraph getInputGraph() {
            return _input;
        }

        /**
         * @param input the input to set
         */
        public void setInputGraph(ElneroGraph input) {
            this._input = input;
        }

        /**
         * @return the transformInputs
         */
        public DataSource getTransformInputs() {
            return _transformInputs;
        }

        /**
         * @param transformInputs the transformInputs to set
         */
        public void setTransformInputs(DataSource transformInputs) {
            this._transformInputs = transformInputs;
        }

        /**
         * @return the cancelDelegate
         */
        public Cancellable getCancelDelegate() {
            return _cancelDelegate;
        }

        /**
         * @param cancelDelegate the cancelDelegate to set
         */
        public void setCancelDelegate(Cancellable cancelDelegate) {
            this._cancelDelegate = cancelDelegate;
        }

        /**
         * The input entities are copied into a set once, at construction, so later changes to the
         * input graph do not affect the set given to the result handler. An empty graph gives the
         * shared immutable empty set, and a single entity gives an immutable singleton.
         */
        private Set<? extends ElneroEntity> getEntities(ElneroGraph input) {
            Set<? extends ElneroEntity> inputEntities;
            if(input.entityCount() == 0) {
                inputEntities = Collections.EMPTY_SET;
            }
            else if(input.entityCount() == 1) {
                inputEntities = Collections.singleton(input.entities().iterator().next());
            }
            else {
                HashSet<ElneroEntity> tmp = new HashSet<ElneroEntity>();
                for (ElneroEntity elneroEntity : input.entities()) {
                    tmp.add(elneroEntity);
                }
                inputEntities = tmp;
            }
            return inputEntities;
        }
    }
}
