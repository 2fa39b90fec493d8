/*
 * Implements JavaTransform with an empty transform method, so a run returns at once without
 * changing the result graph or reporting anything through the context.
 */
package com.dalnono.elnero.transform.runner.test;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.transform.api.JavaTransform;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;

public class ChrisFriendsTransform implements JavaTransform
{
    @Override
    public void transform(GraphID resultGraphID, TransformContext ctx) throws TransformException
    {
    }
}
