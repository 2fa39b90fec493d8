/*
 * Backs the Send to URL dialog. It fills the panel from the stored URL history, checks that the
 * entered text parses as a URL and keeps the parsed value for getUrl. It also saves the entered
 * text back to the history.
 */
package com.dalnono.elnero.webtx.action;

import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.net.MalformedURLException;
import java.net.URL;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;

class SendToUrlController extends ValidatingController<SendToUrlPanel> implements WizardDescriptor.ValidatingPanel {
    private URL _url;

    /**
     * Returns null until validate has parsed a URL successfully.
     */
    public URL getUrl() {
        return _url;
    }

    @Override
    protected SendToUrlPanel createComponent() {
        return new SendToUrlPanel();
    }

    @Override
    protected void readSettings(WizardDescriptor settings) {
        String[] urls = SendToUrlSettings.getDefault().getUrls();
        component().setUrls(urls);
    }

    @Override
    protected void storeSettings(WizardDescriptor settings) {
        // Stores the raw panel text, not the parsed URL; addUrl ignores empty and repeated
        // entries.
        String url = component().getUrl();
        SendToUrlSettings.getDefault().addUrl(url);
    }

    /**
     * Null or empty text and text that the URL constructor rejects each raise
     * WizardValidationException with its own message. _url is replaced only when parsing succeeds,
     * so a failed check leaves the previous value.
     */
    @Override
    public void validate() throws WizardValidationException {
        String error = null;
        SendToUrlPanel panel = component();

        String url = panel.getUrl();
        if(StringUtilities.isNullOrEmpty(url)) {
            error = "Please enter a URL";
        }
        else {
            try {
                _url = new URL(url);
            }
            catch (MalformedURLException ex) {
                error = "Please enter a valid URL";
            }
        }

        if (error != null) {
            throw new WizardValidationException(panel, error, error);
        }
    }
}
