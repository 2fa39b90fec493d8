/*
 * Offers a login wizard segment only when no valid stored login exists, shown as a request panel
 * followed by a response panel. isLoggedIn reads login details saved as XML in module preferences
 * and turns them into a LoginResponseForm. It rejects details with an empty API key or no expiry.
 * Otherwise it passes them to updateLoginInformation, which publishes registration details as
 * system properties, gives the API key map to the transform key provider and writes the form back
 * to the same preference key. initialize publishes the three service URLs as wizard properties.
 */
package com.dalnono.elnero.welcome.login;

import com.dalnono.elnero.transform.descriptor.TransformApiKeyProvider;
import com.dalnono.elnero.typing.editing.inputform.InputFormSerializer;
import com.dalnono.elnero.util.ListMap;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.AbstractWizardSegment;
import com.dalnono.elnero.util.ui.dialog.WizardSegment;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.prefs.Preferences;

import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;

public class LoginSegment extends AbstractWizardSegment {
    /**
     * The three addresses are kept as strings and only turned into URL objects in initialize.
     */
    private String _loginRequestUrl;
    private String _loginResponseUrl;
    private String _registrationUrl;

    /**
     * Private, so instances come only from segment or createWizard.
     */
    private LoginSegment(Map map) {
        super(map);
        _loginRequestUrl = "https://www.vendor.example/CEIntegration/";
        _loginResponseUrl = "https://www.vendor.example/CEIntegration/";
        _registrationUrl = "http://www.vendor.example/redirect/m3ceregister.html";
    }

    @Override
    public WizardDescriptor.Panel[] createPanels() {
        LoginRequestController loginRequest = new LoginRequestController();
        loginRequest.setName("Login");

        LoginResponseController loginResponse = new LoginResponseController();
        loginResponse.setName("Login result");

        // The wizard shows panels in array order, so the request panel comes before the response
        // panel.
        return new WizardDescriptor.Panel[]{
                    loginRequest,
                    loginResponse
                };
    }

    @Override
    public void initialize(WizardDescriptor wiz, WizardDescriptor.Panel[] panels) {
        // All three properties share one try block, so one malformed URL is logged and the
        // properties after it are never set.
        super.initialize(wiz, panels);
        try {
            wiz.putProperty("loginRequestUrl", new URL(_loginRequestUrl));
            wiz.putProperty("loginResponseUrl", new URL(_loginResponseUrl));
            wiz.putProperty("registrationUrl", new URL(_registrationUrl));
        } catch (MalformedURLException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public static WizardDescriptor createWizard() {
        // Built with an empty data map, so a wizard made here starts with no carried-over data.
        LoginSegment login = new LoginSegment(Collections.emptyMap());
        WizardDescriptor wiz = WizardUtilities.createWizard(login);
        wiz.setTitle("Invalid API key - please login");
        return wiz;
    }

    /**
     * A null return means a stored login is still valid and the caller needs no login step.
     */
    public static WizardSegment segment(Map data) {
        if (isLoggedIn()) {
            return null;
        }
        return new LoginSegment(data);
    }

    /**
     * Returns false when the preference is missing, cannot be read, has an empty API key or has no
     * expiry date.
     */
    private static boolean isLoggedIn() {
        InputFormSerializer serializer = new InputFormSerializer();
        Preferences pref = NbPreferences.forModule(LoginSegment.class);
        String key = "elnero.ce.login-details";
        String xmlData = pref.get(key, null);
        if (xmlData != null) {
            try {
                System.out.println("--==<isLoggedIn>==--");
                LoginResponseForm data = new LoginResponseForm();
                serializer.readFormData(data, xmlData);
                if (StringUtilities.isNullOrEmpty(data.getApiKey())) {
                    return false;
                }
                if (data.getValidUntil() == null) {
                    return false;
                }
                // Runs before the expiry check, so stored details are republished even when they
                // have expired and the method then returns false.
                updateLoginInformation(data);
                // With validUntil one hour ahead this returns true; with validUntil yesterday it
                // returns false.
                return data.getValidUntil().after(new Date());
            } catch (IOException ex) {
                return false;
            }
        }
        return false;
    }

    /**
     * Synchronized on the class, so concurrent callers cannot interleave their property and
     * preference writes.
     */
    static synchronized void updateLoginInformation(LoginResponseForm data) {
        System.setProperty("elnero.registeredto.license-key", "Community Access");
        System.setProperty("elnero.registeredto.fullname", data.getFullName());
        System.setProperty("elnero.registeredto.email", data.getEmail());
        System.setProperty("elnero.registeredto.firstname", data.getFirstName());
        System.setProperty("elnero.registeredto.lastname", data.getLastName());
        System.setProperty("elnero.registeredto.country", "");

        // Set validity
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        // validfrom is the time of this call, not a value from the form; both dates use the
        // default locale's short date-time format.
        System.setProperty("elnero.registeredto.validfrom", format.format(new Date()));
        System.setProperty("elnero.registeredto.validto", format.format(data.getValidUntil()));
        System.setProperty("elnero.registeredto.lastname", data.getLastName());

        if (data.getNamespace() != null) {
            System.setProperty("elnero.registeredto.namespace", data.getNamespace());
        }

        // When no mapped key provider exists, only the properties and the preference are updated.
        if (TransformApiKeyProvider.Mapped.instance() != null) {
            TransformApiKeyProvider.Mapped.instance().setKeyMap(parseApiKeys(data.getApiKey()));
        }
        // Saves the form under the key isLoggedIn reads, so the next check sees these details. A
        // write failure is logged, and the properties already set stay in place.
        try {
            InputFormSerializer serializer = new InputFormSerializer();
            String xmlData = serializer.writeFormData(data);
            Preferences pref = NbPreferences.forModule(LoginSegment.class);
            pref.put("elnero.ce.login-details", xmlData);
            System.out.println("--==<updateLoginInformation>==--");
        } catch (IOException e) {
            Exceptions.printStackTrace(e);
        }
    }

    /**
     * Splits at the first '@': "abc@tx" gives {"tx" -> "abc"}, and "k@a@b" gives the transform
     * name "a@b". A key with no '@' returns null.
     */
    private static Map<String, String> parseApiKeys(String key) {
        int idx = key.indexOf('@');
        if(idx < 0){
            return null;
        }
        String apiKey = key.substring(0, idx);
        String transformName = key.substring(idx + 1);

        Map<String, String> result = new ListMap();
        result.put(transformName, apiKey);
        return result;
    }
}
