package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.runner.api.impl.DefaultTransformMessageHandler;

import java.util.Collections;
import java.util.List;

import org.openide.util.Lookup;

/**
 * Used to handle messages and errors from transforms.
 * 
 */
public abstract class TransformMessageHandler {
    /**
     * Looked up on every call and falls back to DefaultTransformMessageHandler when nothing is
     * registered.
     */
    public static TransformMessageHandler getDefault(){
        TransformMessageHandler instance = Lookup.getDefault().lookup(TransformMessageHandler.class);
        if(instance == null)
            instance = new DefaultTransformMessageHandler();
        return instance;
    }
    
    /**
     * Handle a message from the transform.
     * @param context The context the transform was ran in.
     * @param message The message from the transform.
     */
    public void handle(TransformRunContext context, TransformMessage message){
        // Wraps the one message in an immutable single-element list, so implementations must not
        // modify the list they receive.
        handle(context, null, Collections.singletonList(message));
    }
    
    /**
     * Handle messages from the transform.
     * @param context The context the transform was ran in.
     * @param inputEntity The input entity the messages are about, null for the whole run.
     * @param messages The messages from the transform.
     */
    public abstract void handle(TransformRunContext context, ElneroEntity inputEntity, List<TransformMessage> messages);
}
