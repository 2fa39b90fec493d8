/*
 * Processes a batch of transform messages in two passes. First, each message is offered to the
 * special message handlers found in the global lookup and, for errors with a nonzero code, to the
 * error handlers; any message claimed is dropped from a copy of the list. Each remaining message
 * is then printed to standard output. If any of them is an error, the list goes to the popup hook
 * when the run's transforms context asks for popups, and always to that context's error callback.
 */
package com.dalnono.elnero.transform.runner.api.impl;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.runner.api.TransformErrorHandler;
import com.dalnono.elnero.transform.runner.api.TransformMessageHandler;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformSpecialMessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.Lookup;

public class DefaultTransformMessageHandler extends TransformMessageHandler {
    @Override
    public void handle(TransformRunContext context, ElneroEntity inputEntity, List<TransformMessage> messages) {
        // Special messages go first, so any message a handler claims is neither displayed nor
        // reported.
        messages = handleSpecialMessages(context, messages);
        handleOther(context, inputEntity, messages);
    }
    
    /**
     * Every remaining message is displayed before any error action, and the error actions receive
     * the whole list, warnings and other severities included, not just the errors.
     */
    protected void handleOther(TransformRunContext context, ElneroEntity inputEntity, List<TransformMessage> messages){
        boolean hasError = false;
        for (TransformMessage message : messages) {
            display(context, message, inputEntity);
            if(message.getSeverity() == TransformMessage.Severity.Error){
                hasError = true;
            }
        }
        
        // The error actions run once per batch: with two error messages, onTransformError is still
        // called a single time.
        if(hasError){
            if(context.getTransformsContext().isPopupErrors())
                popupErrors(context.getTransform(), messages);
            context.getTransformsContext().onTransformError(context, messages);
        }
    }
    
    protected void display(TransformRunContext context, TransformMessage message, ElneroEntity inputEntity){
        // The enum constant's name is upper-cased, so a message of severity Error prints as
        // "ERROR" followed by its text.
        System.out.println("Transform message: " + message.getSeverity().toString().toUpperCase() + " " + message.getText());
    }
    
    protected void popupErrors(final TransformDefinition t, final List<TransformMessage> messages) {
    }
    
    private List<TransformMessage> handleSpecialMessages(TransformRunContext context, List<TransformMessage> messages){
        // The loop walks the original list while removing from a copy, so removals cannot disturb
        // the iteration. List.remove drops the first equal element, so a message that appears
        // twice and is claimed both times loses both copies.
        List<TransformMessage> remainingMessages = new ArrayList<TransformMessage>(messages);
        for (TransformMessage message : messages) {
            if (handleSpecial(context, message)) {
                remainingMessages.remove(message);
            }
        }
        return remainingMessages;
    }

    /**
     * Special message handlers are asked about every message; error handlers only about errors
     * with a nonzero code, code 0 errors always take the normal path.
     */
    private boolean handleSpecial(TransformRunContext context, TransformMessage message) {
        // Handlers are tried in lookup order, and the first one that returns true ends the search
        // for this message.
        for (TransformSpecialMessageHandler handler : Lookup.getDefault().lookupAll(TransformSpecialMessageHandler.class)) {
            if (handler.handle(context, message)) {
                return true;
            }
        }
        if (message.getSeverity() == TransformMessage.Severity.Error && message.getCode() != 0) {
            for (TransformErrorHandler handler : Lookup.getDefault().lookupAll(TransformErrorHandler.class)) {
                if (handler.handle(context, message)) {
                    return true;
                }
            }
        }
        return false;
    }
}
