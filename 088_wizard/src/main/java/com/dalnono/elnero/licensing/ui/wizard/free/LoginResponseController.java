/*
 * Runs a login from a form held in the wizard settings and, once the login returns, switches the
 * license manager to an activated online state. doProcessing reads the form under
 * "licensing.login.form", logs in through the shared LoginService, records the result and accepts
 * the EULA stored under "licensing.eula". Its LoginResult is the value type handed to pass, which
 * copies the user's details into the success panel. fail shows the exception message and a
 * registration link on the failure panel.
 */
package com.dalnono.elnero.licensing.ui.wizard.free;

import com.dalnono.elnero.licensing.EulaAcceptHandler;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.free.FreeLicenseSettings;
import com.dalnono.elnero.licensing.serialize.Eula;
import com.dalnono.elnero.licensing.ui.login.LoginService;
import com.dalnono.elnero.licensing.ui.login.LoginResult;
import com.dalnono.elnero.licensing.ui.wizard.LicenseWizard;
import com.dalnono.elnero.typing.editing.inputform.InputForm;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;

import java.io.IOException;
import java.net.MalformedURLException;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;

public class LoginResponseController extends PassFailProgressController<LoginResult, LoginSuccessControl, LoginFailedControl> {

    public LoginResponseController() {
        this.setName("Login Result");
        this.setDescription("Please log in to use the free online version of Elnero.");
        this.setImage(LicenseWizard.getDescriptionImage());
    }

    @Override
    protected LoginResult doProcessing(WizardDescriptor descriptor, ProgressHandle handle) throws IOException {
        InputForm requestForm = (InputForm) descriptor.getProperty("licensing.login.form");
        // The login call comes first, so if it throws, none of the activation, the online flag,
        // the stored result or the EULA acceptance below takes place.
        LoginResult result = LoginService.getInstance().login(requestForm);
        LicenseManager licMan = LicenseManager.getInstance();
        licMan.setActivated(true);
        licMan.setOnline(true);
        // The same "licensing.online" key is set to false by the entity-install controller, so
        // whichever runs decides the wizard's online state.
        descriptor.putProperty("licensing.online", true);
        LoginService.getInstance().storeResult(result);
        
        licMan.refresh();

        Eula eula = (Eula) descriptor.getProperty("licensing.eula");
        EulaAcceptHandler.eulaAccepted(eula);

        return result;
    }

    @Override
    protected LoginSuccessControl createPassComponent() {
        return new LoginSuccessControl();
    }

    @Override
    protected LoginFailedControl createFailComponent() {
        return new LoginFailedControl();
    }

    @Override
    protected void pass(WizardDescriptor d, LoginSuccessControl c, LoginResult result) {
        c.setEmail(result.getEmail());
        c.setFirstName(result.getFirstName());
        c.setSurname(result.getSurname());
        c.setValidUntil(result.getValidUntil());
        c.setAlias(result.getAlias());
    }

    @Override
    protected void fail(LoginFailedControl c, Exception ex) {
        try {
            // Both setters share one try, so when getRegistrationUrl throws MalformedURLException
            // the error text is not set either, and the URL exception is only logged.
            c.setRegistrationUrl(FreeLicenseSettings.getRegistrationUrl());
            c.setError(ex.getMessage());
        } catch (MalformedURLException e) {
            Exceptions.printStackTrace(e);
        }
    }

}
