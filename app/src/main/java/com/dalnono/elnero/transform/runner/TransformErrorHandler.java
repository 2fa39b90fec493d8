/*
 * Gives a pluggable place to deal with error messages that transforms report, with the owner and
 * definition passed alongside each message. getDefault prefers a Lookup-registered handler and
 * otherwise returns a fallback.
 */
package com.dalnono.elnero.transform.runner;

import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;

import org.openide.util.Lookup;

/**
 * Handles error messages produced by transforms.
 * 
 */
public abstract class TransformErrorHandler 
{
    public abstract boolean handle(Object owner, TransformDefinition definition, TransformMessage error);
    
    public static TransformErrorHandler getDefault()
    {
        Lookup l = Lookup.getDefault();
        TransformErrorHandler h = l.lookup(TransformErrorHandler.class);
        if(h == null)
        {
            h = new TrivialTransformErrorHandler();
        }
        return h;
    }
    
    private static class TrivialTransformErrorHandler extends TransformErrorHandler
    {

        @Override
        public boolean handle(Object owner, TransformDefinition definition, TransformMessage error)
        {
            // Returns false for every message whatever its arguments, and does nothing else.
            return false;
        }
    }
}
