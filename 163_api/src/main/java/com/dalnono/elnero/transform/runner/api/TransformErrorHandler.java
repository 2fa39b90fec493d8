package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;

import org.openide.util.Lookup;

/**
 * Handles errors during the execution of transforms.
 *
 */
public abstract class TransformErrorHandler {
    /**
     * Looked up on every call, so a registered handler is used as soon as Lookup finds it; without
     * one, the fallback handles nothing.
     */
    public static TransformErrorHandler getDefault() {
        TransformErrorHandler handler = Lookup.getDefault().lookup(TransformErrorHandler.class);
        if(handler == null)
            handler = new TrivialTransformErrorHandler();
        return handler;
    }
    
    /**
     * Handle the error.
     * @param context the context in which the error occurred.
     * @param message The error message.
     * @return True if handled, False if the default error handling is to passed ahead.
     */
    public abstract boolean handle(TransformRunContext context, TransformDefinition transform, TransformMessage message);


    private static class TrivialTransformErrorHandler extends TransformErrorHandler {

        @Override
        public boolean handle(TransformRunContext context, TransformDefinition transform, TransformMessage message) {
            // Never claims an error, so every message falls through to the default handling.
            return false;
        }
    }
}
