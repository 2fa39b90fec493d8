/*
 * Builds the two-step login wizard and keeps the login state that the rest of the program reads.
 * createPanels puts the request step before the response step, and initialize puts the three
 * service URLs into the wizard properties those steps read. segment offers the login only when
 * isLoggedIn finds no usable stored details. After a successful login, updateLoginInformation
 * publishes the details as system properties, hands the API key to a LicensedApiKeyProvider and
 * stores the details in module preferences.
 */
package com.dalnono.elnero.welcome.ce;

import com.dalnono.elnero.transform.descriptor.TransformApiKeyProvider;
import com.dalnono.elnero.typing.editing.inputform.InputFormSerializer;
import com.dalnono.elnero.util.ListMap;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.AbstractWizardSegment;
import com.dalnono.elnero.util.ui.dialog.WizardSegment;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;
import com.dalnono.elnero.welcome.activation.LicensedApiKeyProvider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;

public class LoginSegment extends AbstractWizardSegment 
{
    private String _loginRequestUrl = "https://www.login-service.example/CEIntegration/";
    /**
     * The request step reads this same endpoint with a GET, and the response step posts to it.
     */
    private String _loginResponseUrl = "https://www.login-service.example/CEIntegration/";
    private String _registrationUrl = "https://www.login-service.example/redirect/m3ceregister.html";
    
    private LoginSegment(Map properties)
    {
        super(properties);
    }

    @Override
    public WizardDescriptor.Panel[] createPanels()
    {
        List<WizardDescriptor.Panel> panels = new ArrayList<WizardDescriptor.Panel>();
        
        LoginRequestController requestController = new LoginRequestController();
        requestController.setName("Login");
        // The order matters: the response step reads the "loginForm" property that the request
        // step's pass sets.
        panels.add(requestController);
        
        LoginResponseController responseController = new LoginResponseController();
        responseController.setName("Login result");
        panels.add(responseController);
        
        return panels.toArray(new WizardDescriptor.Panel[0]);
    }
    
    @Override
    public void initialize(WizardDescriptor wd, WizardDescriptor.Panel[] panels)
    {
        super.initialize(wd, panels);
        
        // A malformed URL is only logged. That property and any put after it stay unset, so the
        // steps cast a missing property to a null URL.
        try
        {
            wd.putProperty("loginRequestUrl", new URL(_loginRequestUrl));
            wd.putProperty("loginResponseUrl", new URL(_loginResponseUrl));
            wd.putProperty("registrationUrl", new URL(_registrationUrl));
        }
        catch(MalformedURLException ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }

    public static WizardDescriptor createWizard()
    {
        // Builds a standalone wizard with no segment properties. LoginTransformErrorHandler uses
        // it.
        WizardDescriptor wd = WizardUtilities.createWizard(new LoginSegment(Collections.EMPTY_MAP));
        wd.setTitle("Invalid API key - please login");
        return wd;
    }
    
    public static WizardSegment segment(Map properties)
    {
        // When a stored login is usable, this returns null, so no login segment is produced.
        if(isLoggedIn())
        {
            return null;
        }
        else
        {
            return new LoginSegment(properties);
        }
    }
    
    private static boolean isLoggedIn()
    {
        Preferences prefs = NbPreferences.forModule(LoginSegment.class);
        InputFormSerializer fs = new InputFormSerializer();
        // updateLoginInformation writes these details in the form-data format that readFormData
        // parses here.
        String data = prefs.get("elnero.ce.login-details", null);
        if(data != null)
        {
            try
            {
                LoginResponseForm form = new LoginResponseForm();
                fs.readFormData(form, data);
                // Stored details count only when they have a non-empty API key and an expiry date.
                // validUntil is not compared with the current time here.
                if(
                    !StringUtilities.isNullOrEmpty(form.getApiKey()) && 
                    form.getValidUntil() != null)
                {
                    // A successful check publishes the stored details again. This restores the
                    // system properties and key map for this run and rewrites the stored details.
                    updateLoginInformation(form);
                    return true;
                }
            }
            catch(IOException ex)
            {
                // unreadable stored details count as not logged in
            }
        }
        return false;
    }
    
    static void updateLoginInformation(LoginResponseForm f)
    {
        System.setProperty("elnero.registeredto.license-key", "Community Access");
        System.setProperty("elnero.registeredto.fullname", f.getFullName());
        System.setProperty("elnero.registeredto.email", f.getEmail());
        System.setProperty("elnero.registeredto.firstname", f.getFirstName());
        System.setProperty("elnero.registeredto.lastname", f.getLastName());
        System.setProperty("elnero.registeredto.country", "");
        
        // Uses the short date-time format of the default locale. validfrom is the time of this
        // call, not the time the server issued the login.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        System.setProperty("elnero.registeredto.validfrom", format.format(new Date()));
        System.setProperty("elnero.registeredto.validto", format.format(f.getValidUntil()));
        System.setProperty("elnero.registeredto.lastname", f.getLastName());

        if(f.getNamespace() != null)
        {
            System.setProperty("elnero.registeredto.namespace", f.getNamespace());
        }
            
        // The key map is set only when the default provider is a LicensedApiKeyProvider. Otherwise
        // the key is kept only in the stored details.
        TransformApiKeyProvider provider = TransformApiKeyProvider.getDefault();
        if(provider instanceof LicensedApiKeyProvider)
        {
            LicensedApiKeyProvider lakeyProvider = (LicensedApiKeyProvider)provider;
            lakeyProvider.setKeyMap(parseApiKeys(f.getApiKey()));
        }
        
        // A failure to serialize is logged. The login still holds for this run but is not stored
        // for the next start.
        try
        {
            InputFormSerializer fs = new InputFormSerializer();
            String data = fs.writeFormData(f);
            Preferences prefs = NbPreferences.forModule(LoginSegment.class);
            prefs.put("elnero.ce.login-details", data);
        }
        catch(IOException ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }

    /** Splits "key@seed" into a map from seed to key. */
    private static Map<String, String> parseApiKeys(String key)
    {
        // The key is split at the first '@'. For example, "abc@x1" gives index 3, key "abc", seed
        // "x1" and the map {x1 → abc}, while "a@b@c" gives key "a" and seed "b@c". A key with no
        // '@' gives null, which is passed on to setKeyMap.
        int index = key.indexOf('@');
        if(index < 0)
        {
            return null;
        }
        else
        {
            String actualKey = key.substring(0, index);
            String seed = key.substring(index + 1);
            ListMap<String, String> map = new ListMap<String, String>();
            map.put(seed, actualKey);
            return map;
        }
    }
}
