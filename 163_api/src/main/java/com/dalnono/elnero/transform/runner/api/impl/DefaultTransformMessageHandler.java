package com.dalnono.elnero.transform.runner.api.impl;

import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.runner.api.TransformErrorHandler;
import com.dalnono.elnero.transform.runner.api.TransformMessageHandler;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;

import java.util.ArrayList;
import java.util.List;

public class DefaultTransformMessageHandler extends TransformMessageHandler {
    @Override
    public void handle(TransformRunContext context, TransformDefinition transform, List<TransformMessage> messages) {
        // Special errors go first, so any message a TransformErrorHandler claims is neither
        // displayed nor reported.
        messages = handleSpecialErrors(context, transform, messages);
        handleOther(context, transform, messages);
    }
    
    protected void handleOther(TransformRunContext context, TransformDefinition t, List<TransformMessage> messages){
        boolean hasError = false;
        for (TransformMessage message : messages) {
            display(context, message);
            if(message.getSeverity() == TransformMessage.Severity.Error){
                hasError = true;
            }
        }
        
        // The callback is reached only if at least one remaining message is an Error; warnings and
        // info are just displayed.
        if(hasError){
            if(context.isPopupErrors())
                popupErrors(t, messages);
            context.onTransformError(messages);
        }
    }
    
    protected void display(TransformRunContext context, TransformMessage message){
        System.out.println("Transform message: " + message.getSeverity().toString().toUpperCase() + " " + message.getText());
    }
    
    protected void popupErrors(final TransformDefinition t, final List<TransformMessage> messages) {
    }
    
    private List<TransformMessage> handleSpecialErrors(TransformRunContext context, TransformDefinition t, List<TransformMessage> messages){
        // Removals are made on a copy, which leaves the list being iterated unchanged.
        List<TransformMessage> remainingMessages = new ArrayList<TransformMessage>(messages);
        TransformErrorHandler errorHandler = TransformErrorHandler.getDefault();

        for (TransformMessage message : messages) {
            // Only errors with a nonzero code go to the error handler; code 0 errors always take
            // the normal path.
            if (message.getSeverity() == TransformMessage.Severity.Error && message.getCode() != 0) {
                if(errorHandler.handle(context, t, message))
                    remainingMessages.remove(message);
            }
        }
        
        return remainingMessages;
    }
}
