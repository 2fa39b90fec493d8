/*
 * Collects a target URL in a wizard panel, offering previously used URLs from SendToUrlSettings
 * and saving the entered one back there. validate parses the entered text and keeps the result in
 * _url, so getUrl only returns a value after a validation has passed.
 */
package com.dalnono.elnero.webtx.action;

import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.net.MalformedURLException;
import java.net.URL;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;

class SendToUrlController extends ValidatingController<SendToUrlPanel> implements WizardDescriptor.ValidatingPanel {
    /**
     * Set only by a validate call whose text parses. It stays null before that, and it keeps the
     * last good URL if a later check fails.
     */
    private URL _url;

    public URL getUrl() {
        return _url;
    }
    
    @Override
    protected SendToUrlPanel createComponent() {
        return new SendToUrlPanel();
    }

    @Override
    protected void readSettings(WizardDescriptor settings) {
        component().setUrls(SendToUrlSettings.getDefault().getUrls());
    }

    @Override
    protected void storeSettings(WizardDescriptor settings) {
        SendToUrlSettings.getDefault().addUrl(component().getUrl());
    }

    @Override
    public void validate() throws WizardValidationException {
        String error = null;
        SendToUrlPanel component = component();
        String urlStr = component.getUrl();
        if (StringUtilities.isNullOrEmpty(urlStr)) {
            error = "Please enter a URL";
        } else {
            try {
                _url = new URL(urlStr);
            } catch (MalformedURLException ex) {
                error = "Please enter a valid URL";
            }
        }
        
        if (error != null) {
            throw new WizardValidationException(component, error, error);
        }
    }
}
