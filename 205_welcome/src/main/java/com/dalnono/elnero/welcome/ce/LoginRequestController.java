/*
 * Fetches the login form from the server as the first step of the login wizard and shows it in a
 * LoginControl. doProcessing runs a GET, strips the ElneroMessage envelope, parses the form and
 * fills in the last saved username. pass then shows the form and stores it under "loginForm",
 * where LoginResponseController reads it on the next step.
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

class LoginRequestController extends PassFailProgressController<InputForm, LoginControl, ErrorPanel>
{    
    @Override
    protected InputForm doProcessing(WizardDescriptor wd, ProgressHandle ph) throws IOException
    {
        // LoginSegment.initialize puts this URL into the wizard, so it must run before this step
        // is processed.
        URL loginUrl = (URL)wd.getProperty("loginRequestUrl");
        HttpAgent agent = new HttpAgent(loginUrl);
        agent.doGet();
        
        String content = Utils.stripMessageHeader(agent.getContentAsString());
        InputFormSerializer serializer = new InputFormSerializer();
        InputForm form = serializer.readForm(content);
        
        Preferences prefs = NbPreferences.forModule(LoginSegment.class);
        // The username is read from the module preferences node that LoginResponseController
        // writes to. On a first run the default is "".
        String username = prefs.get("elnero.ce.username", "");
        form.setValue("username", username);
        
        return form;
    }
    
    @Override
    protected LoginControl createPassComponent()
    {
        return new LoginControl();
    }

    @Override
    protected ErrorPanel createFailComponent()
    {
        return new ErrorPanel("Login server could not be contacted!");
    }

    @Override
    protected void pass(WizardDescriptor wd, LoginControl ctrl, InputForm f)
    {
        URL registrationUrl = (URL)wd.getProperty("registrationUrl");
        ctrl.setRegistrationUrl(registrationUrl);
        ctrl.setForm(f);
        // The next step builds its post from this property, so pass must run before that step is
        // processed.
        wd.putProperty("loginForm", f);
    }

    @Override
    protected void fail(ErrorPanel ctrl, Exception ex) 
    {
        // A null exception clears the message, and ErrorPanel.setError then hides the error
        // heading.
        if(ex == null)
        {
            ctrl.setError(null);
        }
        else
        {
            ctrl.setError(ex.getMessage());
        }
    }
}
