/*
 * Implements JavaTransform with an empty transform method: running it adds nothing to the result
 * graph and sends no progress, log or error through the context.
 */
package com.dalnono.elnero.transform.runner.test;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.transform.api.JavaTransform;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;

public class CreateTestGraphTransform implements JavaTransform
{
    @Override
    public void transform(GraphID resultGraphID, TransformContext ctx) throws TransformException
    {
    }
}
