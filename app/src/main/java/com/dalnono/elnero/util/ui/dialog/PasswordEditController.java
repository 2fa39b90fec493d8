/*
 * Wizard step for entering a password, optionally typed twice to confirm. readSettings takes a
 * description, an icon path and any existing password from the wizard's properties. storeSettings
 * writes the panel's current password back under PASSWORD.
 */
package com.dalnono.elnero.util.ui.dialog;

import com.dalnono.elnero.util.StringUtilities;

import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

public class PasswordEditController extends ValidatingController<PasswordEditPanel>
{
    public static final String PASSWORD = "password";
    
    private boolean _retype;
    
    public PasswordEditController(boolean retype)
    {
        _retype = retype;
        setName("Enter Password");
    }

    @Override
    protected PasswordEditPanel createComponent()
    {
        PasswordEditPanel panel = new PasswordEditPanel(_retype);
        // Edits in the panel are forwarded to this controller's change listener.
        panel.addChangeListener(changeListener());
        return panel;
    }

    @Override
    protected String getFirstError(PasswordEditPanel component)
    {
        // The mismatch check comes first, so a mismatch is reported instead of the empty-password
        // message.
        if(_retype && !component.isSame())
            return "Passwords not the same!";

        String password = component.getPassword();
        if(StringUtilities.isNullOrEmpty(password))
            return "Password may not be empty";
        
        return null;
    }

    @Override
    protected void readSettings(WizardDescriptor settings)
    {
        Object description = settings.getProperty("password_description");
        if(description != null)
            setDescription((String) description);
        
        Object icon = settings.getProperty("password_icon");
        if(icon != null)
            setImage(ImageUtilities.loadImage(((String)icon).replace(".png", "48.png")));
        
        Object password = settings.getProperty(PASSWORD);
        // A value that is not a String is ignored, and the panel keeps its current contents.
        if(password instanceof String)
        {
            PasswordEditPanel panel = (PasswordEditPanel) getComponent();
            panel.setPassword((String) password);
        }
    }

    @Override
    protected void storeSettings(WizardDescriptor settings)
    {
        PasswordEditPanel panel = (PasswordEditPanel) getComponent();
        settings.putProperty(PASSWORD, panel.getPassword());
    }
}
