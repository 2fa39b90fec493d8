/*
 * Runs a Java transform locally, picking its class by name from the transform inputs. run checks
 * the licence, builds the transform by reflection in createTransform, and runs it on the calling
 * thread through a TransformTask. That task copies the target graph, hands the copy's ID to the
 * transform and reports completion to the callback. It also serves as the TransformContext given
 * to the transform, so progress, log messages and errors reach the same callback. cancel only sets
 * a flag that the transform must poll through isCancelled.
 */
package com.dalnono.elnero.transform.runner.test;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.transform.api.JavaTransform;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.runner.api.TransformAdapter;
import com.dalnono.elnero.transform.runner.api.TransformCallback;
import com.dalnono.elnero.transform.runner.api.TransformResult;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformRunRestrictedException;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.ui.graph.GraphCopyHelper;
import com.dalnono.elnero.util.Args;

import java.util.Date;
import java.util.Map;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public class JavaTransformAdapter implements TransformAdapter 
{
    /**
     * Key in the transform inputs that holds the fully qualified name of the JavaTransform class
     * to load.
     */
    private static final PropertyDescriptor TRANSFORM = new PropertyDescriptor(String.class, "elnero.transform.java-class-name");
    /**
     * Shared by every TransformTask this adapter creates, which reads it through isCancelled;
     * nothing in this class clears it once cancel sets it.
     */
    private boolean _cancelled = false;
    
    @Override
    public void run(TransformRunContext context) throws TransformRunRestrictedException
    {
        // The licence check comes before the context null check, so an unlicensed local run throws
        // TransformRunRestrictedException even when context is null.
        if (!LicenseFeatures.isLocalTransformAllowed()) {
            throw TransformRunRestrictedException.forLocal();
        }

        Args.notNull(context, "context");
        TransformCallback cb = context.getCallback();
        try
        {
            DataSource transformInputs = context.getTransformInputs();
            GraphID graphID = context.getTargetGraphID();
            Map<EntityID, ElneroEntity> inputEntities = context.getInputEntities();
            // A value that is not a String throws ClassCastException, which is not a
            // TransformException and so escapes the catch below.
            String className = (String) transformInputs.getValue(TRANSFORM);
            JavaTransform transform = createTransform(className);
            TransformTask task = new TransformTask(transform, graphID, transformInputs, cb, inputEntities);
            // Runs on the caller's thread, so run returns only after the transform finishes;
            // failures inside the task are reported by the task itself.
            task.run();
        }
        catch (TransformException ex)
        {
            // Only createTransform failures arrive here, because TransformTask.run catches its own
            // TransformException; the callback gets a single error result.
            ex.printStackTrace();
            cb.resultReceived(TransformResult.error(ex));
        }
    }

    @Override
    public void cancel()
    {
        // Only records the request; a transform that never calls isCancelled runs to completion
        // anyway.
        _cancelled = true;
    }

    /**
     * Trims the name, loads the class through the ClassLoader found in the default Lookup, and
     * builds it with its no-argument constructor. Each failure becomes a TransformException naming
     * the class: for example " com.x.Foo " is trimmed to "com.x.Foo", and a missing class gives
     * "could not be found".
     */
    private JavaTransform createTransform(String className) throws TransformException
    {
        try
        {
            if(className == null)
            {
                throw new TransformException("The transform property \"elnero.transform.java-class-name\" cannot be null.");
            }
            
            className = className.trim();
            ClassLoader loader = Lookup.getDefault().lookup(ClassLoader.class);
            Class clazz = loader.loadClass(className);
            // ClassLoader.loadClass reports a missing class by throwing ClassNotFoundException,
            // which the catch below turns into the same message.
            if(clazz == null)
            {
                throw new TransformException("The transform class \"" + className + "\" could not be found.");
            }
            // Needs an accessible no-argument constructor; if the constructor fails, that
            // exception comes straight out of newInstance.
            Object instance = clazz.newInstance();
            // The type check happens after construction, so the constructor of a class that is not
            // a JavaTransform still runs before it is rejected.
            if(!(instance instanceof JavaTransform))
            {
                throw new TransformException("The transform class \"" + className + "\" is not an instance of " + JavaTransform.class.getName());
            }
            return (JavaTransform) instance;
        }
        catch (InstantiationException ex)
        {
            throw new TransformException("The transform class \"" + className + "\" could not be instantiated.", ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new TransformException("The transform class \"" + className + "\" could not be instantiated.", ex);
        }
        catch (ClassNotFoundException ex)
        {
            throw new TransformException("The transform class \"" + className + "\" could not be found.", ex);
        }
    }


    /**
     * Holds the state of one run and is itself the TransformContext passed to the transform, so
     * each context call becomes a TransformResult sent to the adapter's callback.
     */
    private class TransformTask implements TransformContext
    {
        private JavaTransform _transform;
        private DataSource _transformInputs;
        private TransformCallback _cb;
        private GraphID _targetGraphID;
        /**
         * Set only inside run by the graph copy; progress sent before that carries a null graph
         * ID.
         */
        private GraphID _resultGraphID;
        private Map<EntityID, ElneroEntity> _inputEntities;

        public TransformTask(JavaTransform transform, GraphID graphID, DataSource transformInputs, TransformCallback cb, Map<EntityID, ElneroEntity> inputEntities)
        {
            _transform = transform;
            _transformInputs = transformInputs;
            _cb = cb;
            _targetGraphID = graphID;
            _inputEntities = inputEntities;
        }

        public void run()
        {
            try
            {
                // Copies the target graph, limited to the input entity IDs, and keeps the returned
                // ID; the transform then writes into that graph, not into the target.
                _resultGraphID = GraphCopyHelper.copy(_targetGraphID, _inputEntities.keySet(), true, true);
                _transform.transform(_resultGraphID, this);
                // Sent only if transform returns normally. It is the one progress result in this
                // class that passes true as the fifth argument, and it always gives percent 100
                // with an entity count of 0.
                _cb.resultReceived(TransformResult.progress(null, 100, _resultGraphID, 0, true, null));
            }
            catch (TransformException | GraphStoreException ex)
            {
                // Covers failures of both the copy and the transform. Unchecked exceptions thrown
                // by the transform are not caught here and pass out through the adapter's run.
                ex.printStackTrace();
                error(ex);
            }
        }

        public void updateProgress(String msg)
        {
            // Every shorter overload funnels into the three-argument form, filling -1 for a
            // missing percent, null for a missing message and false for updateGraph.
            updateProgress(msg, -1);
        }

        public void updateProgress(String msg, int percent)
        {
            updateProgress(msg, percent, false);
        }

        @Override
        public void updateProgress(int percent)
        {
            updateProgress(null, percent);
        }

        public void updateProgress(String msg, boolean updateGraph)
        {
            updateProgress(msg, -1, updateGraph);    
        }

        public void updateProgress(String msg, int percent, boolean updateGraph)
        {
            // Stays 0 unless a graph update is asked for; if reading the count fails, the error is
            // logged and 0 is still sent.
            int entityCount = 0;
            if(updateGraph)
            {
                try
                {
                    // Reads the count from the copied result graph, so it includes what the
                    // transform has added so far.
                    GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_resultGraphID);
                    entityCount = graphStore.getGraphStructureStore().getStructureReader().getEntityCount();
                }
                catch (GraphStoreException ex)
                {
                    Exceptions.printStackTrace(ex);
                }
            }
            _cb.resultReceived(TransformResult.progress(msg, percent, _resultGraphID, entityCount, false, null));
        }

        public void updateProgress(int percent, boolean updateGraph)
        {
            updateProgress(null, percent, updateGraph);
        }

        public void log(String message, TransformMessage.Severity severity)
        {
            // Stamps each message with the time of the call, not the time of any event the
            // transform describes.
            _cb.resultReceived(TransformResult.message(new TransformMessage(new Date(), severity, message)));
        }

        private void error(Exception ex)
        {
            _cb.resultReceived(TransformResult.error(ex));
        }

        public boolean isCancelled()
        {
            // Returns the adapter's flag, so a cancel call on the adapter is seen by a task that
            // is already running.
            return _cancelled;
        }

        public Object getInput(String name)
        {
            // Builds a new Object-typed descriptor for the name on each call and reads it from the
            // transform inputs.
            return _transformInputs.getValue(new PropertyDescriptor(Object.class, name));
        }

        public <T> T getInput(String name, T defaultValue)
        {
            Object value = getInput(name);
            // Only null falls back to the default. The unchecked cast cannot check T, so a value
            // of another type fails with ClassCastException where the caller uses it, not here.
            if (value == null)
            {
                return defaultValue;
            }
            return (T) value;
        }
    }
}
