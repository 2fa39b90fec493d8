/*
 * Declares a Java transform whose transform method does nothing, so running it leaves the result
 * graph unchanged.
 */
package com.dalnono.elnero.automation.feeders;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.transform.api.JavaTransform;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;
import com.dalnono.elnero.typing.PropertyDescriptor;

/**
 * A transform to execute single run feeders.
 */
public class SingleRunFeederTransform implements JavaTransform {
    /**
     * Describes a String property with name elnero.link.manual.type and label "Label".
     */
    private static final PropertyDescriptor DESC_LINK_TYPE = new PropertyDescriptor(String.class, "elnero.link.manual.type", "Label");
    
    @Override
    public void transform(GraphID resultGraphID, TransformContext ctx) throws TransformException {
    }
}
