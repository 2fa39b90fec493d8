package com.dalnono.elnero.licensing.ui.eula;

import com.dalnono.elnero.licensing.serialize.EulaAgreement;
import com.dalnono.elnero.licensing.ui.BrowseToUrl;
import com.dalnono.elnero.util.ElneroUrl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

/**
 * Builds the view of a License Agreement for the wizard's agreement step.
 */
public class EulaPanelFactory {

    /**
     * Shows the EULA text read-only in a scroll pane, as HTML when the text is HTML. With no EULA
     * (none downloaded) the panel says so and offers the online agreement in the browser instead.
     */
    public JPanel create(EulaAgreement eula) {
        JPanel panel = new JPanel(new BorderLayout(0, 6));
        JEditorPane textPane = new JEditorPane();
        textPane.setEditable(false);
        if (eula != null) {
            String text = eula.getText();
            // Content type must be set before setText, since changing it replaces the document.
            // Detection ignores leading blanks and case: "  <HTML>..." renders as HTML, "Terms..."
            // as plain text.
            textPane.setContentType(text.trim().toLowerCase().startsWith("<") ? "text/html" : "text/plain");
            textPane.setText(text);
        } else {
            textPane.setText(NbBundle.getMessage(EulaPanelFactory.class, "EulaPanelFactory.noEula.text"));
            JButton browserButton = new JButton();
            Mnemonics.setLocalizedText(browserButton, NbBundle.getMessage(EulaPanelFactory.class, "EulaPanelFactory.browserButton.text"));
            browserButton.addActionListener(e -> BrowseToUrl.go(ElneroUrl.getCurrent().getGotoEula()));
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
            buttonPanel.add(browserButton);
            panel.add(buttonPanel, BorderLayout.SOUTH);
        }
        // After setText, so the scroll pane opens at the top of the agreement.
        textPane.setCaretPosition(0);
        panel.add(new JScrollPane(textPane), BorderLayout.CENTER);
        return panel;
    }
}
