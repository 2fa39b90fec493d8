/*
 * For each entity in the graph, adds two new "Person" generic entities and connects each one to
 * it, reporting progress after each addition. A one-second pause comes before the loop and after
 * each addition. Cancellation is checked after each pause, ending the run early.
 */
package com.dalnono.elnero.transform.runner.test;

import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;

public class TestTransform
{
    public void run(final ElneroGraph inputGraph, final TransformContext tc) throws TransformException
    {
        int entityCount = inputGraph.entityCount();
        // two children are added per entity
        int percent = entityCount > 0 ? 100 / (entityCount * 2) : 0;
        int currentPercentage = 0;
        
        sleep(1000);
        if(tc.isCancelled())
        {
            return;
        }
        
        for(ElneroEntity entity : inputGraph.entities())
        {
            if(tc.isCancelled())
            {
                return;
            }
            
            GenericEntity other = new GenericEntity("Person");
            inputGraph.add(other);
            inputGraph.connect(entity, other);
            
            currentPercentage += percent;
            tc.updateProgress("Added entity " + other, currentPercentage);
        
            sleep(1000);
            if(tc.isCancelled())
            {
                return;
            }
            
            GenericEntity other2 = new GenericEntity("Person");
            inputGraph.add(other2);
            // The second connection uses the three-argument overload with null as its last
            // argument.
            inputGraph.connect(entity, other2, null);
            
            currentPercentage += percent;
            tc.updateProgress("Added entity " + other2, currentPercentage);
    
            sleep(1000);
        }
    }


    /**
     * An interrupt ends the pause early and is swallowed, leaving the thread's interrupted status
     * cleared.
     */
    private static void sleep(int millis) throws TransformException
    {
        try
        {
            Thread.sleep(millis);
        }
        catch(InterruptedException e)
        {
        }
    }
}
