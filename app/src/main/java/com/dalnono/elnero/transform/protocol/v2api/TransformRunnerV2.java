/*
 * Abstract base that runs a transform asynchronously on a processor chosen by the subclass. run
 * posts a task that checks the license at most once every five minutes and then calls the
 * subclass's doRunTransform. The task passes the resulting RunResultV2, or the exception, to the
 * callback on the processor's thread. RunResultV2 carries the input entity, the output entities
 * and a message list that is created on first use.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.runner.api.TransformRunException;
import com.dalnono.elnero.util.NormalException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import org.openide.util.Cancellable;
import org.openide.util.RequestProcessor;

public abstract class TransformRunnerV2 {
    private static final Logger LOG = Logger.getLogger(TransformRunnerV2.class.getName());
    
    private final GraphID _graphID;
    private final EntityFactory _factory;
    private final EntityRegistry _registry;

    public TransformRunnerV2(GraphID graphID, EntityFactory factory, EntityRegistry registry) {
        _graphID = graphID;
        _factory = factory;
        _registry = registry;
    }


    protected static class RunResultV2 {
        private final ElneroEntity _input;
        private final List<ElneroEntity> _entities;
        /**
         * Created on the first getMessages call; later calls return the same list.
         */
        private List<TransformMessage> _notifications;

        public RunResultV2(final ElneroEntity input) {
            _entities = new ArrayList<ElneroEntity>();
            _input = input;
        }

        public ElneroEntity getInput() {
            return _input;
        }

        public List<ElneroEntity> getEntities() {
            return _entities;
        }

        public List<TransformMessage> getMessages() {
            if (_notifications == null)
                _notifications = new LinkedList<TransformMessage>();

            return _notifications;
        }
    }

    public interface CallbackV2 {
        void exception(Exception ex, ElneroEntity input);

        void success(RunResultV2 result);
    }

    protected abstract RunResultV2 doRunTransform(ElneroEntity input) throws Exception;

    protected abstract RequestProcessor processor();

    public GraphID getGraphID() {
        return _graphID;
    }

    public EntityFactory getFactory() {
        return _factory;
    }

    public EntityRegistry getRegistry() {
        return _registry;
    }
    
    /**
     * The returned Cancellable is the posted task. An exception thrown by cb.success is also
     * caught and reported through cb.exception. Timeout and no-response messages are logged as a
     * single warning line; any other exception logs its stack trace.
     */
    public Cancellable run(final ElneroEntity input, final CallbackV2 cb)
    {
        Runnable runnable = () -> {
            try
            {
                RunResultV2 result = doTransform(input);

                cb.success(result);
            }
            catch(Exception ex)
            {
                String msg = ex.getMessage();
                if(msg != null && (msg.contains("timed out") || msg.contains("No response received"))) {
                    LOG.warning(msg);
                } else {
                    NormalException.logStackTrace(ex);
                }

                cb.exception(ex, input);
            }
        };
        return processor().post(runnable);
    }

    /**
     * Any exception from the subclass that is not already a TransformRunException is wrapped in
     * one, so callers only ever see TransformRunException.
     */
    private RunResultV2 doTransform(ElneroEntity input) throws TransformRunException {
        if (!validateLicense())
            throw new TransformRunException("Elnero needs to be activated before it can run transforms (alternatively please check your network and proxy settings).");

        try {
            return doRunTransform(input);
        } catch (Exception ex) {
            if (ex instanceof TransformRunException)
                throw (TransformRunException) ex;
            throw new TransformRunException(ex);
        }
    }

    private long _lastLicenseCheck = 0;
    private static final int MinutesBetweenChecks = 5;
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final int MillisBetweenChecks = MinutesBetweenChecks * 60 * 1000;

    // Re-checks the license at most once every few minutes
    private boolean validateLicense(){
        // The timestamp starts at 0, so the first call always checks. The time is stored before
        // the check, so calls in the next 300000 ms return true without checking, whatever that
        // check returned.
        long time = System.currentTimeMillis();
        long delta = time - _lastLicenseCheck; 
        if(delta > MillisBetweenChecks) {
            _lastLicenseCheck = time;
            return LicenseManager.getInstance().checkLicense(false, false);
        } 
        return true;
    }
}
