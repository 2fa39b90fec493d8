/*
 * Lets the user pick certificate files and feeds each one into the certificate import flow.
 * performAction builds a NetBeans file chooser filtered to certificate extensions and opens it in
 * multi-select mode over the main window. It then decodes each chosen file in turn. A certificate
 * already in the default repository only gets an informational popup, and a new one goes to the
 * default trust handler for review. A file that cannot be decoded gets an error popup. Files are
 * handled one by one, so a bad file does not stop the rest.
 */
package com.dalnono.elnero.certificates.ui.manager;

import com.dalnono.elnero.certificates.CertificateRepository;
import com.dalnono.elnero.certificates.CertificateTrustHandler;
import com.dalnono.elnero.certificates.CertificateUtils;
import com.dalnono.elnero.certificates.ui.CertificateDisplayer;
import com.dalnono.elnero.util.FileExtensionFileFilter;

import java.awt.HeadlessException;
import java.io.File;
import java.security.cert.X509Certificate;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.openide.filesystems.FileChooserBuilder;
import org.openide.nodes.Node;
import org.openide.windows.WindowManager;

public final class CertificateOpenAction extends CertificateNodeAction {

    private static final String DIALOG_NAME = "Import Certificates";

    public CertificateOpenAction() {
        super(DIALOG_NAME);
    }

    @Override
    protected void performAction(Node[] activatedNodes) {
        FileChooserBuilder fcb = new FileChooserBuilder(CertificateOpenAction.class).setTitle(DIALOG_NAME);
        FileFilter ff = new FileExtensionFileFilter(getExtensions(), "Certificate files");
        fcb.setFileFilter(ff);
        // Null when the dialog is cancelled or closed, and then nothing is imported.
        File[] files = showMultiOpenDialog(fcb);
        if (files != null) {
            for (File file : files) {
                // A null result means no certificate could be decoded from this file.
                X509Certificate cert = CertificateUtils.decode(file, false, false);
                if (cert != null) {
                    CertificateRepository certRepo = CertificateRepository.getDefault();
                    // Duplicates are only reported and are never handed to the trust handler
                    // again.
                    if (certRepo.contains(cert)) {
                        String msg = "Certificate for file " + file.getAbsolutePath() + " already present in Elnero.";
                        String title = file.getName() + " Certificate already present.";
                        CertificateDisplayer.showCertificateMessage(getPopupPresenter(), title, msg);
                    } else {
                        String msg = "A summary of the certificate information is shown below, with more detailed information shown on the \"Details\" tab.";
                        // The certificate is wrapped as a one-element chain because each file
                        // yields a single decoded certificate here.
                        CertificateTrustHandler.getDefault().handleCertificate(msg, new X509Certificate[]{cert}, (String) null, true, false, false, true);
                    }
                } else {
                    String msg = "";
                    // For a file recognised as PKCS#12, the message is prefixed so that a wrong
                    // password is named as a possible cause.
                    if (CertificateUtils.isPKCS12Certificate(file)) {
                        msg = "Password incorrect / ";
                    }
                    msg += "No valid certificate could be found for file " + file.getAbsolutePath() + ". DER encoded binary X.509 & Base64 (PEM) encoded X.509 certificate files are supported.";
                    String title = file.getName() + " File Invalid";
                    CertificateDisplayer.showCertificateMessage(getPopupPresenter(), title, msg);
                }
            }
        }
    }

    private static String[] getExtensions() {
        // Both lower- and upper-case forms are listed, but a mixed-case extension such as Cer is
        // in neither list.
        return new String[]{"cer", "crt", "pem", "der", "pfx", "p12", "CER", "CRT", "PEM", "DER", "PFX", "P12"};
    }

    private File[] showMultiOpenDialog(FileChooserBuilder fcb) throws HeadlessException {
        File[] files = null;
        JFileChooser chooser = fcb.createFileChooser();
        // Only files, not directories, can be picked, and several can be picked at once.
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(true);
        // Blocks until the dialog closes, and any result other than approve leaves files null.
        int result = chooser.showOpenDialog(WindowManager.getDefault().getMainWindow());
        if (JFileChooser.APPROVE_OPTION == result) {
            files = chooser.getSelectedFiles();
        }
        return files;
    }

    @Override
    protected boolean enable(Node[] activatedNodes) {
        // Importing needs no selected node, so the action is always enabled.
        return true;
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/certificates/ui/resources/CertificateImport.png";
    }
}
