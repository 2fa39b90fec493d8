/*
 * Wizard step controller that wraps the login-link panel, validates it and carries its outcome
 * into the wizard settings. readSettings clears both click flags and asks the cloud auth service
 * for a fresh URL, passing along the switch-organisation setting. Change events from the panel
 * rerun validation and may press Next for the user. storeSettings then records whether browser
 * login was chosen.
 */
package com.dalnono.elnero.licensing.ui.wizard.browser;

import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.licensing.ui.wizard.LicenseWizard;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;

public class BrowserLoginOptionsController extends ValidatingController<BrowserLoginOptionsControl> {
    
    /**
     * Settings key under which storeSettings saves a Boolean, true when the browser button was
     * clicked and false otherwise.
     */
    public static final String USE_SYSTEM_BROWSER = "browser.login.use.system.browser";
    
    private ChangeListener clickListener;
    
    public BrowserLoginOptionsController() {
        setName("Login Link Options");
        setDescription("Copy the link into your preferred browser or open the Browser Login in the default browser.");
        setImage(LicenseWizard.getDescriptionImage()); 
    }        

    @Override
    protected BrowserLoginOptionsControl createComponent() {
        BrowserLoginOptionsControl c = new BrowserLoginOptionsControl();
        // Runs after each copy or browser click: it revalidates and, when c.isValid() returns
        // true, presses Next, so a single click can both validate and advance.
        this.clickListener = ignored -> {
            doValidate();
            if (c.isValid()) {
                getDescriptor().doNextClick();
            }
        };
        c.addChangeListener(this.clickListener);
        return c;
    }
    
    @Override
    protected String getFirstError(BrowserLoginOptionsControl component) {
        String error = null;      
        
        // Checked in order: a missing URL takes precedence over a missing click, so only one
        // message is reported at a time.
        if (StringUtilities.isNullOrEmpty(component.getAuthString())) {
            error = "Error: Please check your network and proxy settings.";
        }
        else if (!component.isLinkCopied() && !component.isBrowserLoginClicked()) {
            error = "Copy the link or click on the Browser Login button.";
        }
        
        return error;
    }
    
    /**
     * Clearing the flags first means each visit to this step needs a new click, even if the link
     * was copied on an earlier visit.
     */
    protected void readSettings(WizardDescriptor settings) {
        // Clean the panel before a login tentative
        ((BrowserLoginOptionsControl) this.component()).setLinkCopied(false);
        ((BrowserLoginOptionsControl) this.component()).setBrowserLoginClicked(false);
        
        // Determine the auth url cloud service should be used.
        CloudAuth cloudAuth = CloudAuth.getDefault();
        
        // Only an actual Boolean.TRUE counts; a missing property or any other value gives false.
        boolean switchOrg = Boolean.TRUE.equals(settings.getProperty("licensing.switch-org.elneroId"));
        
        ((BrowserLoginOptionsControl) this.component()).setAuthString(cloudAuth.getAuthUrl(false, true, switchOrg));
    }

    protected void storeSettings(WizardDescriptor settings) {
        settings.putProperty(BrowserLoginOptionsController.USE_SYSTEM_BROWSER, ((BrowserLoginOptionsControl) this.component()).isBrowserLoginClicked());
    }
}
