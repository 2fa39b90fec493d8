/*
 * Sends the filled-in login form to the server and shows the result as the second step of the
 * login wizard. doProcessing serializes the "loginForm" property left by LoginRequestController
 * and saves its username. It then posts the data inside an ElneroMessage envelope and parses the
 * reply into a LoginResponseForm. pass shows the account details and records the login through
 * LoginSegment.updateLoginInformation.
 */
package com.dalnono.elnero.welcome.ce;

import com.dalnono.elnero.typing.editing.inputform.InputForm;
import com.dalnono.elnero.typing.editing.inputform.InputFormSerializer;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;
import com.dalnono.elnero.util.ui.http.HttpAgent;

import java.io.IOException;
import java.net.URL;
import java.util.prefs.Preferences;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.NbPreferences;

class LoginResponseController extends PassFailProgressController<LoginResponseForm, LoginSuccessControl, LoginFailedControl>
{

    @Override
    protected LoginResponseForm doProcessing(WizardDescriptor wd, ProgressHandle ph) throws IOException
    {
        URL loginUrl = (URL)wd.getProperty("loginResponseUrl");
        InputForm loginForm = (InputForm)wd.getProperty("loginForm");
        String content = new InputFormSerializer().writeFormData(loginForm);
        String username = (String)loginForm.getValue("username");

        // The username is saved before the post, so it is remembered even when the login itself
        // then fails.
        Preferences prefs = NbPreferences.forModule(LoginSegment.class);
        prefs.put("elnero.ce.username", username);

        // The form data goes inside a ElneroMessage element; the reply has that element stripped
        // before parsing.
        content = Utils.addHeader(content);

        HttpAgent agent = new HttpAgent(loginUrl);
        String response = agent.doPostString("text/xml", content);
        response = Utils.stripMessageHeader(response);
        
        LoginResponseForm form = new LoginResponseForm();
        InputFormSerializer serializer = new InputFormSerializer();
        serializer.readFormData(form, response);
        
        // A reply that parses into an empty form raises an IOException with this message.
        // Processing then ends with an exception, as a network error does, instead of returning a
        // form with no fields.
        if(form.isEmpty())
        {
            throw new IOException("Could not parse response from server");
        }
        
        return form;
    }
    
    @Override
    protected LoginSuccessControl createPassComponent()
    {
        return new LoginSuccessControl();
    }

    @Override
    protected LoginFailedControl createFailComponent()
    {
        return new LoginFailedControl();
    }

    @Override
    protected void pass(WizardDescriptor wd, LoginSuccessControl ctrl, LoginResponseForm f)
    {
        ctrl.setEmail(f.getEmail());
        ctrl.setFirstName(f.getFirstName());
        ctrl.setSurname(f.getLastName());
        ctrl.setValidUntil(f.getValidUntil());
        // This sets the registration system properties, installs the API key and stores the
        // details, so later isLoggedIn checks succeed without another login.
        LoginSegment.updateLoginInformation(f);
    }

    @Override
    protected void fail(LoginFailedControl ctrl, Exception ex)
    {
        // The registration link comes from the wizard property that LoginSegment.initialize sets.
        ctrl.setRegistrationUrl((URL)getDescriptor().getProperty("registrationUrl"));
        ctrl.setError(ex.getMessage());
    }
}
