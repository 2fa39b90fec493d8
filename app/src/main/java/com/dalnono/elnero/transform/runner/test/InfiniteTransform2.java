/*
 * Implements JavaTransform by spinning on the running thread until that thread is interrupted,
 * then printing its interrupt state; it never touches the graph or the context.
 */
package com.dalnono.elnero.transform.runner.test;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.transform.api.JavaTransform;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;

public class InfiniteTransform2 implements JavaTransform
{
    @Override
    public void transform(GraphID resultGraphID, TransformContext ctx) throws TransformException
    {
        boolean stop = false;
        try
        {
            // Busy-wait until the running thread is interrupted
            while (!stop)
            {
                // Thread.interrupted() clears the interrupt flag as it reads it, so once the loop
                // ends the thread no longer shows as interrupted.
                stop = Thread.interrupted();
            }
            System.out.println("Completed!!");
        }
        finally
        {
            // On a normal exit stop is true here; if the loop ends by an exception, it prints
            // false.
            System.out.println("Thread interrupted = " + stop);
            System.out.println("Completed!!");
        }
    }
}
