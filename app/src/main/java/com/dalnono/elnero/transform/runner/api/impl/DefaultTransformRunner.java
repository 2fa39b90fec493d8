/*
 * Runs transforms off the caller's thread on a shared request processor, after checking each
 * transform's server address against product restrictions. run() wraps a context in an inner
 * runnable that serves as the task body, as the handle given back to callers and as the callback
 * the adapter reports results to. It registers that runnable in a concurrent set, announces it as
 * started and then schedules it. Results update progress, messages and the graph until one reports
 * completion. Cancellation or the end of the task leads to a single finish that unregisters the
 * run, closes progress and fires the done event.
 */
package com.dalnono.elnero.transform.runner.api.impl;

import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.runner.api.TransformAdapter;
import com.dalnono.elnero.transform.runner.api.TransformAdapterFactory;
import com.dalnono.elnero.transform.runner.api.TransformMessageHandler;
import com.dalnono.elnero.transform.runner.api.TransformResult;
import com.dalnono.elnero.transform.runner.api.TransformResultHandler;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformRunRestrictedException;
import com.dalnono.elnero.transform.runner.api.TransformRunnable;
import com.dalnono.elnero.transform.runner.api.TransformRunner;
import com.dalnono.elnero.transform.runner.api.TransformCallback;
import com.dalnono.elnero.util.ProductRestrictions;
import com.dalnono.elnero.util.StringUtilities;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.netbeans.api.progress.aggregate.ProgressContributor;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;

public class DefaultTransformRunner extends TransformRunner {
    /**
     * Throughput passed to the processor, which limits how many transforms it runs at the same
     * time.
     */
    private static int THROUGHPUT = 5;
    /**
     * Created lazily by getProcessor() and cleared by cancelAll(); both are synchronized on this
     * runner.
     */
    private RequestProcessor _processor = null;
    /**
     * A concurrent set, because runs remove themselves from worker threads while cancelAll() may
     * be reading the set.
     */
    private final Set<Runnable> _running = ConcurrentHashMap.newKeySet();
    
    @Override
    public TransformRunnable run(TransformRunContext ctx, ProgressContributor prog) {
        // A disallowed prefix never reaches the processor: the user gets a warning, progress is
        // closed and a null handle is returned, which cancel() turns down. A transform without a
        // server (generated ones) runs in the program and has no prefix to check.
        String prefix = ctx.getServerUrl().orElse(null);
        if(prefix != null && !ProductRestrictions.urlAllowed(prefix)){
            String msg = "You are only allowed to run local transforms or transforms on the *.vendor.example domain";
            // The edition name is added to the message only when the elnero.oem system property
            // is set.
            String oem = System.getProperty("elnero.oem", "");
            if(!StringUtilities.isNullOrEmpty(oem)){
                msg += " in Elnero " + oem + " Edition.";
            }
            TransformMessage message = new TransformMessage(TransformMessage.Severity.Warning, msg);
            TransformMessageHandler.getDefault().handle(ctx, message);
            prog.finish();
            return null;
        }
        
        // Order matters here: the callback is set before scheduling so the adapter can report. The
        // run is tracked before the start event so cancelAll() can reach it. The task is attached
        // before schedule() so an early cancel can stop it.
        Runnable transformRunnable = new Runnable(ctx, prog);
        ctx.setCallback(transformRunnable);
        _running.add(transformRunnable);
        fireTransformStarted(transformRunnable);
        RequestProcessor.Task task = getProcessor().create(transformRunnable);
        transformRunnable.setTask(task);
        task.schedule(0);
        return transformRunnable;
    }
    
    /**
     * Cancels every running transform; the next run creates a new processor.
     */
    @Override
    public synchronized void cancelAll() {
        // Iterates over a snapshot, since each cancelled() ends in finish(), which removes the
        // runnable from the set.
        for (Runnable runnable : new ArrayList<>(_running)) {
            runnable.cancelled();
        }
        if (_processor != null) {
            _processor.stop();
            _processor = null;
        }
    }
    
    @Override
    public boolean cancel(TransformRunnable handle) {
        // Only handles made by this runner can be cancelled; null and foreign handles return
        // false.
        if (handle instanceof Runnable) {
            ((Runnable)handle).cancelled();
            return true;
        }
        return false;
    }
    
    private synchronized RequestProcessor getProcessor() {
        if (_processor == null) {
            _processor = new RequestProcessor("Transform Runner", THROUGHPUT, true);
        }
        
        return _processor;
    }
    
    /**
     * One instance per run; the name shadows java.lang.Runnable, so the interface is named in
     * full.
     */
    private class Runnable implements java.lang.Runnable, TransformRunnable, TransformCallback {
        private final TransformRunContext _ctx;
        private final ProgressContributor _progressContributor;
        private RequestProcessor.Task _task;
        private TransformAdapter _adapter;
        /**
         * Set to -1 until a result carries a percentage, so progress is shown as a message alone
         * until then.
         */
        private int _lastProgress = -1;
        private String _lastMessage;
        /**
         * Both _cancelled and _done block further results. _finished keeps finish() from running
         * twice.
         */
        private boolean _cancelled = false;
        private boolean _done = false;
        private boolean _finished = false;

        public Runnable(TransformRunContext ctx, ProgressContributor progressContributor) {
            _ctx = ctx;
            _progressContributor = progressContributor;
        }

        void setTask(RequestProcessor.Task task) {
            _task = task;
        }

        @Override
        public TransformRunContext getContext() {
            return _ctx;
        }

        @Override
        public String getLastMessage() {
            return _lastMessage;
        }

        @Override
        public boolean getIsCancelled() {
            return _cancelled;
        }

        /**
         * Synchronized with cancelled(), so nothing is reported once the run is done or cancelled.
         */
        @Override
        public synchronized void resultReceived(TransformResult result) {
            if (_cancelled || _done) {
                return;
            }
            // Progress only rises and is capped at 100. For example, a run at 40 that receives 120
            // goes to 100, while one that receives 30 stays at 40.
            if (result.getLastProgress() > _lastProgress) {
                _lastProgress = Math.min(result.getLastProgress(), 100);
            }
            if (result.getLastProgressMessage() != null) {
                _lastMessage = result.getLastProgressMessage();
            }
            // With no percentage yet, only the latest message is reported. For example, results
            // carrying -1 and "Loading" show "Loading" without a bar value.
            if (_lastProgress < 0) {
                _progressContributor.progress(_lastMessage);
            } else {
                _progressContributor.progress(_lastMessage, _lastProgress);
            }

            if (result.getMessages() != null) {
                TransformMessageHandler.getDefault().handle(_ctx, result.getInputEntity(), result.getMessages());
            }
            TransformResultHandler.getDefault().updateGraph(_ctx, result);
            // After a complete result, later ones are ignored, including the empty result sent
            // from run()'s finally block.
            _done = result.transformComplete();
        }

        /**
         * Stops the adapter and closes the run as a completed one, so its results so far stay and
         * the callback hears of the end.
         */
        public void cancelled() {
            // The flag is checked and set under the lock, so the stop warning and empty update
            // happen once and never after a completed run. The task and adapter are stopped
            // outside the lock.
            synchronized (this) {
                if (_cancelled || _done) {
                    return;
                }
                TransformMessageHandler.getDefault().handle(_ctx, new TransformMessage(TransformMessage.Severity.Warning, "Transform " + _ctx.getTransform().getDisplayName() + " stopped"));
                TransformResultHandler.getDefault().updateGraph(_ctx, TransformResult.empty());
                _cancelled = true;
            }
            // Either field may still be null if the run is cancelled before it is scheduled or
            // before run() has created the adapter.
            if (_task != null) {
                _task.cancel();
            }
            if (_adapter != null) {
                _adapter.cancel();
            }
            finish();
        }

        @Override
        public void run() {
            // Starts with 100 units, so reported percentages map directly onto the contributor.
            _progressContributor.start(100);
            try {
                _adapter = createTransformAdapter();
                _adapter.run(_ctx);
            } catch (TransformRunRestrictedException ex) {
                // A restriction failure is reported by its message alone. Any other exception also
                // has its stack trace printed.
                resultReceived(TransformResult.error(ex.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                resultReceived(TransformResult.error(e));
            } finally {
                // An adapter that returns without completing is closed here, so its batch ends.
                resultReceived(TransformResult.empty());
                finish();
            }
        }

        private void finish() {
            synchronized (this) {
                // Both cancelled() and run()'s finally block call this method. Only the first call
                // unregisters the run, closes progress and fires done.
                if (_finished) {
                    return;
                }
                _finished = true;
            }
            _running.remove(this);
            _progressContributor.finish();
            fireTransformDone(this);
        }

        /**
         * A transform naming its adapter class gets that adapter, loaded through the global class
         * loader; any other gets the one the adapter factory chooses for its server.
         */
        private TransformAdapter createTransformAdapter() throws ReflectiveOperationException {
            String className = _ctx.getTransform().getTransformAdapterClass();
            if (className == null) {
                return TransformAdapterFactory.getDefault().get(_ctx);
            }
            // Loads the named class through the class loader found in the default Lookup.
            ClassLoader loader = Lookup.getDefault().lookup(ClassLoader.class);
            Class<?> adapterClass = loader.loadClass(className);
            // The type is checked before instantiation, so a wrong class becomes an
            // InstantiationException that run() reports as an error result. The class also needs a
            // no-argument constructor.
            if (TransformAdapter.class.isAssignableFrom(adapterClass)) {
                return (TransformAdapter) adapterClass.getDeclaredConstructor().newInstance();
            }
            throw new InstantiationException("Class " + className + " does not implement interface " + TransformAdapter.class.getName());
        }
    }
}
