/*
 * Fetches the login form from the licensing server, sends the filled-in form back and records the
 * reply. loadForm GETs the URL from A.H(), runs the body through C.B, parses it into an InputForm
 * and pre-fills the username read from A.G(). submitForm serialises the form, runs it through C.A,
 * POSTs it as text/xml to the form's post-back URL and parses the C.B result into a
 * LicenseResponseForm. storeResult hands each field of such a reply to A, and it is synchronized
 * so two calls never interleave their writes.
 */
package com.dalnono.elnero.licensing.ui.login;

import com.dalnono.elnero.typing.editing.inputform.InputForm;
import com.dalnono.elnero.typing.editing.inputform.InputFormSerializer;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.http.HttpAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;

import org.openide.util.Exceptions;

/**
 * Performs the form loading and response submitting.
 */
public class LoginService {
    /**
     * Single shared instance; the service keeps no per-call state of its own.
     */
    private static final LoginService INSTANCE = new LoginService();

    public static LoginService getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the form from the server and fills in the stored username.
     *
     * @return the loaded form
     */
    public InputForm loadForm() throws IOException {
        // The certificate check is kept on and the server name must end in ".dalnono.com", so a
        // response from any other host is rejected.
        URL url = com.dalnono.elnero.licensing.free.A.H();

        HttpAgent httpAgent = new HttpAgent(url);
        httpAgent.setTrustAllCerts(false);
        httpAgent.setRequireCNSuffix(".dalnono.com");
        httpAgent.doGet();

        String formString = httpAgent.getContentAsString();
        formString = C.B(formString);
        InputForm form = new InputFormSerializer().readForm(formString);
        String username = com.dalnono.elnero.licensing.free.A.G();
        // An empty stored name skips B.A; if B.A throws, the trace is printed and an empty name is
        // used instead of failing the load.
        if (!username.isEmpty()) {
            try {
                username = B.A(username);
            } catch (GeneralSecurityException ex) {
                Exceptions.printStackTrace(ex);
                username = "";
            }
        }
        form.setValue("username", username);
        return form;
    }

    /**
     * Submits the form to the server.
     *
     * @param requestForm the filled in form
     * @return the parsed server response
     */
    public LicenseResponseForm submitForm(InputForm requestForm) throws IOException {
        URL url = getPostBackUrl(requestForm);

        // Serialised before the username is handled, so the request body carries the name as
        // entered, not the B.B result.
        String response = new InputFormSerializer().writeFormData(requestForm);
        String username = (String) requestForm.getValue("username");

        // Null or empty names skip B.B; if B.B throws, an empty string is stored instead, so A.E
        // is reached either way.
        if (!StringUtilities.isNullOrEmpty(username)) {
            try {
                username = B.B(username);
            } catch (GeneralSecurityException ex) {
                Exceptions.printStackTrace(ex);
                username = "";
            }
        }
        com.dalnono.elnero.licensing.free.A.E(username);

        // form data
        response = C.A(response);


        HttpAgent httpAgent = new HttpAgent(url);
        httpAgent.setTrustAllCerts(false);
        httpAgent.setRequireCNSuffix(".dalnono.com");

        String result = httpAgent.doPostString("text/xml", response);

        result = C.B(result);

        LicenseResponseForm responseForm = new LicenseResponseForm();
        new InputFormSerializer().readFormData(responseForm, result);

        // An empty parsed reply is reported as an IOException instead of being returned.
        if (responseForm.isEmpty()) {
            throw new IOException("Could not parse response from server");
        }

        return responseForm;
    }

    public synchronized void storeResult(LicenseResponseForm result) {
        com.dalnono.elnero.licensing.free.A.F(result.getFirstName());
        com.dalnono.elnero.licensing.free.A.H(result.getSurname());
        com.dalnono.elnero.licensing.free.A.C(result.getEmail());
        com.dalnono.elnero.licensing.free.A.B("");
        com.dalnono.elnero.licensing.free.A.D(result.getApiKey());
        // A.B has two overloads used here, one given an empty string and one given the current
        // time in milliseconds; the expiry date goes to A.A as epoch milliseconds.
        com.dalnono.elnero.licensing.free.A.B(System.currentTimeMillis());
        com.dalnono.elnero.licensing.free.A.A(result.getValidTo().getTime());

        com.dalnono.elnero.licensing.free.A.G(result.getAlias());
        com.dalnono.elnero.licensing.free.A.A(result.getNamespace());
    }

    public boolean isFreeLicense() {
        boolean isCE = com.dalnono.elnero.licensing.free.A.N() || com.dalnono.elnero.licensing.free.A.P();
        return isCE;
    }

    /**
     * Uses the post-back URL when it is non-empty and well formed, else A.L(). For example, a
     * post-back of "not a url" throws MalformedURLException, which is ignored, so A.L() is
     * returned.
     */
    private URL getPostBackUrl(InputForm requestForm) throws MalformedURLException {
        String postBack = requestForm.getPostBack();
        URL url = null;
        if (!StringUtilities.isNullOrEmpty(postBack)) {
            try {
                url = new URL(postBack);
            } catch (MalformedURLException ignored) {
            }
        }
        if (url == null)
            url = com.dalnono.elnero.licensing.free.A.L();
        return url;
    }
}
