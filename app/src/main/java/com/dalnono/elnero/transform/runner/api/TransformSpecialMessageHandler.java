package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.transform.api.TransformMessage;

/**
 * Claims transform messages that need more than being written to the output window.
 */
public interface TransformSpecialMessageHandler {
    /**
     * True when the message was handled and needs no other handling.
     */
    boolean handle(TransformRunContext ctx, TransformMessage message);
}
