package com.dalnono.elnero.transform.runner.test;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.transform.api.JavaTransform;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;

public class ProgressDemoTransform implements JavaTransform
{
    @Override
    public void transform(GraphID resultGraphID, TransformContext ctx) throws TransformException
    {
    }

    /**
     * Pauses for millis milliseconds; an interrupt ends the pause early and is caught here, so the
     * method returns normally and the thread's interrupt status is left cleared by Thread.sleep.
     */
    private static void sleep(int millis) throws TransformException
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
        }
    }
}
