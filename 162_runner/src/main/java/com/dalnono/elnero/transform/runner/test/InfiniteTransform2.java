/*
 * Spins on Thread.interrupted() until the running thread is interrupted, then prints a completion
 * line; the finally block also prints the flag state and a second completion line.
 */
package com.dalnono.elnero.transform.runner.test;

import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.api.Transform;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;

public class InfiniteTransform2 implements Transform {
    @Override
    public void transform(ElneroGraph graph, TransformContext context) throws TransformException {
        boolean be = false;
        try {
            while (!be) {

                // Thread.interrupted() also clears the flag, so the thread is no longer marked as
                // interrupted once the loop exits.
                be = Thread.interrupted();
            }
            System.out.println("Completed!!");
        } finally {
            System.out.println("Thread interrupted = " + be);
            System.out.println("Completed!!");
        }
    }
}
