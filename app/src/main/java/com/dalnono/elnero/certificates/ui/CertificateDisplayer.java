/*
 * Shows a seed's TLS certificate, or a warning when none is usable. The public entry points turn
 * the URL string into a URL, show a wait cursor and hand a callback to CertificateDownloader.
 * Whichever callback method runs later hides the cursor again and opens either the tabbed
 * certificate dialog or a warning message.
 */
package com.dalnono.elnero.certificates.ui;

import com.dalnono.elnero.certificates.ui.view.CertificateCallback;
import com.dalnono.elnero.certificates.ui.view.CertificateDownloader;
import com.dalnono.elnero.certificates.ui.view.CertificateTabbedView;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.components.PanelWithMatteBorderAllSides;

import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;

public class CertificateDisplayer {
    /**
     * Does nothing when the URL is null, so no wait cursor is shown and no dialog appears.
     */
    public static void showCertificate(JComponent parent, HubSeedDescriptor seed, String hubSeedUrl) {
        if (hubSeedUrl != null) {
            showCertificate(parent, seed.getDisplayName(), hubSeedUrl);
        }
    }

    public static void showCertificate(final JComponent parent, final String seedName, String seedUrl) {
        try {
            // The cursor set here is hidden on every path that follows: by either callback method
            // or by the malformed-URL handler.
            WindowUtil.showWaitCursor(parent);
            CertificateDownloader certDownloader = new CertificateDownloader();
            URL url = new URL(seedUrl);
            certDownloader.get(url, new CertificateCallback() {
                @Override
                public void onCertificate(X509Certificate cert) {
                    CertificateDisplayer.showCertificate(parent, seedName, cert);
                }

                @Override
                public void onCertificateMissingOrInvalid(String msg) {
                    // A non-empty message from the downloader is shown as is, under a title of
                    // just the seed name. Only the built-in fallback text adds the "Invalid Or
                    // Missing" suffix to the title.
                    String title = seedName;
                    if (StringUtilities.isNullOrEmpty(msg)) {
                        msg = "No valid certificate could be found. If you are using your own hub item with a self-signed certificate, please first add your certificate to the Elnero trusted certificates from the \"Certificate Manager\" item under the \"Transforms\" ribbon tab.";
                        title = title + " Certificate Invalid Or Missing";
                    }
                    showCertificateMessage(parent, title, msg);
                }
            });
        } catch (MalformedURLException ex) {
            // A bad URL string never reaches the downloader, so the cursor must be cleared here.
            // The error is only logged and no dialog is shown.
            WindowUtil.hideWaitCursor(parent);
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Called from the success callback. A null certificate still clears the wait cursor but opens
     * no dialog.
     */
    private static void showCertificate(final JComponent parent, final String seedName, X509Certificate cert) {
        WindowUtil.hideWaitCursor(parent);
        if (cert != null) {
            JPanel panel = new PanelWithMatteBorderAllSides(new BorderLayout());
            panel.add(new CertificateTabbedView(cert, "A summary of the certificate information is shown below, with more detailed information shown on the \"Details\" tab."));
            DialogDescriptor dd = new DialogDescriptor(panel, seedName + " Certificate");
            DialogDisplayer.getDefault().notify(dd);
        }
    }

    /**
     * Public so that other code can show the same warning; it also clears the wait cursor that
     * showCertificate set.
     */
    public static void showCertificateMessage(final JComponent parent, String title, String message) {
        WindowUtil.hideWaitCursor(parent);
        NotifyDescriptor.Message nd = new NotifyDescriptor.Message(message);
        nd.setTitle(title);
        nd.setMessageType(NotifyDescriptor.WARNING_MESSAGE);
        DialogDisplayer.getDefault().notify(nd);
    }
}
