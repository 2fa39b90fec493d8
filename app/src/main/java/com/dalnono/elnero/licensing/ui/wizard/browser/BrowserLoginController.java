/*
 * Wizard step that logs the user in through a browser, then checks the token's organization claims
 * before letting the flow continue. doProcessing runs under the PassFailProgressController base,
 * and pass or fail receive its outcome. On success in the free online flow, pass records that mode
 * in LicenseManager and saves the access token. Every success records EULA acceptance. The
 * switch-org descriptor flag is both read here, to drive login, and written here, and
 * LicenseWizardIterator picks it up on its next rebuild.
 */
package com.dalnono.elnero.licensing.ui.wizard.browser;

import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.licensing.EulaAcceptHandler;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.serialize.EulaAgreement;
import com.dalnono.elnero.licensing.ui.login.ElneroIdSession;
import com.dalnono.elnero.licensing.ui.wizard.LicenseWizard;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;

import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.keycloak.representations.AccessToken;
import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;

public class BrowserLoginController extends PassFailProgressController<Void,BrowserLoginSuccessPanel,BrowserLoginErrorPanel> {

    /**
     * A single auth client whose authorized state decides whether the browser login is skipped.
     */
    private final CloudAuth cloudAuth = CloudAuth.getDefault();
    private static final String KEY_USE_CREDITS = "use_credits";
    /**
     * Used both to build the credits error and, in fail, to recognize it, so both uses depend on
     * the same wording.
     */
    private static final String USE_CREDITS_PREFIX = "Elnero Credits";
    private static final String KEY_ORG_NAME = "organization";
    
    /**
     * Kept in a field so the listener added to the error panel stays referenced.
     */
    private ChangeListener clickListener;

    public BrowserLoginController() {
        setName("Login");
        setDescription("Please log in through your browser.");
        setImage(LicenseWizard.getDescriptionImage());
    }

    @Override
    protected Void doProcessing(WizardDescriptor descriptor, ProgressHandle handle) throws Exception {
        
        // Null when the property is unset; it is passed to login unchanged.
        final Boolean useSystemBrowser = (Boolean) descriptor.getProperty("browser.login.use.system.browser");
        
        // An existing session skips the browser and goes straight to the credits check.
        if (cloudAuth.isAuthorized()) {
            checkUseCredits(descriptor);
        } else {
            handle.progress("Logging in... Waiting for authentication signal from your browser.");
            try {
                final boolean switchOrg = Boolean.TRUE.equals(descriptor.getProperty("licensing.switch-org.elneroId"));
                // Only the last argument comes from the wizard; it carries the switch-org flag.
                cloudAuth.login(true,useSystemBrowser,false,true,switchOrg);
            } catch (final Exception ex) {
                // Rewraps any login error so the shown text always starts with the same prefix. A
                // null message leaves just the prefix.
                throw new Exception("Browser authentication failed" + (ex.getMessage() != null ? ": " + ex.getMessage() : ""));
            }

            // Login can return without throwing yet leave no valid session, so the state is
            // checked again here.
            if (!cloudAuth.isAuthorized()) {
                final String problemMessage = cloudAuth.getProblemMessage(true);
                throw new Exception("Browser authentication failed - token invalid: " + problemMessage);
            } else {
                checkUseCredits(descriptor);
            }
        }

        return null;
    }

    /**
     * Rejects the login only outside the free online flow, when a use_credits claim is present but
     * not TRUE, and the organization claim is a Map. In every other case it returns quietly.
     * Before throwing, it sets the switch-org flag so the next wizard rebuild offers organization
     * switching.
     */
    private void checkUseCredits(WizardDescriptor descriptor) throws Exception {
        boolean freeOnline = Boolean.TRUE.equals(descriptor.getProperty("licensing.online"));
        if (!freeOnline) {
            AccessToken accessToken = cloudAuth.getAccessToken();
            Map<String, Object> otherClaims = accessToken.getOtherClaims();
            if (otherClaims != null) {
                Object userCreditsObject = otherClaims.get(KEY_USE_CREDITS);
                if (userCreditsObject != null) {
                    // Only a real Boolean true counts; a String such as "true" reads as false.
                    boolean useCredits = Boolean.TRUE.equals(userCreditsObject);
                    if (!useCredits) {
                        String orgName = "the organization";
                        Object organization = otherClaims.get(KEY_ORG_NAME);
                        if (organization instanceof Map) {
                            Object orgNameValue = ((Map) organization).get("name");
                            if (orgNameValue != null) {
                                // A name that is not a String makes this cast throw
                                // ClassCastException.
                                orgName = (String) orgNameValue;
                            }
                            descriptor.putProperty("licensing.switch-org.elneroId", true);
                            throw new Exception(USE_CREDITS_PREFIX + " disabled due to an old OSINT Profiler product in " + orgName + ".");
                        }
                    }
                }
            }
        }
    }

    @Override
    protected BrowserLoginSuccessPanel createPassComponent() {
        return new BrowserLoginSuccessPanel();
    }

    @Override
    protected BrowserLoginErrorPanel createFailComponent() {
        final BrowserLoginErrorPanel c = new BrowserLoginErrorPanel("Browser login failed");
        clickListener = (ChangeEvent e) -> {
            // Pressing Retry on the error panel sends the wizard back one panel.
            getDescriptor().doPreviousClick();
        };
        c.addChangeListener(clickListener);
        return c;
    }

    @Override
    protected void pass(WizardDescriptor descriptor, BrowserLoginSuccessPanel component, Void v) {
        final LicenseManager licMan = LicenseManager.getDefault();
        final boolean freeOnline = Boolean.TRUE.equals(descriptor.getProperty("licensing.online"));
        if (freeOnline) {
            final LicenseMode previousMode = licMan.getLicenseMode(false);
            licMan.setFreeOnline(true);
            licMan.setUnlicensed(true);
            licMan.setGatewayElneroId(false);
            licMan.setOfflineActivation(false);
            licMan.setLicensed(false);
            descriptor.putProperty("licensing.gateway-elnero-id", false);
            descriptor.putProperty("licensing.online", true);
            AccessToken accessToken = cloudAuth.getAccessToken();
            ElneroIdSession.getInstance().saveAccessToken(accessToken);
            licMan.setLicenseMode(previousMode);
        }

        // Runs for every successful login; the agreement is whatever an earlier step stored under
        // licensing.eula.
        final EulaAgreement eula = (EulaAgreement) descriptor.getProperty("licensing.eula");
        EulaAcceptHandler.eulaAccepted(eula);
    }

    @Override
    protected void fail(BrowserLoginErrorPanel component, Exception e) {
        // A null exception leaves the error text null. Both branches show the options button, and
        // the credits prefix picks the message.
        final String error = e == null ? null : e.getMessage();
        component.setError(error);
        if (error != null && error.contains(USE_CREDITS_PREFIX)){
            component.setMessage("Activate using a License Key, or retry Elnero ID login and select an organization without the product.");
            component.setOptionsButtonVisible(true);
        } else {
            component.setMessage("Please check Options > Proxy settings and try to Login again");
            component.setOptionsButtonVisible(true);
        }
    }
    
    @Override
    protected String getFailureMessage() {
        // Any base message without the " [Action:" marker is replaced by a support-request hint.
        // The hint names the CE account in the free online flow and the ID account otherwise. A
        // null base message stays null.
        String msg = super.getFailureMessage();
        if(msg != null && !msg.contains(" [Action:")){
            String account = "Elnero ID";
            WizardDescriptor descriptor = getDescriptor();
            if(descriptor != null && Boolean.TRUE.equals(descriptor.getProperty("licensing.online"))){
                account = "CE account";
            }
            msg = "Alternatively submit a " + account + " support request at https://help.example/support/tickets/new";
        }
        return msg;
    }
    
}
