/*
 * Provides a JavaTransform whose transform method has an empty body, so calling it with any graph
 * and context just returns.
 */
package com.dalnono.elnero.automation.test;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.transform.api.JavaTransform;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;

public class DrawMachineTransform implements JavaTransform {

    @Override
    public void transform(GraphID graphID, TransformContext ctx) throws TransformException {
    }
}
