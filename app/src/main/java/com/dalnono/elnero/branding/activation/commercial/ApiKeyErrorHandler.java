/*
 * Turns transform messages with code 500 into a localized warning dialog and reports them as
 * handled; any other code returns false and is left to other handling.
 */
package com.dalnono.elnero.branding.activation.commercial;

import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.runner.api.TransformErrorHandler;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

/**
 * Handles transform messages with code 500 as API key errors.
 */
public class ApiKeyErrorHandler implements TransformErrorHandler {
    @Override
    public boolean handle(TransformRunContext context, TransformMessage ex) {
        if(ex.getCode() == 500){
            // The warning is built and displayed.
            NotifyDescriptor nd = new NotifyDescriptor.Message(NbBundle.getMessage(ApiKeyErrorHandler.class, "MSG_ApiKeyError"), NotifyDescriptor.WARNING_MESSAGE);
            DialogDisplayer.getDefault().notify(nd);
            return true;
        }
        return false;
    }
    
}
