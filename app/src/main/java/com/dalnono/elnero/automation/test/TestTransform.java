/*
 * Provides a JavaTransform whose transform method has an empty body, so calling it with any graph
 * ID and context returns without reading or changing anything.
 */
package com.dalnono.elnero.automation.test;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.transform.api.JavaTransform;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;

import java.util.Random;

public class TestTransform implements JavaTransform {
    private static Random _random = new Random();
    private static int CHILDREN = 2;
    private static int _count = 0;
    
    @Override
    public void transform(GraphID graphID, TransformContext ctx) throws TransformException {
    }
}
