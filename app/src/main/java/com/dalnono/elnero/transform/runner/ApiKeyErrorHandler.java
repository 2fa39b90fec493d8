/*
 * Shows a warning dialog when a transform message carries code 500, using text from this class's
 * resource bundle, and then reports the message as handled.
 */
package com.dalnono.elnero.transform.runner;

import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.runner.api.TransformErrorHandler;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.util.Args;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

public class ApiKeyErrorHandler implements TransformErrorHandler {
    @Override
    public boolean handle(TransformRunContext ctx, TransformMessage message) {
        Args.notNull(message, "message");
        // Any code other than 500 returns false, so the message is not marked as handled here.
        if (message.getCode() == 500) {
            NotifyDescriptor d = new NotifyDescriptor.Message(NbBundle.getMessage(ApiKeyErrorHandler.class, "MSG_ApiKeyError"), NotifyDescriptor.WARNING_MESSAGE);
            DialogDisplayer.getDefault().notify(d);
            return true;
        }
        return false;
    }
}
