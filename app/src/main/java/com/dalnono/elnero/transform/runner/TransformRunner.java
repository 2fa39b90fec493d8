package com.dalnono.elnero.transform.runner;

import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.typing.DataSource;

import org.openide.util.Lookup;

/**
 * Run the specified transform.
 * 
 */
public abstract class TransformRunner 
{        
    /**
     * Run the specified transform.
     * 
     * @param owner The object running the transforms.
     * @param definition The transform definition.
     * @param serverURL The transform server URL.
     * @param inputGraph The input graph.
     * @param globalInputs Additional transform inputs (optional).
     * 
     */
    public abstract void run(Object owner, TransformDefinition definition, String serverURL, ElneroGraph inputGraph, DataSource globalInputs);
    
    /**
     * Falls back to a runner that throws UnsupportedOperationException on every run when none is
     * registered.
     */
    public static TransformRunner getDefault()
    {
        Lookup l = Lookup.getDefault();
        TransformRunner r = l.lookup(TransformRunner.class);
        if(r == null)
            r = new TrivialTransformRunner();
        return r;
    }
    
    private static class TrivialTransformRunner extends TransformRunner
    {
        @Override
        public void run(Object owner, TransformDefinition definition, String documentName, ElneroGraph inputGraph, DataSource tds)
        {
            throw new UnsupportedOperationException("No Transform Runner registered");
        }
    }
}
