/*
 * Wizard step that edits one password through a PasswordEditPanel, built with or without a retype
 * field, and copies it to and from the wizard's PASSWORD property. getFirstError returns null when
 * the input is acceptable.
 */
package com.dalnono.elnero.util.ui.dialog;

import com.dalnono.elnero.util.StringUtilities;

import org.openide.WizardDescriptor;

public class PasswordEditController extends ValidatingController<PasswordEditPanel>{
    public static final String PASSWORD = "password";

    private boolean _retype;

    public PasswordEditController(boolean retype){
        _retype = retype;
        setName("Enter Password");
    }

    @Override
    protected PasswordEditPanel createComponent() {
        PasswordEditPanel panel = new PasswordEditPanel(_retype);
        // Any edit in either password field is passed to the listener returned by
        // changeListener().
        panel.addChangeListener(changeListener());
        return panel;
    }

    @Override
    protected String getFirstError(PasswordEditPanel component) {
        // The mismatch check runs before the emptiness check, so typing "x" only in the retype
        // field reports "Passwords not the same!" rather than the empty-password message.
        if(_retype){
            if(!component.isSame()){
                return "Passwords not the same!";
            }
        }
        
        if(StringUtilities.isNullOrEmpty(component.getPassword())){
            return "Password may not be empty";
        }
        
        return null;
    }

    @Override
    protected void readSettings(WizardDescriptor settings) {
        Object password = settings.getProperty(PASSWORD);
        // A missing or non-String property leaves the panel's fields as they are.
        if(password instanceof String){
            component().setPassword((String) password);
        }
    }

    @Override
    protected void storeSettings(WizardDescriptor settings) {
        settings.putProperty(PASSWORD, component().getPassword());
    }
}
