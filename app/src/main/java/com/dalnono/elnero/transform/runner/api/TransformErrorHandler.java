package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.transform.api.TransformMessage;

/**
 * Handles coded transform errors (for example missing keys or sign-in); every registered handler
 * is asked in turn.
 *
 */
public interface TransformErrorHandler {
    /**
     * Handle the error.
     * @param context the context in which the error occurred.
     * @param message The error message.
     * @return True if handled, False if the default error handling is to passed ahead.
     */
    boolean handle(TransformRunContext context, TransformMessage message);
}
