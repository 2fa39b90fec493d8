/*
 * Asks for the password of a PKCS#12 file in a modal dialog and loads the certificate from that
 * file. The panel has an icon heading above a grid that holds a password label and field. If the
 * user confirms, the typed password and the file go to CertificateUtils.loadPKCS12Cert, and its
 * result is returned.
 */
package com.dalnono.elnero.certificates.ui;

import com.dalnono.elnero.certificates.CertificateInputDialog;
import com.dalnono.elnero.certificates.CertificateUtils;
import com.dalnono.elnero.util.ui.components.HeadingTextAndIcon;
import com.dalnono.elnero.util.ui.components.LabelWithBackground;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;
import java.security.cert.X509Certificate;

import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;

public class PKCS12CertificateInputDialog extends CertificateInputDialog {

    @Override
    public X509Certificate loadCertificate(File input) {
        JPanel outer = new JPanel(new BorderLayout());
        // Fixed preferred size of 500 by 120 pixels.
        outer.setPreferredSize(new Dimension(500, 120));

        HeadingTextAndIcon headingPane = new HeadingTextAndIcon();
        headingPane.setHTMLText("Please enter the password that was used to encrypt " + input.getName());
        Image image = ImageUtilities.loadImage("com/dalnono/elnero/certificates/ui/resources/Certificate48.png");
        headingPane.addIcon(image);
        headingPane.setInsets(new Insets(0, 0, 0, 0));

        outer.add(headingPane, BorderLayout.NORTH);

        JPanel center = new JPanel(new GridBagLayout());

        LabelWithBackground label = new LabelWithBackground("Password");
        // Grid cell column 0, row 0, with no weight, so the label keeps its natural width.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 0), 0, 0);
        center.add(label, gbc);

        JPasswordField passwordField = new JPasswordField(15);
        gbc = new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 0, 3, 3), 0, 0);
        center.add(passwordField, gbc);

        // The only cell with weight 1 in both directions takes all spare space. This keeps the
        // label and field packed at the top left.
        gbc = new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        JPanel placeholder = new JPanel();
        placeholder.setPreferredSize(new Dimension(0, 0));
        center.add(placeholder, gbc);

        outer.add(center, BorderLayout.CENTER);

        // Modal, with OK as the only button and the default one.
        DialogDescriptor dd = new DialogDescriptor(outer, "Password Required",
                true, new Object[]{DialogDescriptor.OK_OPTION}, DialogDescriptor.OK_OPTION, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);

        // Closing the dialog any other way, such as with the window close button, gives a value
        // other than OK, so the method returns null.
        if (NotifyDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(dd))) {
            // The char array from the field is turned into a String here, for the loader.
            return CertificateUtils.loadPKCS12Cert(input, new String(passwordField.getPassword()), false);
        }

        return null;
    }
}
