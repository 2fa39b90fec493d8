/*
 * Finds the input provider registered in the global lookup, falling back to one whose map form
 * always throws. The single-transform form wraps one transform and server pair in a one-entry map
 * and calls the abstract map method. A null map comes back as null, the cancel signal.
 */
package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DataSources;

import java.util.HashMap;
import java.util.Map;

import org.openide.util.Lookup;

public abstract class TransformInputProvider {
    public static TransformInputProvider getDefault(){
        TransformInputProvider instance = Lookup.getDefault().lookup(TransformInputProvider.class);
        // Without a registered provider, the map form of getInputs throws
        // UnsupportedOperationException, so the single form throws too.
        if(instance == null)
            instance = new TrivialTransformInputProvider();
        return instance;
    }
    
    /**
     * Returns the input for each transform of the map, which may drop transforms that cannot run;
     * a null result means the user cancelled.
     */
    public abstract Map<TransformDefinition, DataSource> getInputs(TransformServerMap transforms);
    public DataSource getInputs(TransformDefinition transform, TransformServerInfo server){
        Map<TransformDefinition, TransformServerInfo> map = new HashMap<>();
        map.put(transform, server);
        Map<TransformDefinition, DataSource> inputs = getInputs(new TransformServerMap(map));
        if(inputs == null)
            return null;
        
        // When the provider drops a transform it cannot run, the caller gets an empty data source
        // instead of null, which stays reserved for cancel.
        DataSource data = inputs.get(transform);
        if(data == null)
            data = DataSources.empty();
        return data;
    }
    
    
    private static class TrivialTransformInputProvider extends TransformInputProvider{

        @Override
        public Map<TransformDefinition, DataSource> getInputs(TransformServerMap transforms) {
            throw new UnsupportedOperationException("No TransformInputProvider registered.");
        }
        
    }
}
