/*
 * Implements JavaTransform with an empty transform method that returns at once, leaving the graph
 * and context untouched; each instance also holds an int _index that starts at zero.
 */
package com.dalnono.elnero.transform.runner.test;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.transform.api.JavaTransform;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;

public class InfiniteTransform implements JavaTransform
{
    private int _index = 0;

    @Override
    public void transform(GraphID resultGraphID, TransformContext ctx) throws TransformException
    {
    }
}
