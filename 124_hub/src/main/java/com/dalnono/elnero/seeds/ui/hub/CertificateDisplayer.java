/*
 * Shows the certificate of a seed's server in a message dialog. The public overloads put a wait
 * cursor on the given component and start a CertificateDownloader for the URL. Its callback hands
 * the certificate to the private overload, which clears the cursor and, when a certificate
 * arrived, opens a dialog titled with the given name.
 */
package com.dalnono.elnero.seeds.ui.hub;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.util.http.CertificateCallback;
import com.dalnono.elnero.util.http.CertificateDownloader;
import com.dalnono.elnero.util.http.CertificateUtils;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.swing.JComponent;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;

public class CertificateDisplayer {
    /**
     * Takes the URL and the dialog title from the seed descriptor, then goes through the same
     * download path as a plain URL string.
     */
    public static void showCertificate(JComponent component, HubSeedDescriptor seed){
        HubSeedUrl seedURL = seed.getHubSeedUrl();
        showCertificate(component, seed.getDisplayName(), seedURL.getUrl());
    }

    public static void showCertificate(final JComponent comp, final String name, String url){
        try {
            WindowUtil.showWaitCursor(comp);
            CertificateDownloader downloader = new CertificateDownloader();
            downloader.get(new URL(url), new CertificateCallback() {
                public void onCertificate(X509Certificate certificate) {
                    showCertificate(comp, name, certificate);
                }
            });
        } catch (MalformedURLException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Runs from the download callback. The cursor is cleared before the null check, so it is reset
     * even when no certificate arrived and no dialog opens.
     */
    private static void showCertificate(JComponent comp, String name, X509Certificate certificate){
        WindowUtil.hideWaitCursor(comp);
        if(certificate != null){
            String text = CertificateUtils.toPrettyString2(certificate);
            NotifyDescriptor nd = new NotifyDescriptor.Message(text);
            nd.setTitle(name + " Certificate");
            DialogDisplayer.getDefault().notify(nd);
        }
    }
}
