/*
 * Reacts to transform messages during a run: code 500 starts the login wizard, and every other
 * message passes through unhandled.
 */
package com.dalnono.elnero.branding;

import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.runner.api.TransformErrorHandler;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;
import com.dalnono.elnero.welcome.login.LoginSegment;

public class LoginTransformErrorHandler implements TransformErrorHandler {
    @Override
    public boolean handle(TransformRunContext context, TransformMessage message) {
        // a message with code 500 opens the login wizard
        if(message.getCode() == 500) {
            WizardUtilities.runWizard(LoginSegment.createWizard());
            // True reports the message as handled by the login wizard.
            return true;
        } else {
            // Any code other than 500 returns false and opens nothing.
            return false;
        }
    }
}
