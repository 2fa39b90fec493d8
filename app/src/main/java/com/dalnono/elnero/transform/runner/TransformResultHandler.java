/*
 * Receives the graph a transform run produced, together with the owner and the definition that
 * produced it. getDefault uses a Lookup-registered handler when one exists, or a fallback that
 * only prints a line.
 */
package com.dalnono.elnero.transform.runner;

import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;

import org.openide.util.Lookup;

/**
 * Handles the result graph of a transform.
 */
public abstract class TransformResultHandler
{
    public abstract void updateGraph(Object owner, TransformDefinition definition, ElneroGraph resultGraph);
    
    public static TransformResultHandler getDefault()
    {
        Lookup l = Lookup.getDefault();
        TransformResultHandler r = l.lookup(TransformResultHandler.class);
        if(r == null)
            r = new TrivialTransformResultHandler();
        return r;
    }
    
    private static class TrivialTransformResultHandler extends TransformResultHandler
    {
        @Override
        public void updateGraph(Object owner, TransformDefinition definition, ElneroGraph resultGraph)
        {
            // Only writes to standard output; the owner, definition and resultGraph are ignored.
            System.out.println("Updating graph");
        }
    }
}
