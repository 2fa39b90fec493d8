/*
 * Handles a transform message with code 500 by running the login wizard and returning true to
 * report it as handled. Any other code returns false and leaves the message to other handling.
 */
package com.dalnono.elnero.welcome.ce;

import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.runner.TransformErrorHandler;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import org.openide.WizardDescriptor;

public class LoginTransformErrorHandler extends TransformErrorHandler
{
    @Override
    public boolean handle(Object initiator, TransformDefinition def, TransformMessage message)
    {
        if(message.getCode() == 500)
        {
            WizardDescriptor wd = LoginSegment.createWizard();
            WizardUtilities.runWizard(wd);
            return true;
        }
        else
        {
            return false;
        }
    }
}
