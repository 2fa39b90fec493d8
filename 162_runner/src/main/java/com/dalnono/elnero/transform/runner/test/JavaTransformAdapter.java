/*
 * Runs a Java Transform named by a class name in the transform inputs. createTransform loads that
 * class through the class loader found in the default Lookup and builds it with its no-argument
 * constructor. A TransformTask then acts as the transform's context and invokes it on the calling
 * thread. Every log line, progress update and final result reaches the caller through the
 * TransformCallback. The adapter-level _cancelled flag is what every task's isCancelled reports,
 * so one adapter instance holds one cancellation state at a time.
 */
package com.dalnono.elnero.transform.runner.test;

import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.api.Transform;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.adapter.TransformAdapter;
import com.dalnono.elnero.transform.descriptor.adapter.TransformCallback;
import com.dalnono.elnero.transform.descriptor.adapter.TransformResult;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.util.Date;

import org.openide.util.Lookup;

public class JavaTransformAdapter implements TransformAdapter {
    private static final PropertyDescriptor TRANSFORM = new PropertyDescriptor(String.class, "elnero.transform.java-class-name");
    /**
     * Shared by every TransformTask of this adapter. Set back to false at the start of each run.
     */
    private boolean _cancelled = false;

    @Override
    public void run(ElneroGraph graph, TransformDescriptor transform, String seedId, DataSource transformInputs, TransformCallback cb) {
        _cancelled = false;
        try {
            // The class name is read from the elnero.transform.java-class-name input, and a null
            // value is rejected by createTransform.
            String transformClass = (String) transformInputs.getValue(TRANSFORM);
            Transform t = createTransform(transformClass);
            TransformTask tt = new TransformTask(t, graph, transformInputs, cb);
            tt.run();
        } catch(TransformException e){
            e.printStackTrace();
            TransformMessage msg = new TransformMessage(new Date(), TransformMessage.Severity.Error, e.getMessage());
            cb.resultReceived(TransformResult.message(msg));
        }
    }

    @Override
    public void cancel() {
        _cancelled = true;
    }

    private Transform createTransform(String className) throws TransformException {
        try {
            if(className == null){
                throw new TransformException("The transform property \"elnero.transform.java-class-name\" cannot be null.");
            }
            // Trimming lets a value with surrounding whitespace still name a class.
            className = className.trim();
            // The loader comes from the default Lookup rather than from this class's own loader,
            // so it decides which class names can be resolved.
            ClassLoader cl = Lookup.getDefault().lookup(ClassLoader.class);
            Class<?> clazz = cl.loadClass(className);
            if(clazz == null){
                throw new TransformException("The transform class \"" + className + "\" could not be found.");
            }

            // newInstance needs an accessible no-argument constructor, and its failures map to the
            // InstantiationException and IllegalAccessException branches below.
            Object o = clazz.newInstance();
            // Loadable classes that are not transforms are rejected here, before the cast on
            // return.
            if(!(o instanceof Transform)){
                throw new TransformException("The transform class \"" + className + "\" is not an instance of " + Transform.class.getName());
            }

            return (Transform) o;
        } catch (InstantiationException e) {
            throw new TransformException("The transform class \"" + className + "\" could not be instantiated.", e);
        } catch (IllegalAccessException e) {
            throw new TransformException("The transform class \"" + className + "\" could not be instantiated.", e);
        } catch (ClassNotFoundException e) {
            throw new TransformException("The transform class \"" + className + "\" could not be found.", e);
        }
    }

    /**
     * Binds one transform to its graph, inputs and callback, and implements TransformContext for
     * it; as an inner class it can read the enclosing adapter's cancellation flag in isCancelled.
     */
    private class TransformTask implements TransformContext {
        private Transform _transform;
        private DataSource _transformInputs;
        private TransformCallback _cb;
        private ElneroGraph _graph;

        public TransformTask(Transform transform, ElneroGraph graph, DataSource transformInputs, TransformCallback cb) {
            _transform = transform;
            _transformInputs = transformInputs;
            _cb = cb;
            _graph = graph;
        }

        public void run(){
            try {
                _transform.transform(_graph, this);
                // This line is reached only when the transform returns normally, and it sends a
                // final progress of 100 with no message and the graph attached.
                _cb.resultReceived(TransformResult.progress(null, 100, _graph));
            } catch (TransformException e) {
                e.printStackTrace();
                // A transform failure is reported as an Error-severity message, and no final
                // progress of 100 is sent.
                log(e.getMessage(), TransformMessage.Severity.Error);
            }
        }

        public void updateProgress(String message) {
            updateProgress(message, -1);
        }

        @Override
        public void updateProgress(String message, int progress) {
            updateProgress(message, progress, false);
        }

        public void updateProgress(int progress) {
            updateProgress(null, progress);
        }

        @Override
        public void updateProgress(String message, boolean withGraph) {
            updateProgress(message, -1, withGraph);
        }

        /**
         * Every updateProgress overload ends here. Overloads without a progress value pass -1, and
         * those without a message pass null. The graph is attached only when withGraph is true;
         * otherwise the result carries null.
         */
        @Override
        public void updateProgress(String message, int progress, boolean withGraph) {
            ElneroGraph g = null;
            if(withGraph){
                g = _graph;
            }

                _cb.resultReceived(TransformResult.progress(message, progress, g));
        }

        public void updateProgress(int progress, boolean withGraph) {
            updateProgress(null, progress, withGraph);
        }

        @Override
        public void log(String message, TransformMessage.Severity severity) {
            TransformMessage msg = new TransformMessage(new Date(), severity, message);
            _cb.resultReceived(TransformResult.message(msg));
        }

        @Override
        public boolean isCancelled() {
            return _cancelled;
        }

        public Object getInput(String string) {
            // Each lookup wraps the name in a fresh descriptor typed as Object.
            return _transformInputs.getValue(new PropertyDescriptor(Object.class, string));
        }

        @Override
        public <T> T getInput(String string, T t) {
            Object o = getInput(string);
            if(o == null){
                return t;
            }
            return (T) o;
        }
    

    }
}
